package com.alsator.p865.valueObjects;

/**
 * A search over the content: the term and, as children, what it found.
 */
public class ContainerSearch extends ContainerFolder {
    public static final String PropertyTerm = "term";

    // region constructors

    public ContainerSearch() {
    }

    // endregion

    // region properties

    private String _term;
    public String getTerm() {
        return _term;
    }
    /**
     * Notifies PropertyTerm when the value differs by reference.
     */
    public void setTerm(String value) {
        if (value != _term) {
            _term = value;
            this.notify(ContainerSearch.PropertyTerm);
        }
    }

    // endregion
}
