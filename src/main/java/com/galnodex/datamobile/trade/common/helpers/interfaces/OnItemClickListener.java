/*
 * Click callback that gives the clicked View and its position.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import android.view.View;

public interface OnItemClickListener {

    void onClick(View view, int position);
}
