/*
 * Extends the bar palette with one flag, whether each box marks its close price level, and keeps
 * equality and hashing in step with that flag.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.EquiVolumeHlocSettings;

/**
 * Colors of the EquiVolume chart (those of the bar palette), and whether each box marks its close
 * price level.
 */
public class EquiVolumeTypePalette extends BarTypePalette implements EquiVolumeHlocSettings<PaletteBasedColor> {

    private boolean indicateClosePriceLevel;

    @Override
    public boolean isIndicateClosePriceLevel() {
        return indicateClosePriceLevel;
    }

    public void setIndicateClosePriceLevel(boolean indicateClosePriceLevel) {
        this.indicateClosePriceLevel = indicateClosePriceLevel;
    }

    @Override
    public EquiVolumeTypePalette clone() {
        return (EquiVolumeTypePalette) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof rather than a class check, so a subclass instance can equal this one when the
        // palette fields and the flag match.
        if (!(o instanceof EquiVolumeTypePalette)) return false;
        if (!super.equals(o)) return false;
        return indicateClosePriceLevel == ((EquiVolumeTypePalette) o).indicateClosePriceLevel;
    }

    @Override
    public int hashCode() {
        // The flag adds 1 or 0 to the scaled palette hash, so palettes that differ only in the
        // flag get different hashes.
        return 31 * super.hashCode() + (indicateClosePriceLevel ? 1 : 0);
    }
}
