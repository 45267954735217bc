// Stand-in for the D200 library class ru.fenvavo.util.d200lib.command.Invoker: runs one command at a time.
package ru.fenvavo.util.d200lib.command;

public class Invoker {
    private volatile boolean executing;

    public synchronized void execute(Command command) {
        executing = true;
        command.execute();
    }

    public boolean isExecuting() {
        return executing;
    }

    public void executionCompleted() {
        executing = false;
    }
}
