package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

/**
 * The home screen: a copy of the chosen language, at the bottom of the opened containers.
 */
public class ContainerContent extends ContainerLanguage {
    // region constructors

    public ContainerContent() {
    }

    // endregion

    // region properties

    private ICommand _commandSearch;
    public ICommand getCommandSearch() {
        return _commandSearch;
    }
    public void setCommandSearch(ICommand value) {
        _commandSearch = value;
    }

    // endregion
}
