// Stand-in for the D200 library class ru.fenvavo.util.d200lib.internal.impl.D200MessageHandlerImpl.
// Frames of a message are gathered as text; lines starting with "RECEIPT:" go to the receipt, the
// rest of a complete message is the answer of the command in progress. NAK sends the last message again.
package ru.fenvavo.util.d200lib.internal.impl;

import java.nio.charset.StandardCharsets;

import ru.fenvavo.util.d200lib.enums.D200SpecialSymbol;
import ru.fenvavo.util.d200lib.internal.D200MessageHandler;
import ru.fenvavo.util.d200lib.internal.ReceiptHolder;
import ru.fenvavo.util.d200lib.messaging.MessageConsumer;
import ru.fenvavo.util.d200lib.messaging.MessagePreparer;

public class D200MessageHandlerImpl implements D200MessageHandler {
    private final MessagePreparer messagePreparer;
    private final MessageConsumer<String> messageConsumer;
    private final CommandResponseRouter router;
    private final ReceiptHolder receiptHolder;
    private final StringBuilder message = new StringBuilder();

    public D200MessageHandlerImpl(MessagePreparer messagePreparer, MessageConsumer<String> messageConsumer,
                                  CommandResponseRouter router, ReceiptHolder receiptHolder) {
        this.messagePreparer = messagePreparer;
        this.messageConsumer = messageConsumer;
        this.router = router;
        this.receiptHolder = receiptHolder;
    }

    @Override
    public void handle(byte controlSymbol) {
        if (controlSymbol == D200SpecialSymbol.NAK.getCode()) {
            messageConsumer.resendLast();
        }
    }

    @Override
    public synchronized void handle(byte[] data, boolean lastFrameInMessage) {
        message.append(new String(data, StandardCharsets.UTF_8));
        if (!lastFrameInMessage) return;
        String text = message.toString();
        message.setLength(0);
        StringBuilder answer = new StringBuilder();
        for (String line : text.split("\n")) {
            if (line.startsWith("RECEIPT:")) {
                receiptHolder.append(line.substring("RECEIPT:".length()) + "\n");
            } else if (!line.isEmpty()) {
                if (answer.length() > 0) answer.append('\n');
                answer.append(line);
            }
        }
        if (answer.length() > 0) {
            router.route(answer.toString());
        }
    }
}
