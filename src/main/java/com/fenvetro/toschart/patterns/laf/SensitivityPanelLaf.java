/*
 * Declares access to five icon sequences: volume increase, clarity, uniformity, breakout strength
 * and initial trend. DefaultSensitivityPanelLaf gives each of them six icons.
 */
package com.fenvetro.toschart.patterns.laf;

public interface SensitivityPanelLaf {

    SensitivityIconsSequence getVolumeIncreaseIconsSequence();

    SensitivityIconsSequence getClarityIconsSequence();

    SensitivityIconsSequence getUniformityIconsSequence();

    SensitivityIconsSequence getBreakoutStrengthIconsSequence();

    SensitivityIconsSequence getInitialTrendIconsSequence();
}
