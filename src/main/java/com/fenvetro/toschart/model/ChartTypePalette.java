package com.fenvetro.toschart.model;

import com.fenvetro.toschart.regular.model.hloc.HlocSettings;

/**
 * Container for chart-type specific visual settings.
 */
public interface ChartTypePalette extends HlocSettings {
}
