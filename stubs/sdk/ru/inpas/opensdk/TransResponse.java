// Stand-in for the INPAS OpenSDK class ru.inpas.opensdk.TransResponse (the bank app's answer).
package ru.inpas.opensdk;

public class TransResponse {
    private int rspCode;
    private int operType;
    private String refNo;
    private String authCode;
    private String cardNo;
    private String amount;

    public int getRspCode() { return rspCode; }
    public void setRspCode(int rspCode) { this.rspCode = rspCode; }
    public int getOperType() { return operType; }
    public void setOperType(int operType) { this.operType = operType; }
    public String getRefNo() { return refNo; }
    public void setRefNo(String refNo) { this.refNo = refNo; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
}
