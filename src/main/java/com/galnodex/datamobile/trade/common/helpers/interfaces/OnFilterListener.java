/*
 * Callback that hands over the chosen BaseFilter.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import com.galnodex.datamobile.trade.common.objects.BaseFilter;

public interface OnFilterListener {
    void onFilterSelected(BaseFilter filter);
}
