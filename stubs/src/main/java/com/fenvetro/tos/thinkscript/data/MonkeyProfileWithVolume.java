// Stand-in for the thinkScript engine's Monkey Bars profile with its volume profile.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.data.profile.ChartProfileType;
import com.fenvetro.tos.thinkscript.data.profile.IMonkeyProfile;
import com.fenvetro.tos.thinkscript.functions.MonkeyVolumeShowStyle;

/**
 * Monkey Bars: time intervals per price row of each period, and the volume profile of the same periods.
 */
public class MonkeyProfileWithVolume extends ChartProfile implements IMonkeyProfile {
    private final ChartProfile volumeProfile;
    private final MonkeyVolumeShowStyle state;
    private final boolean emphasizeFirstDigit;
    private final int initialBalanceRange;

    public MonkeyProfileWithVolume(double yStep, double vaPercent, int size, boolean onExpansion,
        ChartProfile volumeProfile, MonkeyVolumeShowStyle state, boolean emphasizeFirstDigit, int initialBalanceRange)
    {
        super(ChartProfileType.MONKEY_PROFILE_WITH_VOLUME, yStep, vaPercent, size, onExpansion);
        this.volumeProfile = volumeProfile;
        this.state = state;
        this.emphasizeFirstDigit = emphasizeFirstDigit;
        this.initialBalanceRange = initialBalanceRange;
    }

    public ChartProfile getVolumeProfile() {
        return volumeProfile;
    }

    /** Which periods show their volume profile. */
    public MonkeyVolumeShowStyle getState() {
        return state;
    }

    @Override
    public boolean getEmphasizeFirstDigit() {
        return emphasizeFirstDigit;
    }

    @Override
    public CustomColor getOpenColor() {
        return CustomColor.UPTICK_COLOR;
    }

    @Override
    public CustomColor getCloseColor() {
        return CustomColor.DOWNTICK_COLOR;
    }

    @Override
    public CustomColor getInitialBalanceColor() {
        return CustomColor.COLOR_3;
    }

    @Override
    public int getInitialBalanceRange() {
        return initialBalanceRange;
    }

    @Override
    public CustomColor getVolumeColor() {
        return CustomColor.VOLUME_COLOR;
    }

    @Override
    public CustomColor getVolumePocColor() {
        return CustomColor.MONKEY_POC_COLOR;
    }

    @Override
    public CustomColor getVolumeVaColor() {
        return CustomColor.MONKEY_VA_COLOR;
    }
}
