// Stand-in for the card-reader library enum ru.fenvavo.cardreaderlib.enums.TransactionType.
package ru.fenvavo.cardreaderlib.enums;

public enum TransactionType {
    PAYMENT, REFUND, CANCEL, REVERSAL_OF_LAST, RECONCILIATION, ENTER_SERVICE_MENU
}
