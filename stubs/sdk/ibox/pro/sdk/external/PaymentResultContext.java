// Stand-in for the iBox payment SDK class ibox.pro.sdk.external.PaymentResultContext (result of a finished payment).
package ibox.pro.sdk.external;

import java.util.Map;

import ibox.pro.sdk.external.entities.TransactionItem;

public class PaymentResultContext {
    private final TransactionItem transactionItem;
    private final Map<String, String> emvData;
    private final boolean requiresSignature;

    public PaymentResultContext(TransactionItem transactionItem, Map<String, String> emvData, boolean requiresSignature) {
        this.transactionItem = transactionItem;
        this.emvData = emvData;
        this.requiresSignature = requiresSignature;
    }

    public TransactionItem getTransactionItem() { return transactionItem; }
    public Map<String, String> getEmvData() { return emvData; }
    public boolean isRequiresSignature() { return requiresSignature; }
}
