package com.galnodex.datamobile.trade.common.helpers.interfaces;

/**
 * Called once the licence check has finished. needWSForLic tells whether the web service is
 * needed for the licence.
 */
public interface OnLicenseCheckListener {
    void onLicenseWasChecked(Boolean needWSForLic);
}
