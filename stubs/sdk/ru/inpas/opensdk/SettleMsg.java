// Stand-in for the INPAS OpenSDK class ru.inpas.opensdk.SettleMsg (settlement / close-of-day request).
package ru.inpas.opensdk;

import android.os.Bundle;

public class SettleMsg {
    public static class Request extends BaseRequest {
        @Override
        public int getOperType() { return 103; }

        @Override
        void toBundle(Bundle bundle) {
        }
    }
}
