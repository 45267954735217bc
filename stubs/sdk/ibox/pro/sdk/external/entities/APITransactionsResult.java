// Stand-in for the iBox payment SDK answer to PaymentController.getTransactionByRRN (a list of transactions).
package ibox.pro.sdk.external.entities;

import java.util.List;

public class APITransactionsResult extends APIResult {
    private final List<TransactionItem> transactions;

    public APITransactionsResult(boolean valid, String errorMessage, List<TransactionItem> transactions) {
        super(valid, errorMessage);
        this.transactions = transactions;
    }

    public List<TransactionItem> getTransactions() { return transactions; }
}
