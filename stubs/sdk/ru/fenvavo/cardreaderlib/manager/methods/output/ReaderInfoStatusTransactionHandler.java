// Stand-in for the card-reader library callback ru.fenvavo.cardreaderlib.manager.methods.output.ReaderInfoStatusTransactionHandler.
package ru.fenvavo.cardreaderlib.manager.methods.output;

public interface ReaderInfoStatusTransactionHandler extends BaseStatusTransactionHandler {
}
