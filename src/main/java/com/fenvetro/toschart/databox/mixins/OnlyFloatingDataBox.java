/*
 * Singleton mode provider that always reports the floating data box and never shows the status
 * string.
 */
package com.fenvetro.toschart.databox.mixins;

import com.fenvetro.toschart.model.DataBoxMode;

public enum OnlyFloatingDataBox implements DataBoxModeProvider {
    INSTANCE;

    @Override
    public DataBoxMode getDataBoxMode() {
        return DataBoxMode.FLOATING;
    }

    @Override
    public boolean shouldStatusStringBeShown() {
        return false;
    }
}
