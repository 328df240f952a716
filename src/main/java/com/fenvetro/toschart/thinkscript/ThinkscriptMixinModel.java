/*
 * Boolean getters for chart display options: highlighting, studies, fitting of studies, markers
 * and high/low, and percentage view.
 */
package com.fenvetro.toschart.thinkscript;

public interface ThinkscriptMixinModel {

    boolean isHighlightingEnabled();

    boolean isStudiesEnabled();

    boolean isFitStudies();

    boolean isFitStudyMarkers();

    boolean isFitHighLow();

    boolean isPercentageView();
}
