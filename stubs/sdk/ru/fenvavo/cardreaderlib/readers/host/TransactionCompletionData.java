// Stand-in for the card-reader library class ru.fenvavo.cardreaderlib.readers.host.TransactionCompletionData
// (result of an operation completed with the bank host).
package ru.fenvavo.cardreaderlib.readers.host;

public class TransactionCompletionData {
    private final String receipt;
    private final String maskedCardNumber;
    private final String rrn;
    private final String transactionNumber;

    public TransactionCompletionData(String receipt, String maskedCardNumber, String rrn, String transactionNumber) {
        this.receipt = receipt;
        this.maskedCardNumber = maskedCardNumber;
        this.rrn = rrn;
        this.transactionNumber = transactionNumber;
    }

    public String getReceipt() { return receipt; }
    public String getMaskedCardNumber() { return maskedCardNumber; }
    public String getRrn() { return rrn; }
    public String getTransactionNumber() { return transactionNumber; }
}
