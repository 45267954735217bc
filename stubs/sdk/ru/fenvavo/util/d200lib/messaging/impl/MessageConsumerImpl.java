// Stand-in for the D200 library class ru.fenvavo.util.d200lib.messaging.impl.MessageConsumerImpl:
// writes each queued message to the link as STX, the message in Base64, ETX.
package ru.fenvavo.util.d200lib.messaging.impl;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import ru.fenvavo.util.d200lib.WorkingThread;
import ru.fenvavo.util.d200lib.enums.D200SpecialSymbol;
import ru.fenvavo.util.d200lib.messaging.MessageConsumer;
import ru.fenvavo.util.d200lib.messaging.MessageQueue;
import ru.fenvavo.util.d200lib.messaging.QueueStateObserver;

public class MessageConsumerImpl implements MessageConsumer<String>, QueueStateObserver {
    private MessageQueue<String> messageQueue;
    private WorkingThread workingThread;
    private String lastMessage;

    @Override
    public void setMessageQueue(MessageQueue<String> messageQueue) {
        this.messageQueue = messageQueue;
    }

    @Override
    public void setWorkingThread(WorkingThread workingThread) {
        this.workingThread = workingThread;
        onMessageAdded();
    }

    @Override
    public synchronized void onMessageAdded() {
        if (workingThread == null || messageQueue == null) return;
        String message;
        while ((message = messageQueue.poll()) != null) {
            send(message);
        }
    }

    @Override
    public synchronized void resendLast() {
        if (workingThread != null && lastMessage != null) {
            send(lastMessage);
        }
    }

    private void send(String message) {
        lastMessage = message;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(D200SpecialSymbol.STX.getCode());
        byte[] body = Base64.encode(message.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        frame.write(body, 0, body.length);
        frame.write(D200SpecialSymbol.ETX.getCode());
        workingThread.write(frame.toByteArray());
    }
}
