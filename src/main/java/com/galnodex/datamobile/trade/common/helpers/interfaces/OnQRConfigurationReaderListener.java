/*
 * Success and error-message callbacks for reading configuration from a QR code.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

public interface OnQRConfigurationReaderListener {
    void onReadConfigurationSuccess();
    void onReadConfigurationError(String error);
}
