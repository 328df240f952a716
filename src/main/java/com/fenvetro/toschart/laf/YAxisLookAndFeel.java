package com.fenvetro.toschart.laf;

import javax.swing.Icon;

/**
 * Adds icons for the scaling buttons to the shared axis look and feel.
 */
public interface YAxisLookAndFeel extends AxisLookAndFeel {

    /**
     * @return An icon for the auto scaling button
     */
    Icon getAutoScaleIcon();

    /**
     * @return An icon for the manual scaling button
     */
    Icon getManualScaleIcon();
}
