/*
 * Callback asking for a menu for an OrderDetail row, with its child View and list position.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import android.view.View;

import com.galnodex.datamobile.trade.common.objects.OrderDetail;

public interface OnListComplexItemShowMenu {
    void onItemShowMenu(View child, OrderDetail orderDetail, int position);
}
