package com.galnodex.datamobile.trade.common.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/** Calls [afterTextChanged] with the new text after each change of the field's text. */
fun TextView.addAfterTextChangedListener(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged(editable.toString())
        }
    })
}
