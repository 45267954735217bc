// Stand-in for the iBox payment SDK class ibox.pro.sdk.external.ReversePaymentContext (a refund request).
package ibox.pro.sdk.external;

import java.util.Map;

public class ReversePaymentContext {
    private String transactionID;
    private PaymentController.ReverseAction action;
    private Double returnAmount;
    private PaymentController.Currency currency;
    private Map<String, String> auxData;
    private String receiptPhone;
    private String receiptEmail;
    private String acquirerCode;

    public String getTransactionID() { return transactionID; }
    public void setTransactionID(String transactionID) { this.transactionID = transactionID; }
    public PaymentController.ReverseAction getAction() { return action; }
    public void setAction(PaymentController.ReverseAction action) { this.action = action; }
    public Double getReturnAmount() { return returnAmount; }
    public void setReturnAmount(Double returnAmount) { this.returnAmount = returnAmount; }
    public PaymentController.Currency getCurrency() { return currency; }
    public void setCurrency(PaymentController.Currency currency) { this.currency = currency; }
    public Map<String, String> getAuxData() { return auxData; }
    public void setAuxData(Map<String, String> auxData) { this.auxData = auxData; }
    public String getReceiptPhone() { return receiptPhone; }
    public void setReceiptPhone(String receiptPhone) { this.receiptPhone = receiptPhone; }
    public String getReceiptEmail() { return receiptEmail; }
    public void setReceiptEmail(String receiptEmail) { this.receiptEmail = receiptEmail; }
    public String getAcquirerCode() { return acquirerCode; }
    public void setAcquirerCode(String acquirerCode) { this.acquirerCode = acquirerCode; }
}
