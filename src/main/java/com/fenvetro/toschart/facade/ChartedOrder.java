/*
 * Holds one order, trade or alert as the chart shows it: prices, quantities, identifiers, status,
 * text and an optional set of legs kept in three parallel arrays. Callers fill it through setters
 * or all at once through build, and take shallow copies with createCopy. Equality compares prices
 * and quantities with a tolerance of EPSILON, while identifiers, times, flags and texts must match
 * exactly. hashCode draws only on exactly compared fields, so orders that are equal always hash
 * alike. The sign of the quantity gives the side and the sign in the on-screen label.
 */
package com.fenvetro.toschart.facade;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;

/**
 * Implementing Cloneable is what lets createCopy call Object.clone without
 * CloneNotSupportedException being thrown.
 */
public final class ChartedOrder implements Cloneable {
    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;

    /**
     * Tolerance used by compare: two prices or quantities whose difference is at most 0.001 count
     * as equal, so 10.0005 and 10.0 match while 10.002 and 10.0 do not.
     */
    public static final double EPSILON = 0.001;
    public static final int ID_UNDEFINED = 0;

    public enum Type {
        ORDER, TRADE, ALERT
    }

    /**
     * Shared zero-length arrays stand for "no legs", so an order without legs allocates nothing
     * and setLegsCount(0) never leaves null arrays.
     */
    private static final String[] EMPTY_STRINGS = new String[0];
    private static final double[] EMPTY_DOUBLES = new double[0];

    private boolean isUpdating;

    private Type type;

    private long time;
    private long closeTime;
    private double quantity;
    private double workingQuantity;

    private double price;
    private double stopPrice;

    /**
     * Price to be applied for bringing order
     * onto chart.
     */
    private double chartPrice = Double.NEGATIVE_INFINITY;

    private String underlyingSymbol;
    /**
     * The three leg arrays are parallel, with index i of each describing the same leg, and
     * setLegsCount resizes them together; build instead stores whatever arrays it is given, and
     * getLegsCount reports only the length of the symbols array.
     */
    private String[] legSymbols = EMPTY_STRINGS;
    private double[] legQuantities = EMPTY_DOUBLES;
    private double[] legPrices = EMPTY_DOUBLES;
    private long chartedOrderId;
    private long refChartedOrderId;
    private long orderGroupId;
    private long triggerOrderId;

    // STATUS
    private int status;
    // DESCRIPTION
    private String description;
    private String typeDescription;
    private String expression;
    private boolean isChangeable;

    private boolean userNote;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getWorkingQuantity() {
        return workingQuantity;
    }

    public void setWorkingQuantity(double workingQuantity) {
        this.workingQuantity = workingQuantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    /**
     * Returns price to be applied for bringing order
     * onto chart.
     */
    public double getChartPrice() {
        return chartPrice;
    }

    /**
     * Sets price to be applied for bringing order
     * onto chart.
     */
    public void setChartPrice(double chartPrice) {
        this.chartPrice = chartPrice;
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    public void setUnderlyingSymbol(String underlyingSymbol) {
        this.underlyingSymbol = underlyingSymbol;
    }

    public int getLegsCount() {
        return legSymbols.length;
    }

    /**
     * Replaces all three arrays only when the count changes, copying the common prefix. Growing
     * from 2 to 3 keeps legs 0 and 1 and leaves leg 2 with a null symbol and 0.0 quantity and
     * price; shrinking to 1 drops the last leg; 0 switches back to the shared empty arrays. Asking
     * for the current count keeps every value, and a negative count throws
     * NegativeArraySizeException.
     */
    public void setLegsCount(int leg_count) {
        if (legSymbols.length != leg_count) {
            String ls[] = (leg_count == 0 ? EMPTY_STRINGS : new String[leg_count]);
            double lq[] = (leg_count == 0 ? EMPTY_DOUBLES : new double[leg_count]);
            double lp[] = (leg_count == 0 ? EMPTY_DOUBLES : new double[leg_count]);
            System.arraycopy(legSymbols, 0, ls, 0, Math.min(legSymbols.length, ls.length));
            System.arraycopy(legQuantities, 0, lq, 0, Math.min(legQuantities.length, lq.length));
            System.arraycopy(legPrices, 0, lp, 0, Math.min(legPrices.length, lp.length));
            legSymbols = ls;
            legQuantities = lq;
            legPrices = lp;
        }
    }

    /**
     * The index must lie in 0 to getLegsCount()-1 for this and the other leg accessors, or the
     * array access throws ArrayIndexOutOfBoundsException.
     */
    public String getLegSymbol(int index) {
        return legSymbols[index];
    }

    public void setLegSymbol(int index, String symbol) {
        legSymbols[index] = symbol;
    }

    public double getLegQuantity(int index) {
        return legQuantities[index];
    }

    public void setLegQuantity(int index, double quantity) {
        legQuantities[index] = quantity;
    }

    public double getLegPrice(int index) {
        return legPrices[index];
    }

    public void setLegPrice(int index, double price) {
        legPrices[index] = price;
    }

    public long getTriggerOrderId() {
        return triggerOrderId;
    }

    public void setTriggerOrderId(long triggerOrderId) {
        this.triggerOrderId = triggerOrderId;
    }

    public long getOrderGroupId() {
        return orderGroupId;
    }

    public void setOrderGroupId(long orderGroupId) {
        this.orderGroupId = orderGroupId;
    }

    public long getChartedOrderId() {
        return chartedOrderId;
    }

    public void setChartedOrderId(long chartedOrderId) {
        this.chartedOrderId = chartedOrderId;
    }

    public long getRefChartedOrderId() {
        return refChartedOrderId;
    }

    public void setRefChartedOrderId(long refChartedOrderId) {
        this.refChartedOrderId = refChartedOrderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares its leg arrays with the original.
     * setLegSymbol, setLegQuantity or setLegPrice on one then shows in the other, until
     * setLegsCount with a different count gives that order fresh arrays. The catch cannot run
     * because the class implements Cloneable.
     */
    public ChartedOrder createCopy() {
        try {
            return (ChartedOrder) clone();
        } catch (CloneNotSupportedException e) {
            // This never can happen
            throw new IllegalStateException("This never can happen");
        }
    }

    public boolean isChangeable() {
        return isChangeable;
    }

    public void setChangeable(boolean changeable) {
        isChangeable = changeable;
    }

    public boolean hasUserNote() {
        return userNote;
    }

    public void setUserNote(boolean userNote) {
        this.userNote = userNote;
    }

    /**
     * Gets a textual description of the order type.
     */
    public String getTypeDescription() {
        return typeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    /**
     * Returns {@code true} if it is BUY-typed order;
     * and returns false otherwise.
     */
    public boolean isBuy() {
        // The side follows the sign of the quantity: positive means buy, while zero and negative
        // both give false.
        return getQuantity() > 0;
    }

    /**
     * Returns getTypeDescription() if it is not null
     * or empty string if not. Needed for OnScreen strings generation.
     */
    public String getTypeDescriptionNotNull() {
        return typeDescription == null ? "" : typeDescription;
    }

    /**
     * Joins the signed whole quantity with the type text, so quantity 100 with type "LMT" gives
     * "+100 LMT", and a null type gives "+100 " with the trailing space kept.
     */
    public String getOnScreenString() {
        return formatQuantity(quantity) + " " + getTypeDescriptionNotNull();
    }

    public static String formatQuantity(double quantity) {
        // The cast truncates toward zero, and only positive values get a plus sign: 2.7 gives
        // "+2", -3.9 gives "-3", and 0.4 gives "0" with no sign.
        return (quantity > 0 ? "+" : "") + ((long) quantity);
    }

    public static ChartedOrder build(
            boolean isUpdating,
            Type type,
            long time,
            long closeTime,
            double quantity,
            double workingQuantity,
            double price,
            double stopPrice,
            double chartPrice,
            String underlyingSymbol,
            String[] legSymbols,
            double[] legQuantities,
            double[] legPrices,
            long chartedOrderId,
            long refChartedOrderId,
            long orderGroupId,
            long triggerOrderId,
            int status,
            String description,
            String typeDescription,
            String expression,
            boolean isChangeable,
            boolean userNote
    ) {
        // Each argument goes through its setter except the leg arrays. Those are stored as given,
        // with no copy and no length check, so later changes the caller makes to them show in this
        // order, and null arrays stay null.
        ChartedOrder chartedOrder = new ChartedOrder();
        chartedOrder.setUpdating(isUpdating);
        chartedOrder.setType(type);
        chartedOrder.setTime(time);
        chartedOrder.setCloseTime(closeTime);
        chartedOrder.setQuantity(quantity);
        chartedOrder.setWorkingQuantity(workingQuantity);
        chartedOrder.setPrice(price);
        chartedOrder.setStopPrice(stopPrice);
        chartedOrder.setChartPrice(chartPrice);
        chartedOrder.setUnderlyingSymbol(underlyingSymbol);
        chartedOrder.legSymbols = legSymbols;
        chartedOrder.legQuantities = legQuantities;
        chartedOrder.legPrices = legPrices;
        chartedOrder.setChartedOrderId(chartedOrderId);
        chartedOrder.setRefChartedOrderId(refChartedOrderId);
        chartedOrder.setOrderGroupId(orderGroupId);
        chartedOrder.setTriggerOrderId(triggerOrderId);
        chartedOrder.setStatus(status);
        chartedOrder.setDescription(description);
        chartedOrder.setTypeDescription(typeDescription);
        chartedOrder.setExpression(expression);
        chartedOrder.setChangeable(isChangeable);
        chartedOrder.setUserNote(userNote);

        return chartedOrder;
    }

    @Override
    @NonNls
    public String toString() {
        // The leg arrays are printed first and checked for null, since build can store null
        // arrays.
        return "ChartedOrder{" +
                // leg info
                ", leg_symbols=" + ((legSymbols == null) ? null : Arrays.asList(legSymbols)) +
                ", leg_quantities=" + ((legQuantities == null) ? null : Arrays.toString(legQuantities)) +
                ", leg_prices=" + ((legPrices == null) ? null : Arrays.toString(legPrices)) +
                "is_updating=" + isUpdating + ", underlying_symbol='" + underlyingSymbol + '\'' +
                ", type=" + type +
                ", status=" + status + ", description='" + description + '\'' +
                ", typeDescription='" + typeDescription + '\'' + ", isChangeable=" + isChangeable +
                ", time=" + time +
                ", close_time=" + closeTime + ", quantity=" + quantity +
                ", working_quantity=" + workingQuantity +
                ", price=" + price + ", stop_price=" + stopPrice +
                ", chart_price=" + chartPrice +
                ", charted_order_id=" + chartedOrderId + ", ref_charted_order_id=" + refChartedOrderId +
                ", order_group_id=" + orderGroupId +
                ", trigger_order_id=" + triggerOrderId + ", userNote=" + userNote +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChartedOrder that = (ChartedOrder) o;

        // Doubles go through compare, so prices within EPSILON count as equal, but leg quantities
        // and prices use Arrays.equals and must match exactly. A NaN field makes two distinct
        // orders unequal even when both hold NaN.
        return isUpdating == that.isUpdating &&
                time == that.time &&
                closeTime == that.closeTime &&
                compare(that.quantity, quantity) == 0 &&
                compare(that.workingQuantity, workingQuantity) == 0 &&
                compare(that.price, price) == 0 &&
                compare(that.stopPrice, stopPrice) == 0 &&
                compare(that.chartPrice, chartPrice) == 0 &&
                chartedOrderId == that.chartedOrderId &&
                refChartedOrderId == that.refChartedOrderId &&
                orderGroupId == that.orderGroupId &&
                triggerOrderId == that.triggerOrderId &&
                status == that.status &&
                isChangeable == that.isChangeable &&
                userNote == that.userNote &&
                type == that.type &&
                Objects.equals(underlyingSymbol, that.underlyingSymbol) &&
                Arrays.equals(legSymbols, that.legSymbols) &&
                Arrays.equals(legQuantities, that.legQuantities) &&
                Arrays.equals(legPrices, that.legPrices) &&
                Objects.equals(description, that.description) &&
                Objects.equals(typeDescription, that.typeDescription) &&
                Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {
        // Prices, quantities and the leg quantity and price arrays are left out, which keeps the
        // hash consistent with the tolerant comparison: 10.0 and 10.0005 compare equal and so must
        // hash the same. Only the symbols array is mixed in afterwards.
        int result = Objects.hash(isUpdating, type, time, closeTime, underlyingSymbol, chartedOrderId, refChartedOrderId, orderGroupId, triggerOrderId, status, description, typeDescription, expression, isChangeable, userNote);
        result = 31 * result + Arrays.hashCode(legSymbols);
        return result;
    }

    private boolean equals(double a, double b) {
        // The exact check comes first because equal infinities, such as the default chart price of
        // negative infinity, would give NaN on subtraction and fail the tolerance test.
        if (a == b) {
            return true;
        }
        return Math.abs(a - b) <= ChartedOrder.EPSILON;
    }

    private int compare(double a, double b) {
        // Ordering with the tolerance folded in: values within EPSILON give 0, otherwise the plain
        // comparison gives -1 or 1, and a NaN argument always gives 1.
        return equals(a, b) ? 0 : (a < b ? -1 : 1);
    }
}
