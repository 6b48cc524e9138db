package com.alsator.p865.valueObjects;

import com.alsator.p865.model.Model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import ftcore.valueObjects.FTResponseBase;

/**
 * Base of every request queued in the Model. The non-transient fields are sent to the server as
 * JSON (their names are the JSON names); the user and project are those of the Model when the
 * request is made. Context, response and listeners stay on the device.
 */
public class RequestBase {
    // region constants

    public static final String PropertyResponse = "response";

    // endregion

    // region fields

    private Integer userId;
    private String userIdentifier;
    private Integer projectId;

    private transient Object context;
    private transient FTResponseBase response;
    private transient PropertyChangeSupport propertyChangeSupport;

    // endregion

    // region constructors

    public RequestBase() {
        propertyChangeSupport = new PropertyChangeSupport(this);

        Model model = Model.getInstance();
        userId = model.getUser().getUserId();
        userIdentifier = model.getUser().getIdentifier();
        projectId = model.getProject().getProjectId();
    }

    // endregion

    // region properties

    public Integer getUserId() {
        return userId;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public Object getContext() {
        return context;
    }
    public void setContext(Object value) {
        context = value;
    }

    public FTResponseBase getResponse() {
        return response;
    }
    /**
     * Fires PropertyResponse, with the old and new response, whenever the response changes.
     */
    public void setResponse(FTResponseBase value) {
        FTResponseBase oldValue = response;
        response = value;
        propertyChangeSupport.firePropertyChange(PropertyResponse, oldValue, value);
    }

    /**
     * The class the server's answer is read into. Requests answered by a status only keep this
     * one.
     */
    public Class<? extends FTResponseBase> getResponseClass() {
        return FTResponseBase.class;
    }

    // endregion

    // region listeners

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public boolean isListener(PropertyChangeListener listener) {
        for (PropertyChangeListener item : propertyChangeSupport.getPropertyChangeListeners()) {
            if (item == listener) {
                return true;
            }
        }
        return false;
    }

    // endregion
}
