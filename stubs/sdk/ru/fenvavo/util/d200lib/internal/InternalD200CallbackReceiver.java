// Stand-in for the D200 library interface ru.fenvavo.util.d200lib.internal.InternalD200CallbackReceiver.
package ru.fenvavo.util.d200lib.internal;

import ru.fenvavo.util.d200lib.ExternalD200CallbackReceiver;

public interface InternalD200CallbackReceiver {
    void setExternalCallbackReceiver(ExternalD200CallbackReceiver externalCallbackReceiver);

    void onCommandCompleted(String command, String answer, String receipt);
}
