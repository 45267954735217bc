// Stand-in for the D200 library interface ru.fenvavo.util.d200lib.command.Command.
package ru.fenvavo.util.d200lib.command;

public interface Command {
    void execute();
}
