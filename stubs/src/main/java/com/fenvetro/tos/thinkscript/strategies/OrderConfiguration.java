// Stand-in for the thinkScript engine's AddOrder instruction of a strategy with its settings.
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.io.Serializable;

/**
 * An AddOrder instruction: its name, order type, colours, whether it is enabled and its position effect.
 */
public class OrderConfiguration implements IOrderConfiguration, Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private StrategyType type = StrategyType.UNDEFINED;
    private CustomColor tickColor = CustomColor.DEFAULT;
    private CustomColor arrowColor = CustomColor.DEFAULT;
    private boolean enabled = true;
    private OrderPosEffectMode mode = OrderPosEffectMode.AUTO;

    public OrderConfiguration() {
    }

    public OrderConfiguration(String name, int typeId, CustomColor tickColor, CustomColor arrowColor) {
        this.name = name;
        this.type = StrategyType.findById(typeId);
        this.tickColor = tickColor;
        this.arrowColor = arrowColor;
        this.mode = detectDefaultPosEffect(type);
    }

    /** The position effect an order type has unless the user changes it. */
    public static OrderPosEffectMode detectDefaultPosEffect(StrategyType type) {
        switch (type) {
        case BUY_TO_OPEN:
        case SELL_TO_OPEN:
            return OrderPosEffectMode.TO_OPEN;
        case BUY_TO_CLOSE:
        case SELL_TO_CLOSE:
            return OrderPosEffectMode.TO_CLOSE;
        default:
            return OrderPosEffectMode.AUTO;
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public StrategyType getType() {
        return type;
    }

    @Override
    public CustomColor getTickColor() {
        return tickColor;
    }

    @Override
    public void setTickColor(CustomColor tickColor) {
        this.tickColor = tickColor;
    }

    @Override
    public CustomColor getArrowColor() {
        return arrowColor;
    }

    @Override
    public void setArrowColor(CustomColor arrowColor) {
        this.arrowColor = arrowColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public OrderPosEffectMode getMode() {
        return mode;
    }

    @Override
    public void setMode(OrderPosEffectMode mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "OrderConfiguration{" + name + ", " + type + ", " + mode + (enabled ? "" : ", disabled") + "}";
    }
}
