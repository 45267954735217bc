/*
 * Binds a mixed RecyclerView list of date header rows and document cards for deliveries, delivery
 * refunds, delivery tasks, orders and order refunds. onCreateViewHolder picks a header or card
 * holder from each row's TypeListItem. onBindViewHolder copies the wrapped document's fields into
 * locals, then shows or hides each card view from those locals. Every bind reads the list
 * mDeliveries and the shared checkbox visibility chbxVisibility; a long press inside
 * FragmentDeliveriesListFree toggles that visibility, hideMultiChoice resets it, and both rebind
 * all rows. updateList diffs the old and new lists before it replaces the contents in place.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers

import android.content.Context
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.util.DiffUtil
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.diffUtil.DocsDiffUtilCallback
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter
import com.galnodex.datamobile.trade.common.elements.DMBaseVH
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnItemClickListener
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnListItemShowMenu
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocItem
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.forms.delivery.FragmentDeliveriesListFree
import java.util.Calendar
import java.util.Date

/**
 * mFragment supplies the context, the enclosing view that holds the accept button, and the
 * multi-choice hooks; docs only seeds mDeliveries.
 */
class AdapterDocs(internal var mFragment: DMBaseFragment, private val docs: MutableList<DocItem<*>>?) : DMBaseRVAdapter<DMBaseVH, DocItem<*>>() {

    /**
     * Starts as the same list object that was passed in as docs, so when updateList clears and
     * refills it, the caller's list changes too.
     */
    var mDeliveries: MutableList<DocItem<*>>? = docs
    /**
     * Assigning through this swaps the list without any notify call, so rows only change once the
     * caller notifies the adapter.
     */
    var deliveries: MutableList<DocItem<*>>?
        get() = mDeliveries
        set(value) {
            mDeliveries = value
        }
    /**
     * Receives menu taps on order and order refund cards, together with the bound position; while
     * it is null, a tap does nothing.
     */
    private var onListItemShowMenuListener: OnListItemShowMenu? = null
    fun setOnListItemShowMenuListener(listener: OnListItemShowMenu?) { onListItemShowMenuListener = listener }
    /**
     * One visibility constant shared by every card's checkbox and by the fragment's accept button;
     * this class only switches it between GONE and VISIBLE.
     */
    var chbxVisibility: Int = View.GONE

    /** Row tap listener as the delivery lists name it; it is the OnItemClickListener setOnItemClickListener takes. */
    fun interface OnRowClickListener : OnItemClickListener

    /**
     * Fills a row in three guarded stages: copying the document into the locals below, laying out
     * the card, and setting the type badge. An exception in either of the first two stages is
     * logged and ends the bind, so a row whose document has, for example, a null number keeps
     * whatever its recycled views last showed. A failure in the badge stage only loses the badge.
     */
    override fun onBindViewHolder(baseHolder: DMBaseVH, position: Int) {
        lateinit var deliveryHolder: DeliveryViewHolder
        var mContext: Context? = null
        var address: String? = ""
        var clientName: String? = ""
        var dateFrom: String? = ""
        var dateTo: String? = ""
        var priority: Int = 0
        var name: String = ""
        var isCanceled: Boolean = false
        var reasonCancel: String? = ""
        // Becomes true only for orders and order refunds that are not unloaded, and decides
        // whether the menu button shows.
        var showMenu = false
        // Only deliveries set this, so refunds and tasks never show a payment status or a
        // remaining amount.
        var paymentState: Enums.PaymentStates? = null
        // typeDoc and bgBadgeDoc stay 0 for an unmatched docType, and the badge stage passes that
        // 0 to its setters.
        var typeDoc: Int = 0
        var bgBadgeDoc: Int = 0
        var sum = 0.0
        var rest = 0.0
        var comment: String? = null
        // Deliveries, delivery refunds and delivery tasks show the extended card
        var isDeliveryDoc = false
        // Has no initial value; it is assigned at the end of the first stage, and that stage's
        // catch returns, so the compiler accepts its use in the second stage.
        var isNullOrEmpty: Boolean

        try {
            val currentDoc = mDeliveries!![position]

            // Any row whose type is not ITEM is bound as a date header; this cast only holds when
            // onCreateViewHolder made a header holder for the row, which it does for HEADER.
            if (currentDoc.typeListItem !== DMEnums.TypeListItem.ITEM) {
                val holder = baseHolder as DeliveryViewHolderHeader
                holder.tvAdapterDeliveryDate.text = getDateText(currentDoc.date)
                return
            }

            deliveryHolder = baseHolder as DeliveryViewHolder
            // Read later for string resources and payment-state colours; it is null while the
            // fragment is not attached, and the !! uses in the second stage would then throw into
            // that stage's catch.
            mContext = mFragment.context
            val currentDeliveryObj = mDeliveries!![position]
            // Holders are recycled, so on every bind the checkbox visibility comes from the shared
            // flag and the checked state from the item itself.
            deliveryHolder.chbxDevliveryChoiceDocToAccept.visibility = chbxVisibility
            deliveryHolder.chbxDevliveryChoiceDocToAccept.isChecked = currentDeliveryObj.isChecked

            // Only FragmentDeliveriesListFree lets a long press start multi-choice; for any other
            // fragment the accept button is hidden on every bind.
            if (mFragment is FragmentDeliveriesListFree) {
                // Before toggling, the fragment is set to not update through setCanUpdate(false)
                // and its parent delivery fragment through canUpdateData. Returning true marks the
                // long press as consumed.
                baseHolder.itemView.setOnLongClickListener {
                    (mFragment as FragmentDeliveriesListFree).setCanUpdate(false)
                    val mParent = (mFragment as FragmentDeliveriesListFree).parentDeliveryFragment
                    mParent?.canUpdateData = false
                    multiChoiceTask()
                    true
                }
            } else {
                if (mFragment.view != null) {
                    val bAccept = mFragment.view!!.findViewById<Button>(R.id.btnAcceptMultiDelivery)
                    bAccept?.visibility = View.GONE
                }
            }

            // Each branch copies the fields its document type has and picks a badge icon and
            // background; only the three delivery-side types set isDeliveryDoc. An unmatched type
            // keeps every default, so it is laid out like an order with a blank name and no
            // address.
            when (currentDeliveryObj.docType) {
                DMEnums.DocType.DELIVERY -> {
                    val delivery = currentDeliveryObj.getDoc() as Delivery
                    reasonCancel = delivery.reasonCancel
                    isCanceled = delivery.isCanceled
                    address = delivery.address
                    clientName = delivery.clientName
                    // A null number throws here, and the catch leaves the row unbound.
                    name = "Доставка " + delivery.number!!
                    priority = delivery.priority
                    dateTo = delivery.dateTo
                    dateFrom = delivery.dateFrom

                    deliveryHolder.tvAdapterDeliveriesBasedDelivery.visibility = View.GONE
                    sum = delivery.sumToPay
                    // rest is what is still owed: with sumToPay 1500.0 and receivedSum 400.0 it is
                    // 1100.0, and the second stage shows it only for a partially paid delivery.
                    rest = sum - delivery.receivedSum
                    paymentState = delivery.paymentState
                    comment = delivery.comment
                    typeDoc = R.mipmap.ic_delivery_white
                    bgBadgeDoc = R.drawable.badge_corner_doc_delivery
                    isDeliveryDoc = true
                }

                DMEnums.DocType.DELIVERY_REFUND -> {
                    val refund = currentDeliveryObj.getDoc() as DeliveryRefund
                    address = refund.address
                    clientName = refund.clientName
                    name = "Возврат " + refund.number!!
                    priority = refund.priority
                    dateTo = refund.dateTo
                    dateFrom = refund.dateFrom
                    reasonCancel = refund.reasonCancel
                    isCanceled = refund.isCanceled

                    // For a refund made against a delivery, the extra line names that delivery's
                    // number; otherwise the line is hidden, which also clears whatever a recycled
                    // holder showed there.
                    if (refund.delivery != null) {
                        deliveryHolder.tvAdapterDeliveriesBasedDelivery.text = String.format(
                                Utils.getResourcesString(R.string.delivery_row_refund_based_delivery),
                                "" + refund.delivery!!.number!!
                        )
                        deliveryHolder.tvAdapterDeliveriesBasedDelivery.visibility = View.VISIBLE
                    } else
                        deliveryHolder.tvAdapterDeliveriesBasedDelivery.visibility = View.GONE

                    comment = refund.comment
                    typeDoc = R.mipmap.ic_refund_white
                    bgBadgeDoc = R.drawable.badge_corner_doc_refund
                    isDeliveryDoc = true
                }

                DMEnums.DocType.DELIVERY_TASK -> {
                    val task = currentDeliveryObj.getDoc() as DeliveryTask
                    address = task.address
                    clientName = task.clientName
                    name = "Поручение " + task.number
                    priority = task.priority
                    dateTo = task.dateTo
                    dateFrom = task.dateFrom
                    reasonCancel = task.reasonCancel
                    isCanceled = task.isCanceled
                    deliveryHolder.tvAdapterDeliveriesBasedDelivery.visibility = View.GONE
                    comment = task.comment
                    typeDoc = R.mipmap.ic_doc_white
                    bgBadgeDoc = R.drawable.badge_corner_doc_delivery_task
                    isDeliveryDoc = true
                }

                DMEnums.DocType.ORDER -> {
                    val order = currentDeliveryObj.getDoc() as Order
                    address = order.address
                    // Unlike the other types, an order's title comes from a format resource filled
                    // with the number rather than from a fixed prefix.
                    name = String.format(Utils.getResourcesString(R.string.res_toolbar_order_name), "" + order.number!!)
                    // With no partner the client name is empty, so the second stage hides the
                    // partner line.
                    clientName = if (order.partner != null) order.partner!!.name else ""
                    deliveryHolder.tvAdapterDeliveriesBasedDelivery.visibility = View.GONE
                    showMenu = !order.isUnloaded

                    typeDoc = R.mipmap.ic_doc_white
                    bgBadgeDoc = R.drawable.badge_corner_doc_delivery
                }

                DMEnums.DocType.ORDER_REFUND -> {
                    val refund = currentDeliveryObj.getDoc() as OrderRefund
                    address = refund.address
                    name = "Возврат " + refund.number!!
                    clientName = if (refund.partner != null) refund.partner!!.name else ""
                    deliveryHolder.tvAdapterDeliveriesBasedDelivery.visibility = View.GONE

                    // Same linking line as for delivery refunds, here naming the source order when
                    // there is one.
                    if (refund.order != null) {
                        deliveryHolder.tvAdapterDeliveriesBasedDelivery.text = String.format(
                                Utils.getResourcesString(R.string.delivery_row_refund_based_order),
                                "" + refund.order!!.number!!
                        )
                        deliveryHolder.tvAdapterDeliveriesBasedDelivery.visibility = View.VISIBLE
                    } else
                        deliveryHolder.tvAdapterDeliveriesBasedDelivery.visibility = View.GONE

                    showMenu = !refund.isUnloaded

                    typeDoc = R.mipmap.ic_refund_white
                    bgBadgeDoc = R.drawable.badge_corner_doc_refund
                }

                else -> {
                }
            }

            deliveryHolder.tvAdapterDeliveriesName.text = name
            isNullOrEmpty = Utils.nullOrEmpty(address)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            // "" + address turns the value into text before it fills the address format.
            if (!isNullOrEmpty) {
                deliveryHolder.tvAdapterDeliveriesAddress.text = String.format(Utils.getResourcesString(R.string.delivery_list_address), "" + address)
                deliveryHolder.tvAdapterDeliveriesAddress.visibility = View.VISIBLE
            } else
                deliveryHolder.tvAdapterDeliveriesAddress.visibility = View.GONE

            // Set for every card first; delivery-side cards then force it hidden, so the menu only
            // appears on orders and order refunds.
            deliveryHolder.rlAdapterDeliveriesItemMenu.visibility = if (showMenu) View.VISIBLE else View.GONE

            if (isDeliveryDoc) {
                deliveryHolder.rlAdapterDeliveriesItemMenu.visibility = View.GONE

                if (!Utils.nullOrEmpty(clientName)) {
                    deliveryHolder.tvAdapterDeliveriesClientName.text = String.format(Utils.getResourcesString(R.string.delivery_list_client), "" + clientName)
                    deliveryHolder.tvAdapterDeliveriesClientName.visibility = View.VISIBLE
                } else
                    deliveryHolder.tvAdapterDeliveriesClientName.visibility = View.GONE

                // Priority always shows on delivery-side cards, including the value 0.
                deliveryHolder.tvAdapterDeliveriesPriority.text = String.format(Utils.getResourcesString(R.string.delivery_list_priority), "" + priority)
                deliveryHolder.tvAdapterDeliveriesPriority.visibility = View.VISIBLE

                // The range line needs both dates non-empty by Utils.nullOrEmpty; if either end is
                // missing, the line is hidden.
                if (!Utils.nullOrEmpty(dateFrom) and !Utils.nullOrEmpty(dateTo)) {
                    deliveryHolder.tvAdapterDeliveriesDateFromTo.visibility = View.VISIBLE
                    deliveryHolder.tvAdapterDeliveriesDateFromTo.text = String.format(Utils.getResourcesString(R.string.res_delivery_row_date_from_to),
                            dateFrom, dateTo)
                } else
                    deliveryHolder.tvAdapterDeliveriesDateFromTo.visibility = View.GONE

                var svCardBackground = 0
                var topMargin = 0

                // A cancelled card gets the cancel header (with the reason when one is given), the
                // cancelled background colour and a 30 dp top margin on the row. The else branch
                // restores the usual colour and a zero margin, because a recycled holder may still
                // carry the cancelled look.
                if (isCanceled) {
                    deliveryHolder.tvAdapterDeliveriesCancelHeader.visibility = View.VISIBLE
                    deliveryHolder.tvAdapterDeliveriesCancelHeader.text = if (!reasonCancel.isNullOrEmpty())
                        String.format(Utils.getResourcesString(R.string.res_delivery_row_cancel_with_reason), reasonCancel)
                    else Utils.getResourcesString(R.string.res_delivery_row_cancel_without_reason)

                    svCardBackground = Utils.getResourcesColor(R.color.colorDocCanceled)
                    topMargin = Utils.convertDpToPixel(30f).toInt()
                } else {
                    deliveryHolder.tvAdapterDeliveriesCancelHeader.visibility = View.GONE
                    svCardBackground = Utils.getResourcesColor(R.color.colorDocUsually)
                    topMargin = 0
                }

                deliveryHolder.cvAdapterDeliveries.setCardBackgroundColor(svCardBackground)
                // The margin only changes when the row's layout params support margins; the left,
                // right and bottom margins are kept as they are.
                val params = deliveryHolder.getView().layoutParams as? ViewGroup.MarginLayoutParams
                params?.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin)

                // The total is printed through a format string filled with the two parts that
                // Utils.getParsedCurrency returns; a sum of zero or less hides the line.
                if (sum > 0) {
                    val (floatPart, fractionalPart) = Utils.getParsedCurrency(sum)
                    deliveryHolder.tvAdapterDeliveriesSum.text = mContext!!.getString(R.string.delivery_list_item_sum).format(floatPart, fractionalPart)
                    deliveryHolder.tvAdapterDeliveriesSum.visibility = View.VISIBLE
                } else
                    deliveryHolder.tvAdapterDeliveriesSum.visibility = View.GONE

                // The remaining amount only shows when something is still owed and the state is
                // PARTIALLY_PAID; every other state hides it.
                if (rest > 0 && paymentState == Enums.PaymentStates.PARTIALLY_PAID) {
                    val (floatPart, fractionalPart) = Utils.getParsedCurrency(rest)
                    deliveryHolder.tvAdapterDeliveriesRest.text = mContext!!.getString(R.string.delivery_list_item_rest).format(floatPart, fractionalPart)
                    deliveryHolder.tvAdapterDeliveriesRest.visibility = View.VISIBLE
                } else
                    deliveryHolder.tvAdapterDeliveriesRest.visibility = View.GONE

                // isNullOrBlank also hides a comment made only of whitespace.
                if (!comment.isNullOrBlank()) {
                    deliveryHolder.tvAdapterDeliveriesComment.text = mContext!!.getString(R.string.delivery_list_item_comment).format(comment)
                    deliveryHolder.tvAdapterDeliveriesComment.visibility = View.VISIBLE
                } else
                    deliveryHolder.tvAdapterDeliveriesComment.visibility = View.GONE

                // Both the status label and its background tint come from the payment state; when
                // there is no state, the status is hidden.
                if (paymentState != null) {
                    deliveryHolder.tvAdapterDeliveriesStatus.text = paymentState.toTitleString(mContext!!)
                    DrawableCompat.setTint(deliveryHolder.tvAdapterDeliveriesStatus.background, paymentState.toColorInt(mContext!!))
                    deliveryHolder.tvAdapterDeliveriesStatus.visibility = View.VISIBLE
                } else
                    deliveryHolder.tvAdapterDeliveriesStatus.visibility = View.GONE
            } else {
                // Order-type cards hide the delivery-only lines and use the partner format for the
                // client line.
                deliveryHolder.tvAdapterDeliveriesPriority.visibility = View.GONE
                deliveryHolder.tvAdapterDeliveriesDateFromTo.visibility = View.GONE
                deliveryHolder.tvAdapterDeliveriesCancelHeader.visibility = View.GONE

                if (!Utils.nullOrEmpty(clientName)) {
                    deliveryHolder.tvAdapterDeliveriesClientName.text = String.format(Utils.getResourcesString(R.string.order_list_partner), "" + clientName)
                    deliveryHolder.tvAdapterDeliveriesClientName.visibility = View.VISIBLE
                } else
                    deliveryHolder.tvAdapterDeliveriesClientName.visibility = View.GONE

                // The menu tap reports the position captured when this row was bound.
                deliveryHolder.rlAdapterDeliveriesItemMenu.setOnClickListener { v -> onListItemShowMenuListener?.onItemShowMenu(v, position) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            // The badge stage has its own guard, so a bad resource id only loses the badge, not
            // the card that is already laid out.
            deliveryHolder.tvAdapterDeliveriesTypeDocBadge.setImageResource(typeDoc)
            deliveryHolder.rlAdapterDeliveriesTypeDoc.setBackgroundResource(bgBadgeDoc)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The viewType is the item's TypeListItem.value, used here as an index into values(), so each
     * value must equal its enum ordinal. Only HEADER gets the date layout; every other type gets
     * the card layout. Views are inflated with attachToRoot false because the RecyclerView
     * attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DMBaseVH {
        var vh: DMBaseVH

        if (DMEnums.TypeListItem.values()[viewType] === DMEnums.TypeListItem.HEADER) {
            val v = LayoutInflater.from(mFragment.parentActivity as Context).inflate(R.layout.adapter_delivery_header_date, parent, false)
            vh = DeliveryViewHolderHeader(v)
        } else {
            val view = LayoutInflater.from(mFragment.parentActivity as Context).inflate(R.layout.adapter_list_deliveries, parent, false)
            val holder = DeliveryViewHolder(view)

            // Set once per holder; it looks the item up by adapterPosition when it fires, so it
            // follows the row after moves. getOrNull yields null for NO_POSITION (-1) or a shrunk
            // list, and nothing is written then.
            holder.chbxDevliveryChoiceDocToAccept.setOnCheckedChangeListener { _, b ->
                val current = mDeliveries?.getOrNull(holder.adapterPosition)
                current?.isChecked = b
            }
            vh = holder
        }

        return vh
    }

    /**
     * Turns a header date into a relative day word for today, yesterday or tomorrow in the
     * device's time zone, and otherwise into day, month name and year; any exception falls back to
     * Date.toString().
     */
    private fun getDateText(mDate: Date): String{
        try {
            val cal = Calendar.getInstance()
            cal.time = mDate
            val day = cal.get(Calendar.DAY_OF_MONTH)
            // Calendar months count from 0, so March (2) becomes 3, which is the numbering
            // getMonth expects.
            val month = cal.get(Calendar.MONTH) + 1
            val year = cal.get(Calendar.YEAR)

            if (DateUtils.isToday(cal.timeInMillis)) {
                return "Сегодня"
            } else if (isYesterday(cal.timeInMillis)){
                return "Вчера"
            } else if (isTomorrow(cal.timeInMillis)) {
                return "Завтра"
            } else {
                return "${day} ${getMonth(month)} ${year}"
            }

        } catch (e: Exception){
            e.printStackTrace()
            return "" + mDate.toString()
        }
    }

    /**
     * Maps 1 to 12 onto month names for the header text; any other number keeps the fallback text
     * assigned first.
     */
    private fun getMonth(mMonth: Int): String {
        var month = "Неизвестного месяца"

        when(mMonth) {
            1 -> month = "Января"
            2 -> month = "Февраля"
            3 -> month = "Марта"
            4 -> month = "Апреля"
            5 -> month = "Мая"
            6 -> month = "Июня"
            7 -> month = "Июля"
            8 -> month = "Августа"
            9 -> month = "Сентября"
            10 -> month = "Октября"
            11 -> month = "Ноября"
            12 -> month = "Декабря"
        }

        return month
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so the RecyclerView asks for no rows.
        return if (mDeliveries == null) 0 else mDeliveries!!.size
    }

    /**
     * RecyclerView only asks for positions below getItemCount, so whenever there are rows the list
     * is non-null here.
     */
    override fun getItemViewType(position: Int): Int {
        return mDeliveries!![position].typeListItem.value
    }

    /**
     * Toggles multi-choice for the free list only: GONE becomes VISIBLE and back again, the accept
     * button follows, and the full rebind lets every card pick up the new checkbox visibility.
     */
    private fun multiChoiceTask() {
        if (mFragment !is FragmentDeliveriesListFree) return

        chbxVisibility = if (chbxVisibility == View.GONE) View.VISIBLE else View.GONE
        if (mFragment.view != null) {
            val bAccept = mFragment.view?.findViewById<Button>(R.id.btnAcceptMultiDelivery)
            bAccept?.visibility = chbxVisibility
        }
        notifyDataSetChanged()
    }

    /**
     * If multi-choice is on in the free list, it is switched off and the method returns true;
     * otherwise nothing changes and it returns false. Items keep their isChecked flags either way.
     */
    fun hideMultiChoice(): Boolean {
        if (chbxVisibility != View.GONE && mFragment is FragmentDeliveriesListFree) {
            chbxVisibility = View.GONE
            if (mFragment.view != null) {
                val bAccept = mFragment.view!!.findViewById<Button>(R.id.btnAcceptMultiDelivery)
                bAccept.visibility = chbxVisibility
            }
            notifyDataSetChanged()
            return true
        }
        return false
    }

    override fun updateList(recyclerView: RecyclerView, newList: List<DocItem<*>>?) {
        // calculateDiff runs synchronously, and oldList is the same object as mDeliveries, so the
        // diff has to be computed before the clear below empties that list. A null newList is
        // treated as empty and leaves the list cleared.
        val oldList = mDeliveries ?: ArrayList()
        val diffCallback = DocsDiffUtilCallback(oldList, newList ?: ArrayList())
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        mDeliveries!!.clear()

        if (newList != null) mDeliveries!!.addAll(newList)

        notifyDataSetChanged()
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Caches every card view once per inflated row, so binding does no lookups; each cast throws
     * if the layout's view has a different type.
     */
    inner class DeliveryViewHolder(itemView: View) : DMBaseVH(itemView, this@AdapterDocs) {
        internal var tvAdapterDeliveriesName: TextView
        internal var tvAdapterDeliveriesCancelHeader: TextView
        internal var tvAdapterDeliveriesAddress: TextView
        internal var tvAdapterDeliveriesClientName: TextView
        internal var tvAdapterDeliveriesPriority: TextView
        internal var tvAdapterDeliveriesDateFromTo: TextView
        internal var tvAdapterDeliveriesBasedDelivery: TextView
        internal var tvAdapterDeliveriesTypeDocBadge: ImageView
        internal var rlAdapterDeliveriesTypeDoc: RelativeLayout
        internal var cvAdapterDeliveries: CardView
        internal var rlAdapterDeliveriesItemMenu: ImageButton

        internal var tvAdapterDeliveriesSum: TextView
        internal var tvAdapterDeliveriesRest: TextView
        internal var tvAdapterDeliveriesComment: TextView
        internal var tvAdapterDeliveriesStatus: TextView

        internal var chbxDevliveryChoiceDocToAccept: CheckBox

        init {

            tvAdapterDeliveriesName = itemView.findViewById(R.id.tvAdapterDeliveriesName) as TextView
            tvAdapterDeliveriesCancelHeader = itemView.findViewById(R.id.tvAdapterDeliveriesCancelHeader) as TextView
            tvAdapterDeliveriesAddress = itemView.findViewById(R.id.tvAdapterDeliveriesAddress) as TextView
            tvAdapterDeliveriesClientName = itemView.findViewById(R.id.tvAdapterDeliveriesClientName) as TextView
            tvAdapterDeliveriesPriority = itemView.findViewById(R.id.tvAdapterDeliveriesPriority) as TextView
            tvAdapterDeliveriesDateFromTo = itemView.findViewById(R.id.tvAdapterDeliveriesDateFromTo) as TextView
            tvAdapterDeliveriesBasedDelivery = itemView.findViewById(R.id.tvAdapterDeliveriesBasedDelivery) as TextView
            tvAdapterDeliveriesTypeDocBadge = itemView.findViewById(R.id.tvAdapterDeliveriesTypeDocBadge) as ImageView
            rlAdapterDeliveriesTypeDoc = itemView.findViewById(R.id.rlAdapterDeliveriesTypeDoc) as RelativeLayout
            cvAdapterDeliveries = itemView.findViewById(R.id.cvAdapterDeliveries) as CardView
            rlAdapterDeliveriesItemMenu = itemView.findViewById(R.id.rlAdapterDeliveriesItemMenu) as ImageButton

            tvAdapterDeliveriesSum = itemView.findViewById(R.id.tvAdapterDeliveriesSum) as TextView
            tvAdapterDeliveriesRest = itemView.findViewById(R.id.tvAdapterDeliveriesRest) as TextView
            tvAdapterDeliveriesComment = itemView.findViewById(R.id.tvAdapterDeliveriesComment) as TextView
            tvAdapterDeliveriesStatus = itemView.findViewById(R.id.tvAdapterDeliveriesStatus) as TextView

            rlAdapterDeliveriesItemMenu = itemView.findViewById(R.id.rlAdapterDeliveriesItemMenu) as ImageButton
            chbxDevliveryChoiceDocToAccept = itemView.findViewById(R.id.chbxDevliveryChoiceDocToAccept) as CheckBox
        }
    }

    /**
     * Holds the single date label of a header row, which getDateText fills.
     */
    inner class DeliveryViewHolderHeader constructor(itemView: View) : DMBaseVH(itemView, this@AdapterDocs){
        internal var tvAdapterDeliveryDate: TextView

        init {
            tvAdapterDeliveryDate = itemView.findViewById(R.id.tvAdapterDeliveryDate) as TextView
        }
    }

    /**
     * The date checks live on the companion so they need no adapter instance.
     */
    companion object {

        /**
         * Moves a calendar for now back one day and compares its year, month and day of month with
         * the given millis, in the default time zone. Calendar.add rolls across months and years,
         * so on the first of a month the previous month's last day counts as yesterday. Exceptions
         * are logged and read as false.
         */
        fun isYesterday(date: Long): Boolean {
            try {
                val now = Calendar.getInstance()
                val cdate = Calendar.getInstance()
                cdate.timeInMillis = date
                now.add(Calendar.DATE,-1)
                return now.get(Calendar.YEAR) == cdate.get(Calendar.YEAR)
                        && now.get(Calendar.MONTH) == cdate.get(Calendar.MONTH)
                        && now.get(Calendar.DATE) == cdate.get(Calendar.DATE)
            } catch (e: Exception){
                e.printStackTrace()
            }
            return false
        }

        /**
         * Same comparison one day ahead of now, without the exception guard; on the last day of a
         * month, the next month's first day counts as tomorrow.
         */
        fun isTomorrow(date: Long): Boolean {
            val now = Calendar.getInstance()
            val cdate = Calendar.getInstance()
            cdate.timeInMillis = date
            now.add(Calendar.DATE,1)
            return now.get(Calendar.YEAR) == cdate.get(Calendar.YEAR)
                    && now.get(Calendar.MONTH) == cdate.get(Calendar.MONTH)
                    && now.get(Calendar.DATE) == cdate.get(Calendar.DATE)
        }
    }
}
