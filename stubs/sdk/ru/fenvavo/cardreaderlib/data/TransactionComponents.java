// Stand-in for the card-reader library class ru.fenvavo.cardreaderlib.data.TransactionComponents
// (the data of one card operation; the vendor library is only partly in the tree).
package ru.fenvavo.cardreaderlib.data;

import ru.fenvavo.cardreaderlib.enums.TransactionType;

public class TransactionComponents {
    private String amount;
    private String currency;
    private String countryCode;
    private String currencyExponent;
    private String merchantId;
    private String rrn;
    private TransactionType transactionType;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getCurrencyExponent() { return currencyExponent; }
    public void setCurrencyExponent(String currencyExponent) { this.currencyExponent = currencyExponent; }
    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
    public String getRrn() { return rrn; }
    public void setRrn(String rrn) { this.rrn = rrn; }
    public TransactionType getTransactionType() { return transactionType; }
    public void setTransactionType(TransactionType transactionType) { this.transactionType = transactionType; }
}
