// Stand-in for the thinkScript engine's Monkey Bars profile.
package com.fenvetro.tos.thinkscript.data.profile;

import com.fenvetro.tos.thinkscript.data.CustomColor;

/**
 * A profile of time intervals per price row, with the colours Monkey Bars paint.
 */
public interface IMonkeyProfile extends IChartProfile {
    /** Whether the interval in which the period opened is marked. */
    boolean getEmphasizeFirstDigit();

    CustomColor getOpenColor();

    CustomColor getCloseColor();

    CustomColor getInitialBalanceColor();

    /** The number of first intervals that form the initial balance. */
    int getInitialBalanceRange();

    CustomColor getVolumeColor();

    CustomColor getVolumePocColor();

    CustomColor getVolumeVaColor();
}
