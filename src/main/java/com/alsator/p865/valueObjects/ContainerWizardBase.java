package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

/**
 * A step of the setup wizard, with a next and a skip command.
 */
public class ContainerWizardBase extends ContainerBase {
    // region constructors

    public ContainerWizardBase() {
    }

    // endregion

    // region properties

    private ICommand _commandNext;
    public ICommand getCommandNext() {
        return _commandNext;
    }
    public void setCommandNext(ICommand value) {
        _commandNext = value;
    }

    private ICommand _commandSkip;
    public ICommand getCommandSkip() {
        return _commandSkip;
    }
    public void setCommandSkip(ICommand value) {
        _commandSkip = value;
    }

    // endregion
}
