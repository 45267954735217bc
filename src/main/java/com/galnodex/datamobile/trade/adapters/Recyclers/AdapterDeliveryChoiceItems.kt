/*
 * A RecyclerView adapter that lists the items picked for a refund or delivery document, showing
 * each item's name, price, discount, available quantity and a plus/minus control for the quantity
 * chosen. Edits from that control and from the quantity dialog are written straight into the
 * DocRefundChoicedItem objects of the caller's list, so the caller reads the chosen quantities
 * from that list. The refund mode is taken from the hosting activity when view holders are
 * created, and it decides whether marked articles may have their quantity changed without scanning
 * a KM. Each row's menu offers either the KM scan callback for marked items or the quantity dialog
 * for the others.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.elements.PlusMinusView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMChangeCountOrderItemDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.forms.common.DocActivityChoiceArtForRefund

class AdapterDeliveryChoiceItems(
    internal val activity: DMBaseFragmentActivity,
    internal val items: ArrayList<DocRefundChoicedItem>,
    private val onShowScanKmCallback: (DocRefundChoicedItem) -> Unit
) : DMBaseRVAdapter<AdapterDeliveryChoiceItems.ItemsViewHolder, DocRefundChoicedItem>() {

    lateinit var onListItemShowMenuListener: OnListItemShowMenu
    /**
     * Defaults to DELIVERY and is replaced in onCreateViewHolder, before any row is bound.
     */
    var mode: DMEnums.DocRefundMode? = DMEnums.DocRefundMode.DELIVERY

    /**
     * Refills the same list instance the adapter was built with, so the caller's reference sees
     * the new items, then forces a full rebind.
     */
    override fun updateList(recyclerView: RecyclerView, newList: MutableList<DocRefundChoicedItem>) {
        recyclerView.removeAllViews()
        items.clear()
        items.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemsViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.adapter_list_delivery_choice_items, parent, false)
        // Refreshed every time a holder is created; it falls back to DELIVERY when the activity is
        // not a DocActivityChoiceArtForRefund or its mode is null.
        mode = (activity as? DocActivityChoiceArtForRefund)?.docRefundMode ?: DMEnums.DocRefundMode.DELIVERY
        return ItemsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemsViewHolder, position: Int) {
        // Any exception while binding is only printed, which can leave the row partly filled.
        try {

            val item = items[position]

            holder.tvAdapterDeliveryChoiceItemName.text = item.artChar.name

            holder.tvAdapterDeliveryChoiceItemPrice.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_price), Utils.formatDouble(item.price))

            // AMOUNT shows the line total and the absolute discount, and PERCENT shows only the
            // percentage discount, leaving the summary text as it was. For any other value neither
            // branch runs.
            when (Settings.TYPE_OF_SALE) {
                Enums.TypeOfSale.AMOUNT -> {
                    holder.tvAdapterDeliveryChoiceItemSummary.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_summary), Utils.formatDouble(item.total.toDouble()))
                    // Скидка
                    if (item.sumOfSale > 0) {
                        // Visibility is set in both branches because recycled holders keep the
                        // state of the row they showed before.
                        holder.tvAdapterDeliveryChoiceItemSumOfSale.visibility = View.VISIBLE
                        holder.tvAdapterDeliveryChoiceItemSumOfSale.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_sum_of_sale), Utils.formatDouble(item.sumOfSale))
                    } else {
                        holder.tvAdapterDeliveryChoiceItemSumOfSale.visibility = View.GONE
                    }
                }
                Enums.TypeOfSale.PERCENT -> {
                    // Скидка
                    if (item.percentOfSale > 0) {
                        holder.tvAdapterDeliveryChoiceItemSumOfSale.visibility = View.VISIBLE
                        holder.tvAdapterDeliveryChoiceItemSumOfSale.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_percent_of_sale), Utils.formatDouble(item.percentOfSale))
                    } else {
                        holder.tvAdapterDeliveryChoiceItemSumOfSale.visibility = View.GONE
                    }
                }
            }

            holder.tvAdapterDeliveryChoiceItemCount.text = String.format(Utils.getResourcesString(R.string.item_adapter_item_qty), Utils.formatDouble(item.qty))

            //Кол-во
            holder.pmvAdapterDeliveryChoiceItemSelectedQty.minValue = 0.0
            // The control is limited to the range 0 to qty, so the user can't select more than is
            // available.
            holder.pmvAdapterDeliveryChoiceItemSelectedQty.count = item.selectedQty
            holder.pmvAdapterDeliveryChoiceItemSelectedQty.maxValue = item.qty
            // Writes into the item itself, so the choice survives view recycling and stays in the
            // items list.
            holder.pmvAdapterDeliveryChoiceItemSelectedQty.setOnPlusMinusClickListener { _, _, value -> item.selectedQty = value }

            // Маркированный товар можно менять без КМ, только если это разрешено настройками для текущего режима
            var isMarkedEnabled = item.isMarked > 0

            if (isMarkedEnabled) {

                // For example, a marked item in SELLER mode with
                // ORDER_ACCEPT_MARKED_ART_WITHOUT_KM false gets a disabled control, so its
                // quantity can only change through the KM scan. Any mode other than DELIVERY or
                // SELLER disables it.
                isMarkedEnabled = if (mode == DMEnums.DocRefundMode.DELIVERY) Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM
                    else if (mode == DMEnums.DocRefundMode.SELLER) Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM
                    else false

            } else {
                // Unmarked items can always be edited.
                isMarkedEnabled = true
            }

            holder.pmvAdapterDeliveryChoiceItemSelectedQty.isEnabled = isMarkedEnabled

            // Меню
            holder.ibRefundItemMenu.setOnClickListener { view ->
                setPopupMenu(view, item, holder.pmvAdapterDeliveryChoiceItemSelectedQty)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Passes the adapter to DMBaseVH and registers the holder itself as the whole row's click
     * listener.
     */
    inner class ItemsViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDeliveryChoiceItems) {

        internal var tvAdapterDeliveryChoiceItemName: TextView = itemView.findViewById(R.id.tvAdapterDeliveryChoiceItemName)
        internal var tvAdapterDeliveryChoiceItemPrice: TextView = itemView.findViewById(R.id.tvAdapterDeliveryChoiceItemPrice)
        internal var tvAdapterDeliveryChoiceItemSumOfSale: TextView = itemView.findViewById(R.id.tvAdapterDeliveryChoiceItemSumOfSale)
        internal var tvAdapterDeliveryChoiceItemCount: TextView = itemView.findViewById(R.id.tvAdapterDeliveryChoiceItemCount)
        internal var tvAdapterDeliveryChoiceItemSummary: TextView = itemView.findViewById(R.id.tvAdapterDeliveryChoiceItemSummary)
        internal var pmvAdapterDeliveryChoiceItemSelectedQty: PlusMinusView = itemView.findViewById(R.id.pmvAdapterDeliveryChoiceItemSelectedQty)
        internal var ibRefundItemMenu: ImageButton = itemView.findViewById(R.id.ibRefundItemMenu)


        init {
            itemView.setOnClickListener(this)
        }
    }

    private fun showChangeCountItemDialog(item: DocRefundChoicedItem, qtyView: PlusMinusView) {
        try {

            // The dialog opens with the current selected quantity filled in.
            val dialog = DMChangeCountOrderItemDialog.newInstance(item.selectedQty)
            // Accepts values from 0 to qty inclusive. For example, with qty 5 an entry of 6 only
            // shows the toast, while an entry of 5 updates both the item and the plus/minus
            // control.
            dialog.setDialogChangeCountOrderItemListener { _: OrderDetail?, value: Double ->
                if (!(value <= item.qty && value >= 0)) {
                    Toast.makeText(activity, "Неверно введено количество", Toast.LENGTH_LONG).show()
                } else {
                    item.selectedQty = value
                    qtyView.count = value
                }
            }

            dialog.show(activity.supportFragmentManager, "CHANGE_COUNT_POSITON_DIALOG")


        } catch (e: Exception) {
            e.printStackTrace()
            // Failures when opening the dialog are shown to the user as well as printed.
            Utils.showError(Utils.getResourcesString(R.string.res_error_show_menu), "" + e.message)
        }

    }


    private fun setPopupMenu(view: View, item: DocRefundChoicedItem, qtyView: PlusMinusView) {
        val menu = PopupMenu(activity, view)
        menu.inflate(R.menu.refund_popup_menu)

        // Exactly one of the two entries is visible: marked items can only be scanned, and
        // unmarked items can only have their quantity typed in.
        val isMarked = item.isMarked > 0
        menu.menu.findItem(R.id.popup_refund_item_scan_km).isVisible = isMarked
        menu.menu.findItem(R.id.popup_refund_item_change_qty).isVisible = !isMarked

        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.popup_refund_item_scan_km -> onShowScanKmCallback(item)
                R.id.popup_refund_item_change_qty -> showChangeCountItemDialog(item, qtyView)
            }

            false
        }

        menu.show()
    }

}
