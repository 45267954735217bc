// Stand-in for the D200 library interface ru.fenvavo.util.d200lib.messaging.MessageQueue.
package ru.fenvavo.util.d200lib.messaging;

public interface MessageQueue<T> {
    void subscribeObserver(QueueStateObserver observer);

    void add(T message);

    T poll();
}
