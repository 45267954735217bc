// Stand-in for the ICMP library class m4bank.ru.icmplibrary.operation.builder.TransactionResultBuilder:
// takes the terminal's answer bytes and whether it asked for a signature.
package m4bank.ru.icmplibrary.operation.builder;

import java.util.Arrays;

import m4bank.ru.icmplibrary.dto.TransactionResultData;
import m4bank.ru.icmplibrary.service.PclServiceReceiptCallbacks;

public class TransactionResultBuilder {
    public TransactionResultData.Builder build(byte[] outBuffer, long[] outBufferSize, PclServiceReceiptCallbacks callbacks) {
        int size = (int) Math.max(0, Math.min(outBuffer.length, outBufferSize[0]));
        return new TransactionResultData.Builder()
                .answer(Arrays.copyOf(outBuffer, size))
                .signatureRequested(callbacks != null && callbacks.isSign());
    }
}
