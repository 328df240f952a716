/*
 * Holds the settings for one product curve: its color, symbol, candle price type, date,
 * visibility, an optional list of allowed listed months, and a map of approximators keyed by
 * approximation type. The no-argument constructor fills defaults, the copy constructor copies the
 * scalar fields and the months list, and the full constructor keeps the passed list as it is.
 * Equality and hashing cover all settings but compare approximators only by which types are
 * present, so two curves holding different approximator objects of the same types are equal.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import com.fenvetro.toschart.facade.productcurve.Approximator;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Data object which represents a product curve settings and approximations methods
 * <p/>
 *
 */
public class ProductCurve {
    /**
     * Today as date
     */
    public static final long TODAY_DATE = -1;

    private Color color;
    private String symbol;
    private CandlePrice priceType;
    private long date;
    private boolean hidden;

    /**
     * EnumMap keyed by approximation type, so each type holds at most one approximator and
     * setApproximator replaces an earlier one of the same type.
     */
    private Map<ApproximationType, Approximator> approximators;

    /**
     * May stay null: the no-argument constructor never sets it, and equals, hashCode and the copy
     * constructor all check for null before using it.
     */
    private List<Long> allowedListedMonths;

    public ProductCurve() {
        initDefaultValues();
    }

    private void initDefaultValues() {
        color = Color.GREEN;
        symbol = "";
        priceType = CandlePrice.MARK;
        // Start of the current day as given by Timing.CST, not the TODAY_DATE marker, so a default
        // curve reports false from isTodayCurve.
        date = Timing.CST.today().day_start;

        approximators = new EnumMap<ApproximationType, Approximator>(ApproximationType.class);
    }

    public ProductCurve(ProductCurve that) {
        this.color = that.color;
        this.symbol = that.getSymbol();
        this.priceType = that.getPriceType();
        this.date = that.getDate();
        this.hidden = that.isHidden();
        // The months list is copied into a new ArrayList, so later changes to the source list do
        // not reach this curve.
        if (that.getAllowedListedMonths() != null) {
            this.allowedListedMonths = new ArrayList<Long>(that.getAllowedListedMonths());
        }
        // The approximators map is not copied: both curves share one map, so setApproximator or
        // removeApproximator on either one is seen by the other.
        this.approximators = that.getApproximators();
    }

    /**
     * The months list is kept by reference rather than copied, and the approximators always start
     * as a new empty map.
     */
    public ProductCurve(Color color, String symbol, CandlePrice priceType, long date, boolean hidden, String name, List<Long> allowedListedMonths) {
        this.color = color;
        this.symbol = symbol;
        this.priceType = priceType;
        this.date = date;
        this.hidden = hidden;
        this.allowedListedMonths =  allowedListedMonths;
        this.approximators = new EnumMap<ApproximationType, Approximator>(ApproximationType.class);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public CandlePrice getPriceType() {
        return priceType;
    }

    public void setPriceType(CandlePrice priceType) {
        this.priceType = priceType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * True only when the date equals the TODAY_DATE marker -1; any real day start gives false.
     */
    public boolean isTodayCurve() {
        return getDate() == -1;
    }

    public List<Long> getAllowedListedMonths() {
        return allowedListedMonths;
    }

    public void setAllowedListedMonths(List<Long> allowedListedMonths) {
        this.allowedListedMonths = allowedListedMonths;
    }

    public Map<ApproximationType, Approximator> getApproximators() {
        return approximators;
    }

    public void setApproximators(Map<ApproximationType, Approximator> approximators) {
        this.approximators = approximators;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductCurve that = (ProductCurve) o;

        if (date != that.date) return false;
        if (hidden != that.hidden) return false;
        // Null-safe comparison: two null lists are equal, while a null and a non-null list are
        // not.
        if (allowedListedMonths != null ? !allowedListedMonths.equals(that.allowedListedMonths) : that.allowedListedMonths != null) return false;
        if (color != null ? !color.equals(that.color) : that.color != null) return false;
        //noinspection SimplifiableIfStatement
        if (priceType != that.priceType) return false;
        // Only the key sets are compared, so the state inside an approximator never affects
        // equality; hashCode hashes the same key set to stay consistent with this.
        if (!approximators.keySet().equals(that.approximators.keySet())) return false;
        return symbol != null ? symbol.equals(that.symbol) : that.symbol == null;

    }

    @Override
    public int hashCode() {
        int result = color != null ? color.hashCode() : 0;
        result = 31 * result + (symbol != null ? symbol.hashCode() : 0);
        result = 31 * result + (priceType != null ? priceType.hashCode() : 0);
        // Folds the 64-bit date into 32 bits; for the marker -1, -1 >>> 32 is 0xFFFFFFFF, the xor
        // leaves 0xFFFFFFFF00000000, and the int cast gives 0.
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + (hidden ? 1 : 0);
        result = 31 * result + (allowedListedMonths != null ? allowedListedMonths.hashCode() : 0);
        result = 31 * result + (approximators != null ? approximators.keySet().hashCode() : 0);
        return result;
    }

    @Override
    @NonNls
    public String toString() {
        return "ProductCurve{" +
                "color=" + color +
                ", symbol='" + symbol + '\'' +
                ", priceType=" + priceType +
                ", date=" + date +
                ", hidden=" + hidden +
                ", allowedListedMonths=" + allowedListedMonths +
                ", approximators=" + approximators.keySet() +
                '}';
    }

    public void setApproximator(Approximator approximator) {
        // The approximator's own getType decides its slot, replacing any approximator already
        // stored for that type.
        approximators.put(approximator.getType(), approximator);
    }

    public Approximator getApproximator(ApproximationType approximationType) {
        return approximators.get(approximationType);
    }

    /**
     * Removing a type that is not present does nothing.
     */
    public void removeApproximator(ApproximationType approximationType) {
        if (!approximators.containsKey(approximationType)) {
            return;
        }

        approximators.remove(approximationType);
    }

}
