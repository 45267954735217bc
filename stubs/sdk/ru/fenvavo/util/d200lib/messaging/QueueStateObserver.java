// Stand-in for the D200 library interface ru.fenvavo.util.d200lib.messaging.QueueStateObserver.
package ru.fenvavo.util.d200lib.messaging;

public interface QueueStateObserver {
    void onMessageAdded();
}
