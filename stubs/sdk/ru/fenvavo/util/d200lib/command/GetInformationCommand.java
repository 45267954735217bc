// Stand-in for the D200 library class ru.fenvavo.util.d200lib.command.GetInformationCommand (asks the reader who it is).
package ru.fenvavo.util.d200lib.command;

import ru.fenvavo.util.d200lib.internal.impl.CommandResponseRouter;
import ru.fenvavo.util.d200lib.messaging.MessagePreparer;

public class GetInformationCommand implements Command {
    private final MessagePreparer messagePreparer;
    private final CommandResponseRouter router;

    public GetInformationCommand(MessagePreparer messagePreparer, CommandResponseRouter router) {
        this.messagePreparer = messagePreparer;
        this.router = router;
    }

    @Override
    public void execute() {
        router.expect("INFO");
        messagePreparer.prepare("INFO");
    }
}
