/*
 * Maps the library's TransactionType to the host reader's type: five types map to their namesakes,
 * and any other, such as ENTER_SERVICE_MENU, becomes UNKNOWN.
 */
package ru.fenvavo.cardreaderlib.readers.host;

import ru.fenvavo.cardreaderlib.enums.TransactionType;

public class HostReaderTransactionTypeConverter {

	public TransactionTypeHostReader convert(TransactionType transactionType) {
		TransactionTypeHostReader transactionTypeHostReader;
		// A null transaction type throws NullPointerException here.
		switch (transactionType) {
			case PAYMENT:
				transactionTypeHostReader = TransactionTypeHostReader.PAYMENT;
				break;
			case CANCEL:
				transactionTypeHostReader = TransactionTypeHostReader.CANCEL;
				break;
			case REFUND:
				transactionTypeHostReader = TransactionTypeHostReader.REFUND;
				break;
			case RECONCILIATION:
				transactionTypeHostReader = TransactionTypeHostReader.RECONCILIATION;
				break;
			case REVERSAL_OF_LAST:
				transactionTypeHostReader = TransactionTypeHostReader.REVERSAL_OF_LAST;
				break;
			default:
				transactionTypeHostReader = TransactionTypeHostReader.UNKNOWN;
				break;
		}
		return transactionTypeHostReader;
	}
}
