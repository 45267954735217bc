// Stand-in for the card-reader library class ru.fenvavo.cardreaderlib.data.ReversalTransactionComponents
// (the data of a reversal: the same fields as any card operation, the RRN naming the one reversed).
package ru.fenvavo.cardreaderlib.data;

public class ReversalTransactionComponents extends TransactionComponents {
}
