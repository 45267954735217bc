/*
 * Single no-argument callback, afterSelect, invoked after a list dialog selection.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

public interface OnDialogListAfterSelect {
    void afterSelect();
}
