/*
 * Callback that delivers the entered text together with a tag string.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

public interface OnDialogInputTextListener {
    void onTextInputComplete(String text, String tag);
}
