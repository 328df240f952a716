/*
 * Supplies tooltip text on request; the result may be null.
 */
package com.fenvetro.toschart.model;

import org.jetbrains.annotations.Nullable;

public interface TooltipProvider {
    @Nullable
    String takeToolTipText();
}
