package com.alsator.p865.commands;

/**
 * A command that hands canExecute and execute to its relay listener, usually the handler that
 * created it. The object is the container the command belongs to.
 */
public class RelayCommand implements ICommand {
    // region fields

    private Object _object;
    private IRelayCommandListener _relayListener;
    private ICommandListener _listener;

    // endregion

    // region constructors

    public RelayCommand(Object object, IRelayCommandListener listener) {
        _object = object;
        _relayListener = listener;
    }

    // endregion

    // region properties

    public Object getObject() {
        return _object;
    }

    /**
     * Null once the command was disposed.
     */
    public IRelayCommandListener getRelayListener() {
        return _relayListener;
    }

    // endregion

    // region ICommand

    /**
     * False without a relay listener, so a disposed command can never run.
     */
    @Override
    public boolean canExecute(Object parameter) {
        if (_relayListener == null) {
            return false;
        }
        return _relayListener.relayCommandCanExecute(this, parameter);
    }

    @Override
    public void execute(Object parameter) {
        if (_relayListener == null) {
            return;
        }
        _relayListener.relayCommandExecute(this, parameter);
    }

    @Override
    public void setListener(ICommandListener listener) {
        _listener = listener;
    }

    @Override
    public void dispose() {
        _relayListener = null;
        _listener = null;
    }

    // endregion

    /**
     * Tells the listener, if there is one, that canExecute may answer differently now.
     */
    public void trigerCanExecuteChanged() {
        if (_listener != null) {
            _listener.commandCanExecuteChanged(this);
        }
    }
}
