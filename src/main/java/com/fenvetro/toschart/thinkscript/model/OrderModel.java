/*
 * Immutable order settings tied to an entry item key, an exit item key and a strategy id, plus a
 * name, an enabled flag, side, position and two nullable colors. Instances are made through
 * OrderModelBuilder, because the constructor is package-private. The builder's from() and build()
 * round-trip every field. migrate() starts from this model and takes the old model's value for
 * each display field where this model still equals the default, while keys and strategy id always
 * stay this model's. copy() gives new key objects but shares the other values.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.model.orderitems.EntryOrderItem;
import com.fenvetro.toschart.thinkscript.model.orderitems.ExitOrderItem;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class OrderModel implements MigratableModel<OrderModel> {

    public enum Side {
        BUY, SELL, CONDITIONAL, UNDEFINED
    }

    public enum Position {
        AUTO, TO_OPEN, TO_CLOSE
    }

    private final ItemObjectKey<EntryOrderItem> entryKey;
    private final ItemObjectKey<ExitOrderItem> exitKey;
    private final String strategyId;

    private final OrderName name;
    private final boolean enabled;

    private final Side side;
    private final Position position;
    private final ChartColor tickColor;
    private final ChartColor arrowColor;

    OrderModel(ItemObjectKey<EntryOrderItem> entryKey, ItemObjectKey<ExitOrderItem> exitKey, String strategyId,
        OrderName name, boolean enabled, Side side, Position position, ChartColor tickColor, ChartColor arrowColor) {
        this.entryKey = entryKey;
        this.exitKey = exitKey;
        this.strategyId = strategyId;
        this.name = name;
        this.enabled = enabled;
        this.side = side;
        this.position = position;
        this.tickColor = tickColor;
        this.arrowColor = arrowColor;
    }

    public ItemObjectKey<EntryOrderItem> getEntryKey() {
        return entryKey;
    }

    public ItemObjectKey<ExitOrderItem> getExitKey() {
        return exitKey;
    }

    public OrderName getName() {
        return name;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Side getSide() {
        return side;
    }

    public Position getPosition() {
        return position;
    }

    @Nullable
    public ChartColor getArrowColor() {
        return arrowColor;
    }

    @Nullable
    public ChartColor getTickColor() {
        return tickColor;
    }

    /**
     * Each of the six fields is decided on its own. If this model and the default are both enabled
     * and the old model was disabled, the result is disabled. If this model is disabled while the
     * default is enabled, this model's value wins. Name and colors compare with Objects.equals, so
     * two null colors count as equal.
     */
    @Override
    public OrderModel migrate(OrderModel oldModel, OrderModel defaultModel) {
        OrderModelBuilder builder = OrderModelBuilder.from(this);
        if (isEnabled() == defaultModel.isEnabled()) {
            builder.withEnabled(oldModel.isEnabled());
        }
        if (Objects.equals(getName(), defaultModel.getName())) {
            builder.withName(oldModel.getName());
        }
        if (getSide() == defaultModel.getSide()) {
            builder.withSide(oldModel.getSide());
        }
        if (getPosition() == defaultModel.getPosition()) {
            builder.withPosition(oldModel.getPosition());
        }
        if (Objects.equals(getTickColor(), defaultModel.getTickColor())) {
            builder.withTickColor(oldModel.getTickColor());
        }
        if (Objects.equals(getArrowColor(), defaultModel.getArrowColor())) {
            builder.withArrowColor(oldModel.getArrowColor());
        }
        return builder.build();
    }

    /**
     * Each key is passed to the ItemObjectKey constructor, so the copy holds its own key objects,
     * while name, colors and enum values are the same references.
     */
    public OrderModel copy() {
        return new OrderModel(new ItemObjectKey<>(getEntryKey()), new ItemObjectKey<>(getExitKey()),
            getStrategyId(), getName(), isEnabled(), getSide(), getPosition(), getTickColor(), getArrowColor());
    }
}
