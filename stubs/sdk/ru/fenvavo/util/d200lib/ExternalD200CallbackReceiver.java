// Stand-in for the D200 library callback ru.fenvavo.util.d200lib.ExternalD200CallbackReceiver (what the app hears).
package ru.fenvavo.util.d200lib;

public interface ExternalD200CallbackReceiver {
    void onConnected();

    void onConnectionProcessInterrupted();

    void onConnectionError(String message);

    void onDisconnected();

    /** A command answered; the text is the reader's answer, the receipt what it printed so far. */
    void onCommandCompleted(String answer, String receipt);
}
