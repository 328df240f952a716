/*
 * Holds everything a saved style brings back: the style settings, an optional study set and
 * encoded strings of extra state. ChartingSetsManager.applyStyle loads a style without studies
 * differently from one with them, and the mixin state string is passed to the storable controller.
 */
package com.fenvetro.toschart.core.chartsets;

import com.fenvetro.toschart.model.StyleSettings;

/**
 * Style-specified settings such as colors, zooming parameters, etc.
 */
public class StyleSet {
    private StyleSettings styleSettings;
    /**
     * Null when the style was saved without studies; then loading keeps the chart's current
     * studies.
     */
    private StudySet studySet;
    private String encodedPatternsModel;
    /**
     * Encoded mixin state, taken from the storable controller at save time and given back to it at
     * load time.
     */
    private String encodedMixinsState;

    public StudySet getStudySet() {
        return studySet;
    }

    public void setStudySet(StudySet studySet) {
        this.studySet = studySet;
    }

    public StyleSettings getStyleSettings() {
        return styleSettings;
    }

    public void setStyleSettings(StyleSettings styleSettings) {
        this.styleSettings = styleSettings;
    }

    public String getEncodedPatternsModel() {
        return encodedPatternsModel;
    }

    public void setEncodedPatternsModel(String encodedPatternsModel) {
        this.encodedPatternsModel = encodedPatternsModel;
    }

    public String getEncodedMixinsState() {
        return encodedMixinsState;
    }

    public void setEncodedMixinsState(String encodedMixinsState) {
        this.encodedMixinsState = encodedMixinsState;
    }
}
