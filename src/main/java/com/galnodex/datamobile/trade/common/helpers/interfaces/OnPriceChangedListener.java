/*
 * Callback that reports a new price together with a new count.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

public interface OnPriceChangedListener {
    void onPriceChanged(double newPrice, double newCount);
}
