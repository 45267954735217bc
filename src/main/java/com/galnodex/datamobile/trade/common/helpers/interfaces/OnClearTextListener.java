/*
 * Single no-argument callback, onClear, for reacting to cleared text.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

public interface OnClearTextListener {
    void onClear();
}
