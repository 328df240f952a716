/*
 * Plain mutable holder for saved chart state: a list of per-group records, a map of general
 * properties and one string field, each stored and returned as given, with no checks or copies.
 */
package com.fenvetro.toschart.facade.persistence;

import java.util.List;
import java.util.Map;

public class ChartGroupManagerPersistence {
    /**
     * Every field stays null until its setter runs.
     */
    private List<ChartGroupPersistence> groups;
    private Map<String, Object> generalProperties;
    private String encodedMyToolsModel;

    public List<ChartGroupPersistence> getGroups() {
        return groups;
    }

    public void setGroups(List<ChartGroupPersistence> groups) {
        this.groups = groups;
    }

    public Map<String, Object> getGeneralProperties() {
        return generalProperties;
    }

    public void setGeneralProperties(Map<String, Object> generalProperties) {
        this.generalProperties = generalProperties;
    }

    public String getEncodedMyToolsModel() {
        return encodedMyToolsModel;
    }

    public void setEncodedMyToolsModel(String encodedMyToolsModel) {
        this.encodedMyToolsModel = encodedMyToolsModel;
    }
}
