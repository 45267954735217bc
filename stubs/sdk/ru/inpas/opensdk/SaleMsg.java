// Stand-in for the INPAS OpenSDK class ru.inpas.opensdk.SaleMsg (sale request).
package ru.inpas.opensdk;

import android.os.Bundle;

public class SaleMsg {
    public static class Request extends BaseRequest {
        private long amount;
        private String currencyCode;

        public long getAmount() { return amount; }
        public void setAmount(long amount) { this.amount = amount; }
        public String getCurrencyCode() { return currencyCode; }
        public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }

        @Override
        public int getOperType() { return 101; }

        @Override
        void toBundle(Bundle bundle) {
            bundle.putLong("amount", amount);
            bundle.putString("currencyCode", currencyCode);
        }
    }
}
