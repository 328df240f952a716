// Stand-in for the thinkScript engine's settings of one AddOrder instruction of a strategy.
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.data.CustomColor;

/**
 * The user-changeable settings of an AddOrder instruction.
 */
public interface IOrderConfiguration {
    StrategyType getType();

    CustomColor getArrowColor();

    void setArrowColor(CustomColor color);

    CustomColor getTickColor();

    void setTickColor(CustomColor color);

    void setEnabled(boolean enabled);

    void setMode(OrderPosEffectMode mode);
}
