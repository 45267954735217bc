package m4bank.ru.icmplibrary.operation.strategy;

import com.ingenico.pclservice.TransactionIn;
import com.ingenico.pclservice.TransactionOut;

import m4bank.ru.icmplibrary.conversion.ConvertExternalToInternalTransaction;
import m4bank.ru.icmplibrary.dto.TransactionResultData;
import m4bank.ru.icmplibrary.operation.builder.TransactionResultBuilder;
import m4bank.ru.icmplibrary.operation.messages.transaction.MessageBuilder;

/**
 * Sends one transaction request to the terminal and reports the outcome through the callback
 * receiver.
 */
public class DoTransactionExTask extends CommandTask {
    private TransactionOut transOut = new TransactionOut();

    /**
     * The reply is limited to 5000 bytes. outBufferSize is a one-element array set to that
     * capacity before the call.
     */
    private byte[] outBuffer = new byte[5000];
    private long[] outBufferSize = new long[1];

    public DoTransactionExTask() {
        outBufferSize[0] = outBuffer.length;
    }

    @Override
    protected boolean handle() {
        boolean result = false;
        if (pclService != null) {

            // transactionIn and data are both built from the same transactionInputData. The
            // operation type inside it chooses which request is built.
            pclService.enableDebugLog(false);
            TransactionIn transactionIn = new ConvertExternalToInternalTransaction().convert(transactionInputData);
            byte[] data = new MessageBuilder(transactionInputData).getMessageData(transactionInputData.getIcmpOperationType());
            try {
                result = pclService.doTransactionEx(transactionIn, transOut, 0, data, data.length, outBuffer, outBufferSize);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // false means the call itself failed, giving an error. true means the terminal answered,
        // and its C3 error code then decides completed versus declined.
        if (result) {
            TransactionResultBuilder transactionResultBuilder = new TransactionResultBuilder();
            // The receipt comes from the callbacks object. It holds whatever raw text the terminal
            // last printed during this transaction.
            TransactionResultData.Builder builder = transactionResultBuilder.build(outBuffer, outBufferSize, pclServiceReceiptCallbacks);
            builder.receipt(pclServiceReceiptCallbacks.getReceipt());
            TransactionResultData transactionResultData = builder.build();
            if (transOut != null && transOut.getC3Error().equals(TransactionOut.ErrorCode.SUCCESS.toString())) {
                internalIcmpOperationCallbackReceiver.onTransactionCompleted(transactionResultData);
            } else {
                internalIcmpOperationCallbackReceiver.onTransactionDecline(transactionResultData);
            }
        } else {
            internalIcmpOperationCallbackReceiver.onTransactionError();
        }

    }
}
