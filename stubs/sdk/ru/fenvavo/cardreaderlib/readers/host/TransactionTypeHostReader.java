// Stand-in for the card-reader library enum ru.fenvavo.cardreaderlib.readers.host.TransactionTypeHostReader.
package ru.fenvavo.cardreaderlib.readers.host;

public enum TransactionTypeHostReader {
    PAYMENT, CANCEL, REFUND, RECONCILIATION, REVERSAL_OF_LAST, UNKNOWN
}
