package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

/**
 * Help pages. During the setup wizard they get a next command that moves the wizard on.
 */
public class ContainerHelp extends ContainerFolder {
    // region constructors

    public ContainerHelp() {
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

    // endregion
}
