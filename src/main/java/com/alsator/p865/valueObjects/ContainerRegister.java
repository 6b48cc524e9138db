/*
 * Registration screen state holding a guest command and a login name, both plain fields.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public class ContainerRegister extends ContainerBase {
    // region fields

    private ICommand _commandGuest;
    private String _loginName;

    // endregion

    // region properties

    public ICommand getCommandGuest() {
        return this._commandGuest;
    }

    public void setCommandGuest(ICommand value) {
        this._commandGuest = value;
    }

    public String getLoginName() {
        return this._loginName;
    }

    /**
     * Stores the name without comparing or notifying, unlike ContainerLogin.setLoginName.
     */
    public void setLoginName(String value) {
        this._loginName = value;
    }

    // endregion

    // region constructors

    public ContainerRegister() {
    }

    // endregion
}
