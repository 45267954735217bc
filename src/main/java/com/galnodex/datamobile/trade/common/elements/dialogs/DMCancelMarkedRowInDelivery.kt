/*
 * Lets the user cancel all or part of a delivery row. The row and a list of cancel reasons are
 * read from the arguments, a reason spinner is filled, and a quantity field starts at the row's
 * quantity. On apply, the selected reason, the row, the quantity and the comment go to a listener.
 * newInstance writes the arguments that onCreateDialog unpacks, and both fields must be set before
 * getDialogBuilder runs, since it dereferences them. A text watcher and onResume keep the apply
 * button in step with the quantity, and the comment row shows only for reasons flagged as needing
 * one.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatSpinner
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Switch

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Spinners.AdapterDeliveryReasonCancel
import com.galnodex.datamobile.trade.common.elements.DMEditText
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogCancelRowInDeliveryListener
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail

class DMCancelMarkedRowInDelivery: DMBaseDialog{
    private var onDialogCancelRowInDeliveryListener: OnDialogCancelRowInDeliveryListener? = null

    /**
     * Filled in onCreateDialog; getDialogBuilder dereferences it with !!, so a missing list throws
     * there.
     */
    internal var mDeliveryReasonsCancel :List<DeliveryReasonCancel> ? = null
    /**
     * Reading this before onCreateDialog assigns it throws UninitializedPropertyAccessException.
     */
    internal lateinit var mDeliveryDetail: DeliveryDetail

    internal var cancelTypeList: List<String>

    constructor() {
        // Read through the application context rather than the activity, so it works in the
        // constructor before the fragment is attached.
        cancelTypeList =  App.getContext().resources.getStringArray(R.array.res_array_cancel_type).toList()
    }


    override fun onResume() {
        super.onResume()
        try {
            // the apply button is available only when there are cancel reasons and the quantity is within (0, qty]
            val count = Utils.stringToDouble((alertDialog.findViewById(R.id.etDialogCancelRowDeliveryQty) as DMEditText).text.toString())
            // With a row qty of 5 and at least one reason, a field holding 5 enables apply, while
            // 0 or 5.5 disables it.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled=
                    (mDeliveryReasonsCancel != null && mDeliveryReasonsCancel!!.isNotEmpty()) && count > 0 && count <= mDeliveryDetail.qty
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // These keys must match the ones newInstance writes; the row is stored under
        // "mDeliveryItem".
        mDeliveryReasonsCancel = arguments!!.getParcelableArrayList("mDeliveryReasonsCancel")
        mDeliveryDetail = arguments!!.getParcelable<Parcelable>("mDeliveryItem")!! as DeliveryDetail

        return super.onCreateDialog(savedInstanceState)
    }

    override fun getDialogBuilder(): AlertDialog.Builder {
        val builder = AlertDialog.Builder(activity!!)

        //set title custom
        builder.setCustomTitle(getCustomTitleView(titleText))
        val bodyView = activity!!.layoutInflater.inflate(R.layout.dialog_cancel_marked_row_in_delivery, null)

        val spnrDialogCancelRowDeliveryReason =bodyView.findViewById<AppCompatSpinner>(R.id.spnrDialogCancelRowDeliveryReason)
        val etDialogCancelRowDeliveryQty =bodyView.findViewById<DMEditText>(R.id.etDialogCancelRowDeliveryQty)
        val etDialogCancelRowDeliveryComment =bodyView.findViewById<DMEditText>(R.id.etDialogCancelRowDeliveryComment)
        val llDialogCancelRowDeliveryComment = bodyView.findViewById<LinearLayout>(R.id.llDialogCancelRowDeliveryComment)
        val switchCancelMarkedRowFull = bodyView.findViewById<Switch>(R.id.switchCancelMarkedRowFull)


        //Set spinner deliveryReasons
        val adapterDeliveryReason = AdapterDeliveryReasonCancel( activity!!, mDeliveryReasonsCancel!!,  )
        spnrDialogCancelRowDeliveryReason.adapter = adapterDeliveryReason

        etDialogCancelRowDeliveryQty.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // This guards against text changes that arrive before the inherited dialog
                // reference is set.
                if (alertDialog != null) {
                    val count = Utils.stringToDouble(s.toString())

                    // With qty 5 and a non-empty reason list, typing 0 or 6 disables apply and
                    // typing 3 enables it.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setEnabled(!((count > mDeliveryDetail.qty || count <= 0) && mDeliveryReasonsCancel != null && mDeliveryReasonsCancel!!.size > 0))
                }

            }
        })

        spnrDialogCancelRowDeliveryReason.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

                // Comparing with true treats a null flag as needing no comment. Clearing the text
                // when the row hides keeps an old comment from being sent with a reason that takes
                // none.
                if (mDeliveryReasonsCancel!![position].isWithComment == true) {
                    llDialogCancelRowDeliveryComment.setVisibility(View.VISIBLE)
                } else {
                    etDialogCancelRowDeliveryComment.setText("")
                    llDialogCancelRowDeliveryComment.setVisibility(View.GONE)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // The field is prefilled with the full quantity, so by default the whole row is cancelled.
        val formattedQty = Utils.formatDouble(mDeliveryDetail.qty)

        etDialogCancelRowDeliveryQty.setText(formattedQty)

        builder.setView(bodyView)
        builder.setNegativeButton(negativeButtonText) { dialog, which -> dismiss() }
        // If a listener is set, it gets the reason at the selected spinner position (null when
        // nothing is selected), the row, the parsed quantity and the comment text. The comment is
        // empty when the chosen reason hid the comment row.
        builder.setPositiveButton(positiveButtonText) { dialog, which ->

            if (onDialogCancelRowInDeliveryListener != null) {
                onDialogCancelRowInDeliveryListener!!.onReasonCommited(
                        if (spnrDialogCancelRowDeliveryReason.selectedItem != null)
                            mDeliveryReasonsCancel!![spnrDialogCancelRowDeliveryReason.selectedItemPosition]
                        else
                            null,
                        mDeliveryDetail,
                        Utils.stringToDouble(etDialogCancelRowDeliveryQty.text.toString()),
                        etDialogCancelRowDeliveryComment.text.toString())

                dismiss()
            }

            dismiss()
        }
        return builder
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The listener is taken from the host context when it implements the interface.
        if (context is OnDialogCancelRowInDeliveryListener) {
            onDialogCancelRowInDeliveryListener = context
        }
    }

    /**
     * onAttach overwrites this when the host context implements the interface, so a listener set
     * before attachment can be replaced.
     */
    fun setDialogChangeCountDeliveryItemListener(mOnDialogCancelRowInDeliveryListener: OnDialogCancelRowInDeliveryListener) {
        onDialogCancelRowInDeliveryListener = mOnDialogCancelRowInDeliveryListener
    }

    companion object {

        /**
         * This packs the three button and title texts plus the row and the reasons into the
         * arguments. The reasons are an ArrayList because putParcelableArrayList needs one.
         */
        fun newInstance(
                deliveryDetail: DeliveryDetail,
                mDeliveryReasonsCancel: ArrayList<DeliveryReasonCancel>): DMCancelMarkedRowInDelivery {

            val dialog = DMCancelMarkedRowInDelivery()

            val args = Bundle()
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
