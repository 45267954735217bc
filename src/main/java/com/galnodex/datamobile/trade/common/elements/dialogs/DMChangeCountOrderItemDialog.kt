/*
 * Shows a dialog for editing an order item's quantity and reports the entered value to an
 * OnDialogChangeCountOrderItemListener. Three factory overloads put an order item, a refund
 * quantity, or both into the arguments. onCreateDialog copies whichever are present into fields,
 * and getDialogBuilder prefills the field from the refund quantity when one was passed, otherwise
 * from the order item. The listener comes from the host activity at attach time or from the
 * setter.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMEditText
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogChangeCountOrderItemListener
import com.galnodex.datamobile.trade.common.objects.OrderDetail

class DMChangeCountOrderItemDialog : DMBaseDialog() {
    /**
     * Null when built through the refund-only factory.
     */
    private var mOrderDetail: OrderDetail? = null
    // -9.0 means no refund quantity was passed
    private var refundQty: Double = -9.0

    private var onDialogChangeCountOrderItemListener : OnDialogChangeCountOrderItemListener ?= null

    override fun onCreateDialog(mBundle: Bundle?): AlertDialog {
        // Each key is optional, so the fields keep their defaults when absent.
        if (arguments!!.containsKey("mOrderItem")){
            mOrderDetail = arguments!!.getParcelable("mOrderItem")
        }
        if (arguments!!.containsKey("refundQty")){
            refundQty = arguments!!.getDouble("refundQty")
        }
        return super.onCreateDialog(mBundle)
    }

    override fun getDialogBuilder(): AlertDialog.Builder {
        val builder = AlertDialog.Builder(activity!!)
        builder.setCustomTitle(getCustomTitleView(titleText))
        val dialogView =
            activity!!.layoutInflater.inflate(R.layout.dialog_change_order_item_count, null)
        val etQty = dialogView.findViewById<DMEditText>(R.id.dmetDialogChangeItemCount)
        // The refund quantity takes precedence: newInstance(2.0, detail) shows 2 even if
        // detail.qty is 5. Without it, the order item must be present. A real refund quantity of
        // exactly -9.0 is treated as absent.
        if (refundQty == -9.0){
            etQty.setText(Utils.formatDouble(mOrderDetail!!.qty))
        }else{
            etQty.setText(Utils.formatDouble(refundQty))
        }
        builder.setView(dialogView)
        builder.setNegativeButton(
            negativeButtonText
        ) { _, _ -> dismiss() }
        builder.setPositiveButton(
            positiveButtonText
        ) { _, _ ->
            if (onDialogChangeCountOrderItemListener != null) {
                // In the refund-only case the listener receives a newly constructed OrderDetail
                // rather than null, together with the parsed quantity.
                if(mOrderDetail == null) {
                    onDialogChangeCountOrderItemListener!!.onItemCountChanged(OrderDetail(), Utils.stringToDouble(etQty.text.toString()))
                } else {
                    onDialogChangeCountOrderItemListener!!.onItemCountChanged(mOrderDetail!!, Utils.stringToDouble(etQty.text.toString()))
                }
            }
            dismiss()
        }
        return builder
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Assigned only when the host activity implements the interface; it then replaces a
        // listener set earlier through the setter.
        if (context is OnDialogChangeCountOrderItemListener) onDialogChangeCountOrderItemListener = context
    }

    fun setDialogChangeCountOrderItemListener(mOnDialogChangeCountOrderItemListener : OnDialogChangeCountOrderItemListener) {
        this.onDialogChangeCountOrderItemListener = mOnDialogChangeCountOrderItemListener
    }

    companion object {

        fun newInstance(mOrderDetail: OrderDetail): DMChangeCountOrderItemDialog {
            val dialog = DMChangeCountOrderItemDialog()
            val args = Bundle()
            args.putString("mTitleText", Utils.getResourcesString(R.string.res_dialog_changing_qty_in_order))
            args.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            args.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))
            args.putParcelable("mOrderItem", mOrderDetail)
            dialog.arguments = args
            return dialog
        }

        /**
         * No order item: the prefill uses refundQty, and the callback gets a new OrderDetail.
         */
        fun newInstance(refundQty: Double): DMChangeCountOrderItemDialog {
            val dialog = DMChangeCountOrderItemDialog()
            val args = Bundle()
            args.putString("mTitleText", Utils.getResourcesString(R.string.res_dialog_changing_qty_in_order))
            args.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            args.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))
            args.putDouble("refundQty", refundQty)
            dialog.arguments = args
            return dialog
        }

        /**
         * Both values: refundQty drives the prefill, while the given item is passed back to the
         * listener.
         */
        fun  newInstance(refundQty: Double, mOrderDetail: OrderDetail): DMChangeCountOrderItemDialog {
            val dialog = DMChangeCountOrderItemDialog()
            val args = Bundle()
            args.putString("mTitleText", Utils.getResourcesString(R.string.res_dialog_changing_qty_in_order))
            args.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            args.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))
            args.putDouble("refundQty", refundQty)
            args.putParcelable("mOrderItem", mOrderDetail)
            dialog.arguments = args
            return dialog
        }

    }

}
