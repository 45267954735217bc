// Stand-in for the D200 library class ru.fenvavo.util.d200lib.internal.impl.InternalD200CallbackReceiverImpl:
// frees the invoker for the next command and tells the app.
package ru.fenvavo.util.d200lib.internal.impl;

import ru.fenvavo.util.d200lib.ExternalD200CallbackReceiver;
import ru.fenvavo.util.d200lib.command.Invoker;
import ru.fenvavo.util.d200lib.internal.InternalD200CallbackReceiver;

public class InternalD200CallbackReceiverImpl implements InternalD200CallbackReceiver {
    private final Invoker invoker;
    private ExternalD200CallbackReceiver externalCallbackReceiver;

    public InternalD200CallbackReceiverImpl(Invoker invoker, ExternalD200CallbackReceiver externalCallbackReceiver) {
        this.invoker = invoker;
        this.externalCallbackReceiver = externalCallbackReceiver;
    }

    @Override
    public void setExternalCallbackReceiver(ExternalD200CallbackReceiver externalCallbackReceiver) {
        this.externalCallbackReceiver = externalCallbackReceiver;
    }

    @Override
    public void onCommandCompleted(String command, String answer, String receipt) {
        invoker.executionCompleted();
        if (externalCallbackReceiver != null) {
            externalCallbackReceiver.onCommandCompleted(answer, receipt);
        }
    }
}
