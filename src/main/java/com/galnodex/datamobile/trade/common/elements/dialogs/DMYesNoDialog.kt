/*
 * Builds a confirmation dialog with two buttons on top of DMBaseDialog. newInstance puts the
 * title, message and button captions into the fragment's argument Bundle, using the localized
 * yes/no strings when no captions are given. The two listener properties keep the lambda a Kotlin
 * caller assigns and forward it to the base class's setPositiveButtonClick and
 * setNegativeButtonClick.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.content.DialogInterface
import android.os.Bundle

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core

class DMYesNoDialog : DMBaseDialog() {

    /**
     * Kotlin callers assign lambdas to these; each assignment sets the button listener.
     */
    var positiveButtonClick: (DialogInterface, Int) -> Unit = { _, _ -> }
        /**
         * The JVM accessor names are changed to positiveButtonClickValue because the default
         * setter name would be setPositiveButtonClick, the same name as the method the setter
         * calls. Java code reaches the property through these renamed accessors.
         */
        @JvmName("positiveButtonClickValue") get
        /**
         * A property initializer writes the backing field without running this setter. So the
         * empty default lambda is never passed to setPositiveButtonClick, and only a later
         * assignment registers a listener.
         */
        @JvmName("positiveButtonClickValue") set(value) { field = value; setPositiveButtonClick { dialog, which -> value(dialog, which) } }
    var negativeButtonClick: (DialogInterface, Int) -> Unit = { _, _ -> }
        @JvmName("negativeButtonClickValue") get
        @JvmName("negativeButtonClickValue") set(value) { field = value; setNegativeButtonClick { dialog, which -> value(dialog, which) } }

    companion object {

        /**
         * Java callers get overloads taking two, three or four arguments; any omitted captions are
         * null and fall back to the resource defaults.
         */
        @JvmOverloads
        fun newInstance(
            title: String?,
            message: String,
            positiveButtonText: String? = null,
            negativeButtonText: String? = null
        ): DMYesNoDialog {
            val fragment = DMYesNoDialog()
            val args = Bundle()
            args.putString("mTitleText", title)
            args.putString("mMessageText", message)
            args.putString(
                "mPositiveButtonText",
                if (positiveButtonText == null) Core.context.resources.getString(R.string.res_yes)
                else positiveButtonText
            )
            args.putString(
                "mNegativeButtonText",
                if (negativeButtonText == null) Core.context.resources.getString(R.string.res_no)
                else negativeButtonText
            )
            args.putString("mNeutralButtonText", null)
            // Every dialog made here stores false under isCancelable; there is no parameter to
            // change it.
            args.putBoolean("isCancelable", false)

            fragment.arguments = args

            return fragment
        }
    }
}
