// Stand-in for the D200 library class ru.fenvavo.util.d200lib.command.StartTransactionCommand (starts a card operation).
package ru.fenvavo.util.d200lib.command;

import ru.fenvavo.util.d200lib.dto.TransactionInputData;
import ru.fenvavo.util.d200lib.internal.impl.CommandResponseRouter;
import ru.fenvavo.util.d200lib.messaging.MessagePreparer;

public class StartTransactionCommand implements Command {
    private final TransactionInputData inputData;
    private final MessagePreparer messagePreparer;
    private final CommandResponseRouter router;

    public StartTransactionCommand(TransactionInputData inputData, MessagePreparer messagePreparer, CommandResponseRouter router) {
        this.inputData = inputData;
        this.messagePreparer = messagePreparer;
        this.router = router;
    }

    @Override
    public void execute() {
        router.expect("TRANSACTION");
        messagePreparer.prepare("TRANSACTION;" + inputData.getOperation() + ";" + inputData.getAmount() + ";" + inputData.getCurrencyCode());
    }
}
