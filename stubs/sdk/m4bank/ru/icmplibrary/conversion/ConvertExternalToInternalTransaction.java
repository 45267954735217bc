// Stand-in for the ICMP library class m4bank.ru.icmplibrary.conversion.ConvertExternalToInternalTransaction:
// the operation data as the Ingenico service's TransactionIn.
package m4bank.ru.icmplibrary.conversion;

import com.ingenico.pclservice.TransactionIn;

import m4bank.ru.icmplibrary.dto.TransactionInputData;

public class ConvertExternalToInternalTransaction {
    public TransactionIn convert(TransactionInputData data) {
        TransactionIn transactionIn = new TransactionIn();
        transactionIn.setAmount(data.getAmount());
        transactionIn.setCurrencyCode(data.getCurrencyCode());
        transactionIn.setOperation(data.getIcmpOperationType() == null ? null : data.getIcmpOperationType().getCode());
        return transactionIn;
    }
}
