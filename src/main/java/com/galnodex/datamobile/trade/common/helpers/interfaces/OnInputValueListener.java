package com.galnodex.datamobile.trade.common.helpers.interfaces;

/**
 * The text entered in DMInputTextDialog and the dialog's tag. Declared in Java so Kotlin
 * callers may take the text as String or String?.
 */
public interface OnInputValueListener {
    void onInputValue(String value, String argument);
}
