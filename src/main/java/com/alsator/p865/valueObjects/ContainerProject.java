/*
 * Project description: server address, id, name, dates, two colour strings, location, feature
 * flags, local file locations and a collection of missing resources. Nearly all of these are plain
 * fields with no notification. The timestamp is the only value whose setter notifies, and the
 * missing-resources collection is created by the constructor and has no setter.
 */
package com.alsator.p865.valueObjects;

import java.io.File;
import java.util.Date;
import java.util.Objects;

public class ContainerProject extends ContainerBase {
    // region constants

    public static final String PropertyTimestamp = "timestamp";

    // endregion

    // region fields

    private String _serverUrl;
    /**
     * Boxed Integer, so an id that was never set is null rather than 0.
     */
    private Integer _projectId;
    private String _name;
    private Date _startsOn;
    private Date _endsOn;
    /**
     * Colours are kept as the text they were set with; nothing here parses them.
     */
    private String _color1;
    private String _color2;
    private String _location;
    private boolean _supportsGamification;
    private boolean _supportsQRCode;
    private Integer _timestamp;

    /**
     * File locations are stored as given; no setter checks that a file exists or derives one path
     * from another.
     */
    private File _directoryProject;
    private File _filePathPackage;
    private File _filePathSystemXML;
    private File _filePathProjectXML;
    private File _filePathDataXML;
    /**
     * Assigned only in the constructor and never replaced, so getMissingResources returns the same
     * non-null instance for the life of the object, and any change has to go through its contents.
     */
    private ObservableCollection<Object> _missingResources;

    // endregion

    // region properties

    public String getServerUrl() { return _serverUrl; }
    public void setServerUrl(String value) { _serverUrl = value; }

    public Integer getProjectId() {
        return _projectId;
    }
    public void setProjectId(Integer value) {
        _projectId = value;
    }

    public String getName() { return _name; }
    public void setName(String value) { _name = value; }

    public Date getStartsOn() { return _startsOn; }
    public void setStartsOn(Date value) { _startsOn = value; }

    public Date getEndsOn() { return _endsOn; }
    public void setEndsOn(Date value) { _endsOn = value; }

    public String getColor1() { return _color1; }
    public void setColor1(String value) { _color1 = value; }

    public String getColor2() { return _color2; }
    public void setColor2(String value) { _color2 = value; }

    public String getLocation() { return _location; }
    public void setLocation(String value) { _location = value; }

    public boolean getSupportsGamification() { return _supportsGamification; }
    public void setSupportsGamification( boolean value ) { _supportsGamification = value; }

    public boolean getSupportsQRCode() { return _supportsQRCode; }
    public void setSupportsQRCode( boolean value ) { _supportsQRCode = value; }

    public File getDirectoryProject() {
        return _directoryProject;
    }
    public void setDirectoryProject(File value) {
        _directoryProject = value;
    }

    public File getFilePathPackage() {
        return _filePathPackage;
    }
    public void setFilePathPackage(File value) {
        _filePathPackage = value;
    }

    public File getFilePathProjectXML() {
        return _filePathProjectXML;
    }
    public void setFilePathProjectXML(File value) {
        _filePathProjectXML = value;
    }

    public File getFilePathDataXML() {
        return _filePathDataXML;
    }
    public void setFilePathDataXML(File value) {
        _filePathDataXML = value;
    }

    public File getFilePathSystemXML() {
        return _filePathSystemXML;
    }
    public void setFilePathSystemXML( File value ) { _filePathSystemXML = value; }

    public ObservableCollection<Object> getMissingResources() {
        return _missingResources;
    }

    public Integer getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(Integer value) {
        // Objects.equals compares by value and handles null. Null to null, or 5 to another Integer
        // 5, sends nothing, while null to 5 or 5 to 6 notifies with the timestamp key. A plain !=
        // would compare Integer references and could report equal values as changed.
        if ( !Objects.equals(value, _timestamp) ) {
            _timestamp = value;
            this.notify(ContainerProject.PropertyTimestamp);
        }
    }

    // endregion

    // region constructors

    public ContainerProject() {
        // Creates the empty missing-resources collection before any caller can read it.
        _missingResources = new ObservableCollection<>();
    }

    // endregion
}
