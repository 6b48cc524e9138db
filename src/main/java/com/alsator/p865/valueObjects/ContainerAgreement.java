package com.alsator.p865.valueObjects;

/**
 * An agreement the user can accept. Its answer is kept in the user's metadata with the id read
 * from "MetadataId".
 */
public class ContainerAgreement extends ContainerBase {
    public static final String PropertyHasAgreed = "hasAgreed";

    // region constructors

    public ContainerAgreement() {
    }

    // endregion

    // region properties

    public String getMetadataIdString() {
        return this.readProperty("MetadataId");
    }

    /**
     * The parsed "MetadataId", held apart from the string. Null until it has been set.
     */
    private Integer _metadataId;
    public Integer getMetadataId() {
        return _metadataId;
    }
    public void setMetadataId(Integer value) {
        _metadataId = value;
    }

    private boolean _hasAgreed;
    public boolean getHasAgreed() {
        return _hasAgreed;
    }
    /**
     * Notifies PropertyHasAgreed only on a change.
     */
    public void setHasAgreed(boolean value) {
        if (value != _hasAgreed) {
            boolean valueOld = _hasAgreed;
            _hasAgreed = value;
            this.notify(ContainerAgreement.PropertyHasAgreed, valueOld, value);
        }
    }

    // endregion
}
