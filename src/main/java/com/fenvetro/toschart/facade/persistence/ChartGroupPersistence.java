/*
 * Plain mutable record for one saved chart group: an id string, an OldDrawingStorage of drawings
 * and a property map, each stored and returned as given with no checks or copies.
 */
package com.fenvetro.toschart.facade.persistence;

import com.fenvetro.toschart.drawings.OldDrawingStorage;

import java.util.Map;

public class ChartGroupPersistence {
    private String groupId;
    private OldDrawingStorage groupDrawings;
    /**
     * Has the same Map<String, Object> type that ChartProperties.getPropertiesCopy returns and
     * initFromMap accepts.
     */
    private Map<String, Object> properties;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public OldDrawingStorage getGroupDrawings() {
        return groupDrawings;
    }

    public void setGroupDrawings(OldDrawingStorage groupDrawings) {
        this.groupDrawings = groupDrawings;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
