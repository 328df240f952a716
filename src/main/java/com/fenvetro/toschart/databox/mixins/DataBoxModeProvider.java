/*
 * Tells the current data box mode and whether the status string should appear.
 */
package com.fenvetro.toschart.databox.mixins;

import com.fenvetro.toschart.model.DataBoxMode;

/**
 * @see DataBoxMixin
 */
public interface DataBoxModeProvider {
    DataBoxMode getDataBoxMode();

    boolean shouldStatusStringBeShown();
}
