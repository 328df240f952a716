package com.fenvetro.toschart.regular.laf;

/**
 *
 * Provides methods to work with palette L&F.
 */
public interface PaletteLafOwner {

    /**
     * @return palette L&F
     */
    public PaletteLookAndFeel getPaletteLookAndFeel();
}
