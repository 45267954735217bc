// Stand-in for the INPAS OpenSDK class ru.inpas.opensdk.RefundMsg (refund request).
package ru.inpas.opensdk;

import android.os.Bundle;

public class RefundMsg {
    public static class Request extends BaseRequest {
        private long amount;
        private long orgAmount;
        private String currency;
        private String orgRefNo;
        private String authCode;

        public long getAmount() { return amount; }
        public void setAmount(long amount) { this.amount = amount; }
        public long getOrgAmount() { return orgAmount; }
        public void setOrgAmount(long orgAmount) { this.orgAmount = orgAmount; }
        public String getCurrency() { return currency; }
        public void setCurrency(String currency) { this.currency = currency; }
        public String getOrgRefNo() { return orgRefNo; }
        public void setOrgRefNo(String orgRefNo) { this.orgRefNo = orgRefNo; }
        public String getAuthCode() { return authCode; }
        public void setAuthCode(String authCode) { this.authCode = authCode; }

        @Override
        public int getOperType() { return 102; }

        @Override
        void toBundle(Bundle bundle) {
            bundle.putLong("amount", amount);
            bundle.putLong("orgAmount", orgAmount);
            bundle.putString("currency", currency);
            bundle.putString("orgRefNo", orgRefNo);
            bundle.putString("authCode", authCode);
        }
    }
}
