package com.alsator.p865.commands;

/**
 * An action a view can run with a parameter. canExecute tells whether execute may run now; the
 * listener is told when that answer may have changed.
 */
public interface ICommand {
    boolean canExecute(Object parameter);

    void execute(Object parameter);

    /**
     * Keeps a single listener; null removes it.
     */
    void setListener(ICommandListener listener);

    /**
     * Detaches the command from its owner and its listener. A disposed command no longer executes.
     */
    void dispose();
}
