package com.alsator.p865.commands;

/**
 * Told by a command when its canExecute answer may have changed.
 */
public interface ICommandListener {
    void commandCanExecuteChanged(ICommand command);
}
