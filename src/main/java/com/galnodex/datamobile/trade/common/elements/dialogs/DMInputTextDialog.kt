/*
 * String input dialog on top of DMBaseDialog. The companion factories store the title, message,
 * current text, input type, button labels and an optional neutral label in the fragment arguments.
 * onCreateDialog reads the text and input type back and builds the body view before handing over
 * to the base class. getDialogBuilder, an override, places that view, the custom title and the
 * buttons into the builder. Apply passes the field's text and the fragment tag to the listener set
 * through setOnDialogInputTextListener, and both Apply and Cancel dismiss the dialog.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMEditText
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnInputValueListener

/**
 * Диалог ввода строки: заголовок, необязательное сообщение, поле ввода с текущим значением.
 * Введённый текст отдаётся слушателю по кнопке "Применить".
 */
open class DMInputTextDialog : DMBaseDialog() {

    interface OnDialogInputTextListener : OnInputValueListener

    /**
     * Stays null unless set; Apply then only dismisses the dialog.
     */
    private var onDialogInputTextListener: OnInputValueListener? = null

    protected var currentText: String? = null
    protected var inputType: Int = InputType.TYPE_CLASS_TEXT
    protected var bodyView: View? = null
    /**
     * Assigned in createBodyView and null before onCreateDialog has run. It is protected so
     * subclasses can attach watchers to it.
     */
    protected var dmetDialogITData: DMEditText? = null
    protected var tvDialogITMessage: TextView? = null

    companion object {

        @JvmOverloads
        fun newInstance(
            title: String?,
            message: String?,
            default: String?,
            inputType: Int = InputType.TYPE_CLASS_TEXT
        ): DMInputTextDialog = fillArguments(DMInputTextDialog(), title, message, default, inputType, null)

        /** Вариант с нейтральной кнопкой (например, сканирование камерой). */
        fun newInstance(
            title: String?,
            message: String?,
            default: String?,
            neutralButton: String?
        ): DMInputTextDialog =
            fillArguments(DMInputTextDialog(), title, message, default, InputType.TYPE_CLASS_TEXT, neutralButton)

        /**
         * The second argument here is the current text, not a message. It forwards to the
         * four-argument form with a null message.
         */
        fun newInstance(
            title: String?,
            textInput: String?,
            inputType: Int = InputType.TYPE_CLASS_TEXT
        ): DMInputTextDialog = newInstance(title, null, textInput, inputType)

        /**
         * Generic in the fragment type so a subclass gets its own type back, as
         * DMInputPhoneNumberDialog does. Apply and Cancel labels are taken from resources when the
         * arguments are built.
         */
        fun <T : DMInputTextDialog> fillArguments(
            fragment: T,
            title: String?,
            message: String?,
            currentText: String?,
            inputType: Int,
            neutralButton: String?
        ): T {
            // Values go into the arguments Bundle so they survive fragment recreation.
            val args = Bundle()
            args.putString("mTitleText", title)
            args.putString("mMessageText", message)
            args.putString("CurrentText", currentText)
            args.putInt("InputType", inputType)
            args.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_apply))
            args.putString("mNegativeButtonText", Utils.getResourcesString(R.string.res_cancel))
            args.putString("mNeutralButtonText", neutralButton)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        arguments?.apply {
            // Defaults apply when a key is absent: null text and TYPE_CLASS_TEXT.
            currentText = getString("CurrentText", null)
            inputType = getInt("InputType", InputType.TYPE_CLASS_TEXT)
        }
        // Built before the base call so that bodyView is already set when getDialogBuilder puts it
        // into the builder.
        bodyView = createBodyView()
        return super.onCreateDialog(savedInstanceState)
    }

    private fun createBodyView(): View {
        // Throws if the fragment has no activity.
        val context = activity!!
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px at the sides, 16 px at the top
        // and no bottom padding.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding / 2, padding, 0)

        // The message is shown above the field only when given (read here: the base class reads its arguments after this);
        // otherwise its view stays hidden until a subclass sets a text.
        val messageText = arguments?.getString("mMessageText")
        val tvMessage = TextView(context)
        tvMessage.text = messageText
        if (Utils.nullOrEmpty(messageText)) tvMessage.visibility = View.GONE
        layout.addView(tvMessage)
        tvDialogITMessage = tvMessage

        val editText = DMEditText(context)
        // A bare password or e-mail variation has no class, so TYPE_CLASS_TEXT is added. For
        // example, TYPE_TEXT_VARIATION_PASSWORD (0x80) becomes 0x81. Any other value, including
        // one that already holds a class, is used unchanged.
        editText.inputType = if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
            || inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            InputType.TYPE_CLASS_TEXT or inputType else inputType
        // Callers ask for several lines through the dialog bundle (Core.BUNDLE_DIALOG_MAX_LINES).
        val maxLines = bundle.getInt(Core.BUNDLE_DIALOG_MAX_LINES, 1)
        // A value of 5 turns on multi-line input with up to five lines. A value of 1 or less,
        // including the default when the key is missing, keeps a single line.
        if (maxLines > 1) {
            editText.inputType = editText.inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            editText.maxLines = maxLines
        } else {
            editText.setSingleLine(true)
        }
        editText.setText(currentText ?: "")
        // Puts the cursor after the prefilled text, or at 0 when it is empty.
        editText.setSelection(editText.text?.length ?: 0)
        layout.addView(editText)
        dmetDialogITData = editText

        return layout
    }

    override fun getDialogBuilder(): AlertDialog.Builder {
        val alertDialogBuilder = AlertDialog.Builder(activity!!)
        alertDialogBuilder.setView(bodyView)

        // A null or empty title leaves the dialog without a title view.
        if (!Utils.nullOrEmpty(titleText)) {
            alertDialogBuilder.setCustomTitle(getCustomTitleView(titleText))
        }

        alertDialogBuilder.setNegativeButton(
            negativeButtonText
        ) { _, _ -> dismiss() }

        // Passes the field's current text (null if the field was never created) and the fragment
        // tag, so one listener can tell several dialogs apart, then closes the dialog.
        alertDialogBuilder.setPositiveButton(
            positiveButtonText
        ) { _, _ ->
            onDialogInputTextListener?.onInputValue(dmetDialogITData?.text?.toString(), tag)
            dismiss()
        }

        // The neutral button needs both a label and a click handler.
        if (neutralButtonText != null && clickNeutralButton != null) {
            alertDialogBuilder.setNeutralButton(neutralButtonText, clickNeutralButton)
        }

        return alertDialogBuilder
    }

    /**
     * The listener is not kept in the arguments, so a recreated fragment has none until this is
     * called again.
     */
    fun setOnDialogInputTextListener(onDialogInputTextListener: OnInputValueListener?) {
        this.onDialogInputTextListener = onDialogInputTextListener
    }
}
