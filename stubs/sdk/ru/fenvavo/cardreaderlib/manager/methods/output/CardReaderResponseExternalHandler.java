// Stand-in for the card-reader library callback ru.fenvavo.cardreaderlib.manager.methods.output.CardReaderResponseExternalHandler.
package ru.fenvavo.cardreaderlib.manager.methods.output;

import ru.fenvavo.cardreaderlib.readers.host.TransactionCompletionData;

public interface CardReaderResponseExternalHandler extends BaseStatusTransactionHandler {
    void onTransactionWithHostCompleted(TransactionCompletionData transactionCompletionData);
}
