/*
 * Exposes a SensitivityPanelLaf, through which its five icon sequences are reached.
 */
package com.fenvetro.toschart.patterns.laf;

public interface PatternsSensitivityPanelLafOwner {

    SensitivityPanelLaf getSensitivityPanelLaf();
}
