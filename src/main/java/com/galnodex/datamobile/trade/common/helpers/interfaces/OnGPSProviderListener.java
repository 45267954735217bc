package com.galnodex.datamobile.trade.common.helpers.interfaces;

/**
 * Reports the GPS provider being switched on or off.
 */
public interface OnGPSProviderListener {
    void onGPSProviderEnabled();

    void onGPSProviderDisabled();
}
