// Stand-in for the D200 library class ru.fenvavo.util.d200lib.messaging.impl.MessageQueueImpl.
package ru.fenvavo.util.d200lib.messaging.impl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.fenvavo.util.d200lib.messaging.MessageQueue;
import ru.fenvavo.util.d200lib.messaging.QueueStateObserver;

public class MessageQueueImpl implements MessageQueue<String> {
    private final LinkedList<String> messages = new LinkedList<>();
    private final List<QueueStateObserver> observers = new ArrayList<>();

    @Override
    public synchronized void subscribeObserver(QueueStateObserver observer) {
        observers.add(observer);
    }

    @Override
    public void add(String message) {
        List<QueueStateObserver> toNotify;
        synchronized (this) {
            messages.add(message);
            toNotify = new ArrayList<>(observers);
        }
        for (QueueStateObserver observer : toNotify) {
            observer.onMessageAdded();
        }
    }

    @Override
    public synchronized String poll() {
        return messages.poll();
    }
}
