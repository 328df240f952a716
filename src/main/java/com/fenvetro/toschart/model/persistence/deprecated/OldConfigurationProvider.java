/*
 * Holds a saved configuration: the current style, chart, drawings, common settings, disabled
 * message types, group id, user studies and strategies, and string-keyed sets of studies, drawings
 * and styles. Each getter returns the stored object itself and each setter replaces the reference
 * without copying, so changes made through a returned object or a passed-in map show up here.
 * Every Internal accessor reads or writes the same field as its plain counterpart, so the two
 * names are interchangeable for the three set maps.
 */
package com.fenvetro.toschart.model.persistence.deprecated;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.OldDrawingStorage;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;
import com.fenvetro.toschart.model.CommonSettings;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.script.UserScripts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldConfigurationProvider {
    protected StyleSettings currentStyle = new StyleSettings();
    private OldChart currentChart = new OldChart();
    protected OldDrawingStorage currentDrawings = new OldDrawingStorage();
    protected CommonSettings currentCommon = new CommonSettings();
    protected List<BuiltinExplanationMessage.MessageType> disabledMessageTypes
            = new ArrayList<BuiltinExplanationMessage.MessageType>();
    private String groupId;
    private UserScripts userStudies = new UserScripts();
    private UserScripts userStrategies = new UserScripts();

    /**
     * String-keyed groups of indicators, each stored as a fixed-length array, so a group changes
     * size only by putting a new array.
     */
    private Map<String, Indicator[]> studySets = new HashMap<String, Indicator[]>();
    /**
     * Two levels of string keys: the outer key picks a map, and that inner map holds arrays of
     * drawings under its own keys.
     */
    private Map<String, Map<String, Drawing[]>> drawingSets = new HashMap<String, Map<String, Drawing[]>>();
    private Map<String, StyleSettings> styleSets = new HashMap<String, StyleSettings>();

    public OldConfigurationProvider() {
        // Overrides whatever painting type a fresh StyleSettings starts with by BAR, the same
        // default OldChartModel sets.
        currentStyle.getCommonStyleSettings().getChartMode().setChartPaintingType(ChartPaintingType.BAR);
    }

    public OldChart getCurrentChart() {
        return currentChart;
    }

    public void setCurrentChart(OldChart currentChart) {
        this.currentChart = currentChart;
    }

    public CommonSettings getCurrentCommon() {
        return currentCommon;
    }

    public void setCurrentCommon(CommonSettings currentCommon) {
        this.currentCommon = currentCommon;
    }

    public OldDrawingStorage getCurrentDrawings() {
        return currentDrawings;
    }

    public void setCurrentDrawings(OldDrawingStorage currentDrawings) {
        this.currentDrawings = currentDrawings;
    }

    public StyleSettings getCurrentStyle() {
        return currentStyle;
    }

    public void setCurrentStyle(StyleSettings currentStyle) {
        this.currentStyle = currentStyle;
    }

    public List<BuiltinExplanationMessage.MessageType> getDisabledMessageTypes() {
        return disabledMessageTypes;
    }

    public void setDisabledMessageTypes(List<BuiltinExplanationMessage.MessageType> disabledMessageTypes) {
        this.disabledMessageTypes = disabledMessageTypes;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public UserScripts getUserStrategies() {
        return userStrategies;
    }

    public void setUserStrategies(UserScripts userStrategies) {
        this.userStrategies = userStrategies;
    }

    public UserScripts getUserStudies() {
        return userStudies;
    }

    public void setUserStudies(UserScripts userStudies) {
        this.userStudies = userStudies;
    }

    public Map<String, Map<String, Drawing[]>> getDrawingSets() {
        return drawingSets;
    }

    public void setDrawingSets(Map<String, Map<String, Drawing[]>> drawingSets) {
        this.drawingSets = drawingSets;
    }

    public Map<String, Indicator[]> getStudySets() {
        return studySets;
    }

    public void setStudySets(Map<String, Indicator[]> studySets) {
        this.studySets = studySets;
    }

    public Map<String, StyleSettings> getStyleSets() {
        return styleSets;
    }

    public void setStyleSets(Map<String, StyleSettings> styleSets) {
        this.styleSets = styleSets;
    }

    /**
     * Writes the same field as setStudySets, so getStudySets and getInternalStudySets both return
     * this map afterwards.
     */
    public void setInternalStudySets(Map<String, Indicator[]> studySets) {
        this.studySets = studySets;
    }

    /**
     * Writes the same field as setDrawingSets; either getter then returns this map.
     */
    public void setInternalDrawingSets(Map<String, Map<String, Drawing[]>> drawingSets) {
        this.drawingSets = drawingSets;
    }

    /**
     * Writes the same field as setStyleSets; either getter then returns this map.
     */
    public void setInternalStyleSets(Map<String, StyleSettings> styleSets) {
        this.styleSets = styleSets;
    }

    /**
     * Same map as getStudySets; no separate internal copy exists, and the same holds for the two
     * getters below.
     */
    public Map<String, Indicator[]> getInternalStudySets() {
        return studySets;
    }

    public Map<String, Map<String, Drawing[]>> getInternalDrawingSets() {
        return drawingSets;
    }

    public Map<String, StyleSettings> getInternalStyleSets() {
        return styleSets;
    }
}
