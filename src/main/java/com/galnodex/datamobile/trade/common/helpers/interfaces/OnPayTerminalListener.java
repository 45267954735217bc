/*
 * Callbacks from a payment terminal: purchase success with SlipData and PurchaseInformation,
 * errors and status as strings, and connect and disconnect events.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import com.galnodex.datamobile.trade.common.objects.PurchaseInformation;
import com.galnodex.datamobile.trade.common.objects.SlipData;

public interface OnPayTerminalListener {
    void onPayTerminalPurchaseSuccess(SlipData slipData, PurchaseInformation information);
    void onPayTerminalError(String error);
    void onPayTerminalConnected();
    void onPayTerminalDisconnected();
    void onPayTerminalStatusUpdated(String status);
}
