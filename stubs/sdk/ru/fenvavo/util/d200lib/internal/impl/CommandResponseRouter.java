// Stand-in for the D200 library class ru.fenvavo.util.d200lib.internal.impl.CommandResponseRouter:
// hands the answer of the command in progress, with the receipt collected meanwhile, to the callback receiver.
package ru.fenvavo.util.d200lib.internal.impl;

import ru.fenvavo.util.d200lib.internal.InternalD200CallbackReceiver;
import ru.fenvavo.util.d200lib.internal.ReceiptHolder;

public class CommandResponseRouter {
    private final InternalD200CallbackReceiver callbackReceiver;
    private final ReceiptHolder receiptHolder;
    private volatile String expectedCommand;

    public CommandResponseRouter(InternalD200CallbackReceiver callbackReceiver, ReceiptHolder receiptHolder) {
        this.callbackReceiver = callbackReceiver;
        this.receiptHolder = receiptHolder;
    }

    public void expect(String command) {
        expectedCommand = command;
    }

    public void route(String answer) {
        String command = expectedCommand;
        expectedCommand = null;
        callbackReceiver.onCommandCompleted(command, answer, receiptHolder.take());
    }
}
