/*
 * A read-only view of the option settings, plus the event names that MutableOptionModel fires to
 * Subscribable listeners when each setting changes.
 */
package com.fenvetro.toschart.options;

import com.fenvetro.toschart.core.Subscribable;

import org.jetbrains.annotations.NonNls;

public interface OptionsMixinModel extends Subscribable<String> {
    /**
     * Listeners identify which setting changed by these string values.
     */
    @NonNls String VISIBILITY_CHANGED = "visibility changed";
    @NonNls String AUTO_EXPANSION_CHANGED = "auto expansion changed";
    @NonNls String STRIKE_QUANTITY_CHANGED = "strike quantity changed";

    boolean isOptionsShown();

    boolean isAutoExpansion();

    int getStrikeQuantity();

}
