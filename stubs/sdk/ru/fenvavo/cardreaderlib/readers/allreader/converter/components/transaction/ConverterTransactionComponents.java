// Stand-in for the card-reader library base class
// ru.fenvavo.cardreaderlib.readers.allreader.converter.components.transaction.ConverterTransactionComponents.
package ru.fenvavo.cardreaderlib.readers.allreader.converter.components.transaction;

import ru.fenvavo.cardreaderlib.data.TransactionComponents;

public abstract class ConverterTransactionComponents<T> {
    /** Turns the library's operation data into the input of one reader's own library. */
    public abstract T createTransactionComponents(TransactionComponents transactionComponents);
}
