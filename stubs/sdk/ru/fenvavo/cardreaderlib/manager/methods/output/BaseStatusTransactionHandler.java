// Stand-in for the card-reader library callback ru.fenvavo.cardreaderlib.manager.methods.output.BaseStatusTransactionHandler.
package ru.fenvavo.cardreaderlib.manager.methods.output;

public interface BaseStatusTransactionHandler {
    /** The reader could not carry out the operation. */
    void unsupportedMethod();
}
