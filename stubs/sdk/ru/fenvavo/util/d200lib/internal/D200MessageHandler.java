// Stand-in for the D200 library interface ru.fenvavo.util.d200lib.internal.D200MessageHandler (handles what the reader sends).
package ru.fenvavo.util.d200lib.internal;

public interface D200MessageHandler {
    /** A control symbol outside a frame (NAK: the last message must be sent again). */
    void handle(byte controlSymbol);

    void handle(byte[] data, boolean lastFrameInMessage);
}
