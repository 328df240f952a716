/*
 * Icons for style settings: the settings icon, the public style-set icon, and one icon per chart
 * type.
 */
package com.fenvetro.toschart.laf;

import javax.swing.Icon;

public interface StyleSettingsLookAndFeel {

    Icon getSettingsIcon();

    Icon getPublicStyleSetIcon();

    Icon getBarIcon();

    Icon getCandleIcon();

    Icon getCandleTrendIcon();

    Icon getLineIcon();

    Icon getAreaIcon();

    Icon getHeikinAshiIcon();

    Icon getEquiVolumeIcon();
}
