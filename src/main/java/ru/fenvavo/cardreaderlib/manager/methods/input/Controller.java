/*
 * Declares the operations a card reader controller offers: connecting and disconnecting, reading a
 * card for a transaction, reconciliation, reversals, reading reader information, entering a
 * service menu and choosing a reader by name. Every method returns void, so results arrive through
 * the handler objects passed in.
 */
package ru.fenvavo.cardreaderlib.manager.methods.input;

import ru.fenvavo.cardreaderlib.data.ReversalTransactionComponents;
import ru.fenvavo.cardreaderlib.data.TransactionComponents;
import ru.fenvavo.cardreaderlib.manager.methods.output.BaseStatusTransactionHandler;
import ru.fenvavo.cardreaderlib.manager.methods.output.CardReaderResponseExternalHandler;
import ru.fenvavo.cardreaderlib.manager.methods.output.ReaderInfoStatusTransactionHandler;

public interface Controller {

	void connect();

	void disconnect();

	void disconnectWithOutCallBacks();

	void readCard(
			TransactionComponents transactionComponents,
			CardReaderResponseExternalHandler externalHandler,
			BaseStatusTransactionHandler baseStatusHandler);

	void reconciliation(CardReaderResponseExternalHandler cardReaderResponseHandler);

	void revertLastOperation();

	/**
	 * Same as the no-argument overload, but results are delivered to the given handler.
	 */
	void revertLastOperation(CardReaderResponseExternalHandler cardReaderResponseHandler);

	void reversalOperation(CardReaderResponseExternalHandler cardReaderResponseHandler,
						   ReversalTransactionComponents reversalTransactionComponents);

	void getCardReaderInformation(ReaderInfoStatusTransactionHandler readerInfoStatusHandler);

	void enterServiceMenu(CardReaderResponseExternalHandler cardReaderResponseHandler);

	void selectedReader(String nameReader);
}
