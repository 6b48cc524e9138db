package com.alsator.p865.commands;

/**
 * Answers for a RelayCommand: whether it can run and what it does.
 */
public interface IRelayCommandListener {
    boolean relayCommandCanExecute(RelayCommand command, Object parameter);

    void relayCommandExecute(RelayCommand command, Object parameter);
}
