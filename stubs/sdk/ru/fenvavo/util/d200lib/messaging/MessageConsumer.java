// Stand-in for the D200 library interface ru.fenvavo.util.d200lib.messaging.MessageConsumer (writes queued messages to the link).
package ru.fenvavo.util.d200lib.messaging;

import ru.fenvavo.util.d200lib.WorkingThread;

public interface MessageConsumer<T> {
    void setMessageQueue(MessageQueue<T> messageQueue);

    void setWorkingThread(WorkingThread workingThread);

    void resendLast();
}
