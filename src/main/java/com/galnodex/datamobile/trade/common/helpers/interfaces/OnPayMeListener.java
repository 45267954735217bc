/*
 * Callbacks for a PayMe payment flow built on PMEngine: login result, initialization and purchase
 * errors, purchase success with a SlipResponse, payment failure, status updates, and errors with
 * an integer code.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import ru.payme.PMCore.Network.Rest.Models.Responses.SlipResponse;
import ru.payme.PMCore.PMEngine;

public interface OnPayMeListener {
    void onLoginSuccess();
    void onLoginError(Exception ex);
    void onInitError(Exception ex);
    void onPurchaseError(Exception ex);
    void onPurchaseSuccess(PMEngine.PMStatus status, Object object, SlipResponse pmSlip);
    void onPaymentFailed(PMEngine.PMStatus status, Object object);
    void paymentStatusUpdated(PMEngine.PMStatus status, Object object);
    void errorOccured(int code, String message);
}
