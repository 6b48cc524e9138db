/*
 * Login and onboarding state on top of the user profile: credentials, the authenticating and
 * authenticated flags, a numeric state, and the login and code commands. Each value setter
 * notifies with its key alone, and only when the value changes; the command setters do not notify.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public class ContainerLogin extends ContainerProfile {
    // region constants

    public static final int StateUnknown = 0;
    /**
     * Values for setState. They are not consecutive, and StateStorage is lower than StateRegister.
     * This class only compares them for inequality, so any order between steps is left to the code
     * that reads getState.
     */
    public static final int StateRegister = 5;
    public static final int StateStorage = 2;
    public static final int StateLogin = 10;
    public static final int StateProjects = 20;
    public static final int StateSync = 30;
    public static final int StatePush = 40;
    public static final int StateBluetooth = 50;
    public static final int StateProfile = 60;
    public static final int StateCompleted = 70;

    public static final String PropertyLoginName = "loginName";
    public static final String PropertyLoginPassword = "loginPassword";
    public static final String PropertyIsAuthenticating = "isAuthenticating";
    public static final String PropertyIsAuthenticated = "isAuthenticated";
    public static final String PropertyState = "state";
    
    // endregion

    // region fields

    private ICommand _commandLogin;
    private ICommand _commandCode;
    /**
     * Starts at 0, which equals StateUnknown, so setState(StateUnknown) on a new instance sends
     * nothing.
     */
    private int _state;
    private String _loginName;
    private String _loginPassword;
    private boolean _isAuthenticating;
    private boolean _isAuthenticated;

    // endregion

    // region properties

    public ICommand getCommandLogin() {
        return _commandLogin;
    }
    public void setCommandLogin(ICommand value) {
        _commandLogin = value;
    }

    public ICommand getCommandCode() {
        return _commandCode;
    }
    public void setCommandCode(ICommand value) {
        _commandCode = value;
    }

    public int getState() {
        return _state;
    }
    public void setState(int value) {
        if (value != _state) {
            _state = value;
            this.notify(ContainerLogin.PropertyState);
        }
    }

    public String getLoginName() {
        return _loginName;
    }
    /**
     * Compares String references, not contents. A new String with the same text counts as a change
     * and notifies, while the same instance does not.
     */
    public void setLoginName(String value) {
        if (value != _loginName) {
            _loginName = value;
            this.notify(ContainerLogin.PropertyLoginName);
        }
    }

    public String getLoginPassword() {
        return _loginPassword;
    }
    /**
     * Uses the same reference comparison as setLoginName, applied to the password.
     */
    public void setLoginPassword(String value) {
        if (value != _loginPassword) {
            _loginPassword = value;
            this.notify(ContainerLogin.PropertyLoginPassword);
        }
    }

    public boolean getIsAuthenticating() {
        return _isAuthenticating;
    }
    /**
     * The flag notifies only on a real change, so repeated setIsAuthenticating(true) calls send a
     * single notification.
     */
    public void setIsAuthenticating( boolean value ) {
        if ( value != _isAuthenticating ) {
            _isAuthenticating = value;
            this.notify(ContainerLogin.PropertyIsAuthenticating);
        }
    }

    public boolean getIsAuthenticated() {
        return _isAuthenticated;
    }
    public void setIsAuthenticated( boolean value ) {
        if ( value != _isAuthenticated ) {
            _isAuthenticated = value;
            this.notify(ContainerLogin.PropertyIsAuthenticated);
        }
    }

    // endregion
}
