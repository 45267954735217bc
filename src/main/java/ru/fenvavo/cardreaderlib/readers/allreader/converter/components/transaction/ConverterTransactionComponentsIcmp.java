/*
 * Builds the ICMP library's TransactionInputData from a TransactionComponents. It copies amount,
 * currency and merchant id, maps the transaction type to an IcmpOperationType, and sets the
 * operation number from the rrn only when one is given.
 */
package ru.fenvavo.cardreaderlib.readers.allreader.converter.components.transaction;

import m4bank.ru.icmplibrary.dto.TransactionInputData;
import m4bank.ru.icmplibrary.operation.enums.transaction.IcmpOperationType;

import ru.fenvavo.cardreaderlib.data.TransactionComponents;
import ru.fenvavo.cardreaderlib.enums.TransactionType;

public class ConverterTransactionComponentsIcmp extends ConverterTransactionComponents<TransactionInputData> {

	@Override
	public TransactionInputData createTransactionComponents(TransactionComponents transactionComponents) {
		TransactionInputData transactionInputData = new TransactionInputData();
		String amount = transactionComponents.getAmount();
		String currency = transactionComponents.getCurrency();
		String rrn = transactionComponents.getRrn();

		TransactionType transactionType = transactionComponents.getTransactionType();
		IcmpOperationType icmpOperationType;
		// A null transaction type makes this switch throw NullPointerException before anything is
		// set.
		switch (transactionType) {
			case PAYMENT:
				icmpOperationType = IcmpOperationType.PAYMENT;
				break;
			// CANCEL is sent to ICMP as a REVERSAL operation, not as a separate cancel type.
			case CANCEL:
				icmpOperationType = IcmpOperationType.REVERSAL;
				break;
			case REVERSAL_OF_LAST:
				icmpOperationType = IcmpOperationType.REVERSAL_LAST;
				break;
			case REFUND:
				icmpOperationType = IcmpOperationType.REFUND;
				break;
			case RECONCILIATION:
				icmpOperationType = IcmpOperationType.RECONCILIATION;
				break;
			case ENTER_SERVICE_MENU:
				icmpOperationType = IcmpOperationType.ENTER_SERVICE_MENU;
				break;
			// Any type not listed above is sent as a reconciliation.
			default:
				icmpOperationType = IcmpOperationType.RECONCILIATION;
				break;
		}

		transactionInputData.setAmount(amount);
		transactionInputData.setCurrencyCode(currency);
		transactionInputData.setIcmpOperationType(icmpOperationType);

		// The operation number is set only for a non-null, non-empty rrn; if the setter throws,
		// the stack trace is printed and the object is still returned, just without an operation
		// number.
		if (rrn != null && !"".equals(rrn)) {
			try {
				transactionInputData.setOperationNumber(rrn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		transactionInputData.setMerchandId(transactionComponents.getMerchantId());
		return transactionInputData;
	}

}
