// Stand-in for the INPAS OpenSDK class ru.inpas.opensdk.TransAPIFactory.
// The stand-in speaks to the bank app with plain intents: it starts the launch activity of the first
// installed INPAS bank app for result, the request fields as extras, and reads the answer from the
// result extras ("rspCode", "operType", "refNo", "authCode", "cardNo", "amount"). With no bank app
// installed, doTrans answers false.
package ru.inpas.opensdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class TransAPIFactory {
    /** Request code of the bank-app activity started by doTrans. */
    public static final int REQUEST_CODE = 0x1A50;

    private static final String[] BANK_APPS = {
            "ru.inpas.basefinancialapp", "ru.inpas.basefinancialapp.tptp", "ru.inpas.basefinancialapp.tieto",
            "ru.inpas.basefinancialapp.cft", "ru.inpas.basefinancialapp.ow", "ru.inpas.basefinancialapp.smartvista"
    };

    public static ITransAPI createTransAPI(final Activity activity) {
        return new ITransAPI() {
            @Override
            public boolean doTrans(BaseRequest request) {
                if (activity == null || request == null) return false;
                PackageManager pm = activity.getPackageManager();
                for (String pkg : BANK_APPS) {
                    Intent intent = pm.getLaunchIntentForPackage(pkg);
                    if (intent == null) continue;
                    Bundle extras = new Bundle();
                    request.toBundle(extras);
                    extras.putInt("operType", request.getOperType());
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, REQUEST_CODE);
                    return true;
                }
                return false;
            }

            @Override
            public Object onResult(int requestCode, int resultCode, Intent data) {
                TransResponse response = new TransResponse();
                if (data == null) {
                    // No answer from the bank app (cancelled or not started): an error code.
                    response.setRspCode(-1);
                    return response;
                }
                response.setRspCode(data.getIntExtra("rspCode", -1));
                response.setOperType(data.getIntExtra("operType", 0));
                response.setRefNo(data.getStringExtra("refNo"));
                response.setAuthCode(data.getStringExtra("authCode"));
                response.setCardNo(data.getStringExtra("cardNo"));
                response.setAmount(data.getStringExtra("amount"));
                return response;
            }
        };
    }
}
