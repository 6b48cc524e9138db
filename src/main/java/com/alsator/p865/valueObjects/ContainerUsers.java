package com.alsator.p865.valueObjects;

/**
 * The project's users whose name contains the search term, as children.
 */
public class ContainerUsers extends ContainerFolder {
    // region constructors

    public ContainerUsers() {
    }

    // endregion

    // region properties

    private String _searchTerm;
    /**
     * Null lists every user.
     */
    public String getSearchTerm() {
        return _searchTerm;
    }
    public void setSearchTerm(String value) {
        _searchTerm = value;
    }

    // endregion
}
