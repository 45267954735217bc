// Stand-in for the Tap-on-Phone (Toph) SDK class com.technomos.toph.kassa_lib.TophClient (vendor SDK, not served).
// Every operation is carried out by the Tap-on-Phone application, which is not part of this build, so
// each call answers APPLICATION_NOT_FOUND through the callback's onError.
package com.technomos.toph.kassa_lib;

import android.app.Activity;
import android.content.Intent;

import com.technomos.toph.kassa_api.entity.SharedEntities;

import java.math.BigDecimal;

public class TophClient {
    private final Activity activity;

    public TophClient(Activity activity) {
        this.activity = activity;
    }

    public void newPayment(BigDecimal amount, int currency, TophCallback<SharedEntities.Transaction> callback) {
        callback.onError(SharedEntities.ResultCode.APPLICATION_NOT_FOUND);
    }

    public void cancelPayment(BigDecimal amount, String uuid, TophCallback<SharedEntities.ResultCode> callback) {
        callback.onError(SharedEntities.ResultCode.APPLICATION_NOT_FOUND);
    }

    public void cutOff(TophCallback<SharedEntities.ResultCode> callback) {
        callback.onError(SharedEntities.ResultCode.APPLICATION_NOT_FOUND);
    }

    /** No request of this client is ever waiting for an activity result: false (not ours). */
    public boolean processActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
