/*
 * Session folder filters. The FilterSections text and the FilterAllText label come from the
 * property store, while the list form is a separate field that callers set; nothing here keeps the
 * text and the list in step.
 */
package com.alsator.p865.valueObjects;

import java.util.List;

public class ContainerSessionFolder extends ContainerFolder {
    private List<String> _filterSections;

    public String getFilterAllText() {
        return this.readProperty("FilterAllText");
    }

    public String getFilterSectionsString() {
        return this.readProperty("FilterSections");
    }

    public List<String> getFilterSections() {
        return _filterSections;
    }

    public void setFilterSections( List<String> value) {
        _filterSections = value;
    }
}
