/*
 * Picks the command task for a command type. GET_INFO gives a fresh GetTerminalInfoTask,
 * TRANSACTION gives a fresh DoTransactionExTask, and any other type, or null, gives null. Each
 * created task gets the receiver passed at construction, so all tasks report to the same receiver.
 */
package m4bank.ru.icmplibrary.operation.strategy;

import m4bank.ru.icmplibrary.internal.operation.InternalIcmpOperationCallbackReceiver;
import m4bank.ru.icmplibrary.operation.enums.CommandType;

public class CommandTaskFactoryMethod {
    private InternalIcmpOperationCallbackReceiver internalIcmpOperationCallbackReceiver;

    public CommandTaskFactoryMethod(InternalIcmpOperationCallbackReceiver internalIcmpOperationCallbackReceiver) {
        this.internalIcmpOperationCallbackReceiver = internalIcmpOperationCallbackReceiver;
    }

    public CommandTask getStrategy(CommandType type) {
        CommandTask commandTask = null;

        if (type == CommandType.GET_INFO) {
            commandTask = new GetTerminalInfoTask();

        } else if (type == CommandType.TRANSACTION) {
            commandTask = new DoTransactionExTask();
        }

        if (commandTask != null) {
            commandTask.setInternalIcmpOperationCallbackReceiver(internalIcmpOperationCallbackReceiver);
        }
        return commandTask;
    }
}
