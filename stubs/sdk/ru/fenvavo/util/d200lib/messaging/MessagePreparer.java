// Stand-in for the D200 library class ru.fenvavo.util.d200lib.messaging.MessagePreparer (puts a message in the send queue).
package ru.fenvavo.util.d200lib.messaging;

public class MessagePreparer {
    private final MessageQueue<String> messageQueue;

    public MessagePreparer(MessageQueue<String> messageQueue) {
        this.messageQueue = messageQueue;
    }

    public void prepare(String message) {
        messageQueue.add(message);
    }
}
