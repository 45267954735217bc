/*
 * Callback asking for a menu for the view at a given position.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import android.view.View;

public interface OnListItemShowMenu {
    void onItemShowMenu(View view, int position);
}
