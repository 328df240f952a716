package com.fenvetro.toschart.regular.model.hloc;

/**
 * Colors that used for HLOC indicators presentation on charts.
 */
public interface HlocSettings {

}
