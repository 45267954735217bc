// Stand-in for the D200 library class ru.fenvavo.util.d200lib.dto.TransactionInputData (input of a card operation).
package ru.fenvavo.util.d200lib.dto;

public class TransactionInputData {
    private String operation;
    private String amount;
    private String currencyCode;

    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
}
