/*
 * Callback that passes the selected item string and its position in the list.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

public interface OnDialogListItemSelectedListener {
    void onItemSelected(String item, int position);
}
