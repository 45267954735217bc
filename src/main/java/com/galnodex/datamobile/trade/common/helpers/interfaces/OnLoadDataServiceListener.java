/*
 * Load service lifecycle callbacks: start, success, an error message, and text for each progress
 * step.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

public interface OnLoadDataServiceListener {
    void onServiceStartLoad();
    void onServiceFinishLoadSuccess();
    void onServiceFinishLoadError(String error);
    void onServiceUpdateLoadState(String step);
}
