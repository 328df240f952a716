/*
 * Supplies style-set and study-set configuration with nothing behind it. List getters return empty
 * arrays or lists, set lookups return null, XML getters return an empty string, and setters drop
 * their arguments, so nothing stored is ever read back.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.core.chartsets.StyleSet;
import com.fenvetro.toschart.facade.SetConfigurationProvider;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class StubSetConfigurationProvider implements SetConfigurationProvider {
    /**
     * A zero-length array has no elements that can be changed, so both array getters return this
     * one shared instance.
     */
    private static final String[] EMPTY_STRINGS = new String[0];

    @Override public String[] getStyleSettingList() {
        return EMPTY_STRINGS;
    }

    @Override public List<String> getPublicStyleSetNames() {
        return Collections.emptyList();
    }

    @Override public StyleSet getStyleSet(String setName) {
        // Returns null for every name, like getPublicStyleSet, even though only that method is
        // marked Nullable. Callers of either method must handle null.
        return null;
    }

    @Override @Nullable public StyleSet getPublicStyleSet(String setName) {
        return null;
    }

    /**
     * Discards the set, so getStyleSet still returns null for this name afterwards.
     */
    @Override public void setStyleSet(String setName, StyleSet styleSet) {}

    @Override public String getStyleSettingXMLString(String setName) {
        return "";
    }

    @Override public String[] getStudySetList() {
        return EMPTY_STRINGS;
    }

    @Override public StudySet getStudySet(String setName) {
        return null;
    }

    /**
     * Discards the study set, so getStudySet still returns null for this name afterwards.
     */
    @Override public void setStudySet(String setName, StudySet indicators) {}

    @Override public String getStudySetXMLString(String setName) {
        return "";
    }

    @Override public List<Indicator> getStudiesDefaults() {
        return Collections.emptyList();
    }

    @Override public void setStudiesDefaults(List<Indicator> studies) {}
}
