// Stand-in for the ICMP library callback m4bank.ru.icmplibrary.internal.operation.InternalIcmpOperationCallbackReceiver.
package m4bank.ru.icmplibrary.internal.operation;

import m4bank.ru.icmplibrary.dto.TransactionResultData;

public interface InternalIcmpOperationCallbackReceiver {
    void onTransactionCompleted(TransactionResultData transactionResultData);

    void onTransactionDecline(TransactionResultData transactionResultData);

    void onTransactionError();
}
