// Stand-in for the card-reader library class ru.fenvavo.cardreaderlib.manager.CardReader (vendor library,
// only partly in the tree). No card reader (PAX D200 / Ingenico) can be reached from here: connecting
// reports onReaderError, and every card operation answers unsupportedMethod() on its handler.
package ru.fenvavo.cardreaderlib.manager;

import android.content.Context;

import ru.fenvavo.cardreaderlib.data.ReversalTransactionComponents;
import ru.fenvavo.cardreaderlib.data.TransactionComponents;
import ru.fenvavo.cardreaderlib.manager.methods.input.Controller;
import ru.fenvavo.cardreaderlib.manager.methods.output.BaseStatusTransactionHandler;
import ru.fenvavo.cardreaderlib.manager.methods.output.CardReaderConnectionHandler;
import ru.fenvavo.cardreaderlib.manager.methods.output.CardReaderResponseExternalHandler;
import ru.fenvavo.cardreaderlib.manager.methods.output.ReaderInfoStatusTransactionHandler;

public class CardReader implements Controller {
    private final Context context;
    private final CardReaderConnectionHandler connectionHandler;
    private String selectedReader;

    public CardReader(Context context, CardReaderConnectionHandler connectionHandler) {
        this.context = context;
        this.connectionHandler = connectionHandler;
    }

    public boolean isConnected() {
        return false;
    }

    public String getSelectedReader() {
        return selectedReader;
    }

    @Override
    public void connect() {
        connectionHandler.onReaderError();
    }

    @Override
    public void disconnect() {
        connectionHandler.onReaderDisconnected();
    }

    @Override
    public void disconnectWithOutCallBacks() {
        connectionHandler.onReaderDisconnectedWithOutCallbacks();
    }

    @Override
    public void readCard(TransactionComponents transactionComponents, CardReaderResponseExternalHandler externalHandler,
                         BaseStatusTransactionHandler baseStatusHandler) {
        baseStatusHandler.unsupportedMethod();
    }

    @Override
    public void reconciliation(CardReaderResponseExternalHandler cardReaderResponseHandler) {
        cardReaderResponseHandler.unsupportedMethod();
    }

    @Override
    public void revertLastOperation() {
    }

    @Override
    public void revertLastOperation(CardReaderResponseExternalHandler cardReaderResponseHandler) {
        cardReaderResponseHandler.unsupportedMethod();
    }

    @Override
    public void reversalOperation(CardReaderResponseExternalHandler cardReaderResponseHandler,
                                  ReversalTransactionComponents reversalTransactionComponents) {
        cardReaderResponseHandler.unsupportedMethod();
    }

    @Override
    public void getCardReaderInformation(ReaderInfoStatusTransactionHandler readerInfoStatusHandler) {
        readerInfoStatusHandler.unsupportedMethod();
    }

    @Override
    public void enterServiceMenu(CardReaderResponseExternalHandler cardReaderResponseHandler) {
        cardReaderResponseHandler.unsupportedMethod();
    }

    /** The named reader is tried; it does not answer. */
    @Override
    public void selectedReader(String nameReader) {
        selectedReader = nameReader;
        connectionHandler.onReaderError();
    }
}
