/*
 * Tells the extended-session painter whether to highlight extended hours at all.
 */
package com.fenvetro.toschart.highlighting.model;

public interface HighlightingMixinModel {
    boolean isHighlightExtendedHours();
}
