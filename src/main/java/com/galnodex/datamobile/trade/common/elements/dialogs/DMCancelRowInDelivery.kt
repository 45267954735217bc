/*
 * Shows a dialog for cancelling a delivery row. The user picks a cancel reason from a spinner,
 * enters a quantity and, for reasons that need one, a comment. The result goes to an
 * OnDialogCancelRowInDeliveryListener. A companion factory packs the row, the reasons and, for
 * marked rows, the quantity bounds into the fragment arguments; onCreateDialog reads them back and
 * getDialogBuilder builds the view from them. The positive button is enabled from the entered
 * quantity against maxQty on each text change and again in onResume, and a marked row with equal
 * bounds swaps the quantity field for a locked full-cancel switch.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatSpinner
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Spinners.AdapterDeliveryReasonCancel
import com.galnodex.datamobile.trade.common.elements.DMEditText
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogCancelRowInDeliveryListener
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail

class DMCancelRowInDelivery : DMBaseDialog() {
    /**
     * Upper bound for a valid quantity. For an unmarked row getDialogBuilder overwrites it with
     * the row's qty; for a marked row it comes from newInstanceMarked.
     */
    private var maxQty: Double = 0.0
    /**
     * Only compared with maxQty: when the two are equal on a marked row, partial cancellation is
     * not offered.
     */
    private var minQty: Double = 0.0
    private var isMarked: Boolean = false
    private var mOnDialogCancelRowInDeliveryListener: OnDialogCancelRowInDeliveryListener? = null
    internal var mDeliveryReasonsCancel: List<DeliveryReasonCancel>? = null
    internal lateinit var mDeliveryDetail: DeliveryDetail
    internal var cancelTypeList = App.getContext().resources.getStringArray(R.array.res_array_cancel_type).toList()
    /**
     * Mirrors the full-cancel switch; it starts from the switch's inflated state and follows each
     * later check change.
     */
    var isCancelTypeFull = false
    override fun onResume() {
        super.onResume()
        try {
            val d = alertDialog
            val b = d!!.getButton(AlertDialog.BUTTON_POSITIVE)
            val qty = Utils.stringToDouble(d.findViewById<TextView>(R.id.etDialogCancelRowDeliveryQty)?.text.toString())
            // Rechecks the button against the current field text, e.g. maxQty 4.0 with text 5
            // keeps it disabled. Any failure in the lookup, such as no dialog yet, is caught and
            // only logged.
            b.isEnabled = mDeliveryReasonsCancel != null && mDeliveryReasonsCancel!!.isNotEmpty() && qty > 0 && qty <= maxQty
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateDialog(mBundle: Bundle?): AlertDialog {
        // The arguments are read so the values survive re-creation of the fragment. The bounds and
        // flag fall back to the current field values when their key is absent, which for
        // newInstance leaves maxQty at 0.0 until getDialogBuilder replaces it.
        mDeliveryReasonsCancel = arguments!!.getParcelableArrayList("mDeliveryReasonsCancel")
        mDeliveryDetail = arguments!!.getParcelable<DeliveryDetail>("mDeliveryItem")!!
        maxQty = arguments!!.getDouble("maxQty", maxQty)
        minQty = arguments!!.getDouble("minQty", minQty)
        isMarked = arguments!!.getBoolean("isMarked", isMarked)
        return super.onCreateDialog(mBundle)
    }

    override fun getDialogBuilder(): AlertDialog.Builder {
        val builder = AlertDialog.Builder(activity!!)
        builder.setCustomTitle(getCustomTitleView(titleText))
        val dialogView = activity!!.layoutInflater.inflate(R.layout.dialog_cancel_row_in_delivery, null)
        val spnrReason = dialogView.findViewById<AppCompatSpinner>(R.id.spnrDialogCancelRowDeliveryReason)
        val etQty = dialogView.findViewById<DMEditText>(R.id.etDialogCancelRowDeliveryQty)
        val etComment = dialogView.findViewById<DMEditText>(R.id.etDialogCancelRowDeliveryComment)
        val llComment = dialogView.findViewById<LinearLayout>(R.id.llDialogCancelRowDeliveryComment)
        val switch = dialogView.findViewById<Switch>(R.id.switchCancelMarkedRowFull)
        val textViewQty = dialogView.findViewById<TextView>(R.id.textViewQty)
        isCancelTypeFull = switch.isChecked
        // Заполнение спинера Причина отмены
        val spnrReasonAdapter = AdapterDeliveryReasonCancel(activity!!, mDeliveryReasonsCancel!!)
        spnrReason.adapter = spnrReasonAdapter
        etQty.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Guarded because the text can change while no dialog exists yet.
                if (alertDialog != null) {
                    val qty = Utils.stringToDouble(s.toString())
                    val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    // With a non-empty reason list and maxQty 5, typing 7 or 0 disables the button
                    // and 3 enables it. The upper bound is inclusive, so 5 is accepted.
                    button.isEnabled =
                        !((qty > maxQty || qty <= 0) && mDeliveryReasonsCancel != null && mDeliveryReasonsCancel!!.isNotEmpty())
                }
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }
        })

        spnrReason.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(
                parent: AdapterView<*>, view: View,
                position: Int, id: Long
            ) {
                // The comment section shows only for reasons flagged isWithComment; picking
                // another reason clears the text so a hidden comment is not sent.
                if (mDeliveryReasonsCancel!![position].isWithComment) {
                    llComment.visibility = View.VISIBLE
                } else {
                    etComment.setText("")
                    llComment.visibility = View.GONE
                }
            }
        }
        switch.setOnCheckedChangeListener{ _, isChecked ->
            isCancelTypeFull = isChecked
        }

        // Hidden unless the marked-row case below shows it.
        switch.visibility = View.GONE
        if (!isMarked) {
            // Unmarked rows may cancel up to the whole row quantity.
            maxQty = mDeliveryDetail.qty
        } else {
            // Equal bounds on a marked row, e.g. minQty 2 and maxQty 2, allow only a full
            // cancellation: the quantity input is hidden and the switch is forced on and locked.
            // Because it is checked after the listener is set, isCancelTypeFull ends up true.
            if (minQty == maxQty) {
                etQty.visibility = View.GONE
                textViewQty.visibility = View.GONE
                switch.visibility = View.VISIBLE
                switch.isChecked = true
                switch.isEnabled = false
            }
        }

        // Prefilled after the branch so it uses the final maxQty. When the field is hidden this
        // text is still what the positive button parses, so a full cancel reports maxQty.
        etQty.setText(Utils.formatDouble(maxQty))

        builder.setView(dialogView)
        // Нижнии кнопки диалога
        builder.setNegativeButton(
            negativeButtonText
        ) { _, _ -> dismiss() }
        builder.setPositiveButton(
            positiveButtonText
        ) { _, _ ->
            if (mOnDialogCancelRowInDeliveryListener != null) {
                var selectedReason: DeliveryReasonCancel? = null
                // selectedReason stays null when the spinner has no selection, e.g. with an empty
                // reason list.
                if (spnrReason.selectedItem != null) {
                    selectedReason = mDeliveryReasonsCancel!![spnrReason.selectedItemPosition]
                }
                mOnDialogCancelRowInDeliveryListener!!.onReasonCommited(
                    selectedReason,
                    mDeliveryDetail, Utils.stringToDouble(etQty.text.toString()), etComment.text.toString()
                )
                dismiss()
            }
            dismiss()
        }

        return builder
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs at attach time, so a host activity implementing the interface replaces any listener
        // set earlier through the setter.
        if (context is OnDialogCancelRowInDeliveryListener) {
            mOnDialogCancelRowInDeliveryListener = context
        }
    }

    fun setDialogChangeCountDeliveryItemListener(mOnDialogCancelRowInDeliveryListener: OnDialogCancelRowInDeliveryListener) {
        this.mOnDialogCancelRowInDeliveryListener = mOnDialogCancelRowInDeliveryListener
    }

    companion object {

        /**
         * Unmarked variant: no bounds are stored, so maxQty becomes the row's qty and minQty stays
         * 0.0.
         */
        fun newInstance(deliveryDetail: DeliveryDetail, mDeliveryReasonsCancel: ArrayList<DeliveryReasonCancel>): DMCancelRowInDelivery {
            val dialog = DMCancelRowInDelivery()
            val args = Bundle()
            args.putString("mTitleText", Utils.getResourcesString(R.string.res_delivery_row_cancel))
            args.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            args.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))
            args.putParcelable("mDeliveryItem", deliveryDetail)
            args.putParcelableArrayList("mDeliveryReasonsCancel", mDeliveryReasonsCancel)
            dialog.arguments = args
            return dialog
        }

        fun newInstanceMarked(
            deliveryDetail: DeliveryDetail,
            mDeliveryReasonsCancel: java.util.ArrayList<DeliveryReasonCancel>,
            maxQty: Double,
            minQty: Double = 0.0
        ): DMCancelRowInDelivery {
            val dialog = DMCancelRowInDelivery()
            // The fields are set directly and also stored in the arguments, which onCreateDialog
            // reads again. minQty defaults to 0.0, so equal bounds arise when the caller passes
            // matching values, including a maxQty of 0.0.
            dialog.maxQty = maxQty
            dialog.minQty = minQty
            dialog.isMarked = true
            dialog.showKeyboard = false
            val args = Bundle()
            args.putDouble("maxQty", maxQty)
            args.putDouble("minQty", minQty)
            args.putBoolean("isMarked", true)
            args.putString("mTitleText", Utils.getResourcesString(R.string.res_delivery_row_cancel))
            args.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            args.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))
            args.putParcelable("mDeliveryItem", deliveryDetail)
            args.putParcelableArrayList("mDeliveryReasonsCancel", mDeliveryReasonsCancel)
            dialog.arguments = args
            return dialog
        }
    }

}
