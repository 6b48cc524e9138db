/*
 * Agenda session on top of ContainerFolder, holding agenda add and remove commands, a speaker
 * list, typed start and end dates, and raw text read from the property store. The typed dates and
 * the text getters are independent: setStartsOn does not touch the StartsOn entry, and
 * getStartsOnString does not read _startsOn. The Date fields therefore hold only what a caller
 * sets.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.util.ArrayList;
import java.util.Date;

public class ContainerSession extends ContainerFolder {
    // region constants

    public static final String PropertyUserId = "UserId";
    public static final String PropertyStartsOn = "StartsOn";
    public static final String PropertyEndsOn = "EndsOn";

    // endregion

    // region fields

    private ICommand _commandAgendaAdd;
    private ICommand _commandAgendaRemove;
    private ArrayList<ContainerSpeaker> _speakers;
    private Date _startsOn;
    private Date _endsOn;

    // endregion

    // region properties

    public ICommand getCommandAgendaAdd() {
        return this._commandAgendaAdd;
    }
    public void setCommandAgendaAdd(ICommand value) {
        this._commandAgendaAdd = value;
    }

    public ICommand getCommandAgendaRemove() {
        return this._commandAgendaRemove;
    }

    public void setCommandAgendaRemove(ICommand value) {
        this._commandAgendaRemove = value;
    }

    public ArrayList<ContainerSpeaker> getSpeakers() {
        return this._speakers;
    }
    /**
     * Stores the list reference as given, without notifying.
     */
    public void setSpeakers(ArrayList<ContainerSpeaker> value) {
        this._speakers = value;
    }

    public Date getStartsOn() {
        return this._startsOn;
    }
    public void setStartsOn(Date value) {
        this._startsOn = value;
    }

    public Date getEndsOn() {
        return this._endsOn;
    }
    public void setEndsOn(Date value) {
        this._endsOn = value;
    }

    public String getSpeakerIdentifiersString() {
        return this.readProperty(ContainerSession.PropertyUserId);
    }

    public String getStartsOnString() {
        return this.readProperty(ContainerSession.PropertyStartsOn);
    }

    public String getEndsOnString() {
        return this.readProperty(ContainerSession.PropertyEndsOn);
    }

    /**
     * True only for the exact text "1"; any other value or a missing entry gives false.
     */
    public boolean getIsAgendaEnabled() {
        return "1".equals(this.readProperty("IsMyAgendaEnabled"));
    }

    public String getSection() {
        return this.readProperty("Section");
    }

    // endregion
}
