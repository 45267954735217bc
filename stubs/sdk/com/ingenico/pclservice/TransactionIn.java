// Stand-in for the Ingenico PCL class com.ingenico.pclservice.TransactionIn (transaction request).
package com.ingenico.pclservice;

public class TransactionIn {
    private String amount;
    private String currencyCode;
    private String operation;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
}
