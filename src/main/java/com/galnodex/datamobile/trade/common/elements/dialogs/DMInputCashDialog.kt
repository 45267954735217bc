/*
 * Shows a dialog for editing a price split across two text fields and reports the new value to an
 * OnPriceChangedListener. newInstance stores the starting price and the labels in the arguments,
 * and onCreateDialog reads the price back. getDialogBuilder builds the view through getBodyView,
 * which splits the price into the two fields and adds watchers that enable or disable the positive
 * button. On apply, the two texts are joined into a number and passed along with the original
 * price.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMEditText
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnPriceChangedListener

class DMInputCashDialog : DMBaseDialog() {
    /**
     * Starting price from the arguments. It is sent back unchanged as the second argument of
     * onPriceChanged, so the listener gets both the old and the new value.
     */
    private var currentPrice = 0f
    /**
     * Both fields are set only in getBodyView. Reading them before it has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var teAdapterInputPriceRub: DMEditText
    private lateinit var teAdapterInputPriceCop: DMEditText
    private var onPriceChangedListener: OnPriceChangedListener? = null


    companion object {

        /**
         * Only the positive and negative labels are stored, so no neutral label is supplied.
         */
        fun newInstance(currentPrice: Float): DMInputCashDialog {
            val dialog = DMInputCashDialog()

            val args = Bundle()
            args.putFloat("CurrentPrice", currentPrice)
            args.putString("mTitleText", Utils.getResourcesString(R.string.res_dialog_change_price_message))
            args.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            args.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))

            dialog.arguments = args

            return dialog
        }
    }
    override fun onCreateDialog(mBundle: Bundle?): AlertDialog {
        arguments!!.apply {
            // getFloat returns 0f when the key is missing, which matches the field's default.
            currentPrice = getFloat("CurrentPrice")
        }

        return super.onCreateDialog(mBundle)
    }

    /**
     * If inflating or filling the view throws, it shows an error and returns null, and the dialog
     * is then built with no body view.
     */
    private fun getBodyView(): View? {
        try {
            val dialogView = activity!!.layoutInflater.inflate(R.layout.dialog_input_price, null)
            teAdapterInputPriceRub = dialogView.findViewById(R.id.teAdapterInputPriceRub)
            teAdapterInputPriceCop = dialogView.findViewById(R.id.teAdapterInputPriceCop)

            // The fields are prefilled with parts 0 and 1 only when the split yields at least two
            // parts. Otherwise they keep their layout content.
            val currencyMap = Utils.getParsedCurrency(currentPrice)

            if (currencyMap.size >= 2) {
                teAdapterInputPriceRub!!.setText(currencyMap[0])
                teAdapterInputPriceCop!!.setText(currencyMap[1])
            }

            teAdapterInputPriceRub!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    if (editable == null) {
                        return
                    }

                    // Each watcher checks only its own field, so the button follows whichever
                    // field was edited last. Clearing the first field disables the button, and
                    // typing into the second then enables it again while the first is still empty.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = !Utils.nullOrEmpty(editable.toString())
                }
            })

            teAdapterInputPriceCop!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    if (editable == null) {
                        return
                    }

                    // Applies the same rule as the first field's watcher, but to the second field
                    // only.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = !Utils.nullOrEmpty(editable.toString())
                }
            })

            return dialogView
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
            e.printStackTrace()

            return null
        }
    }

    override fun getDialogBuilder(): AlertDialog.Builder {
        val builder = AlertDialog.Builder(activity!!)
        builder.setCustomTitle(getCustomTitleView(getTitleText()))
        // getBodyView runs here and initialises the two lateinit fields that the positive button
        // reads.
        builder.setView(getBodyView())

        builder.setNegativeButton(
            getNegativeButtonText()
        ) { _, _ -> this@DMInputCashDialog.dismiss() }

        builder.setPositiveButton(
            getPositiveButtonText()
        ) { _, _ ->
            if (onPriceChangedListener != null) {
                val rubText = teAdapterInputPriceRub!!.text.toString()
                val copText = teAdapterInputPriceCop!!.text.toString()
                // Texts are read only when a listener is set. The joined value is passed first and
                // the original price, widened to Double, second.
                val newPrice = Utils.getJoinedSumFromString(rubText, copText)

                onPriceChangedListener!!.onPriceChanged(newPrice, currentPrice.toDouble())
            }

            this@DMInputCashDialog.dismiss()
        }

        return builder
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // A host context implementing OnPriceChangedListener becomes the listener at attach time,
        // replacing any listener set earlier through setOnPriceChangedListener.
        if (context is OnPriceChangedListener) {
            onPriceChangedListener = context
        }
    }

    /**
     * Calling this after the fragment attaches overrides the listener picked up in onAttach.
     */
    fun setOnPriceChangedListener(mOnPriceChangedListener: OnPriceChangedListener) {
        onPriceChangedListener = mOnPriceChangedListener
    }
}
