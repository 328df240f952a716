package com.fenvetro.toschart.productcurve.subscription;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.productcurve.ProductCurve;
import com.fenvetro.toschart.productcurve.core.PdcValue;
import com.dxfeed.event.candle.CandlePrice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;

/**
 * What one product curve subscribes to: the root symbol, the price type, the date (or
 * {@link ProductCurve#TODAY_DATE} for today's live curve) and the listed months allowed (null
 * for all). Equal keys share one subscription, and get the same chart data keys, so data bound
 * under one key is found through any equal one.
 */
public final class ProductCurveSubscriptionKey {

    /**
     * Data keys are identity keys, so they are made once per distinct subscription key.
     */
    private static final Map<ProductCurveSubscriptionKey, DataKeys> DATA_KEYS = new HashMap<>();

    private final String symbol;
    private final CandlePrice priceType;
    private final long date;
    private final List<Long> allowedListedMonths;

    public ProductCurveSubscriptionKey(String symbol, CandlePrice priceType, long date, List<Long> allowedListedMonths) {
        this.symbol = symbol;
        this.priceType = priceType;
        this.date = date;
        this.allowedListedMonths = allowedListedMonths;
    }

    public ProductCurveSubscriptionKey(ProductCurve productCurve) {
        this(productCurve.getSymbol(), productCurve.getPriceType(), productCurve.getDate(),
                productCurve.getAllowedListedMonths());
    }

    public String getSymbol() {
        return symbol;
    }

    public CandlePrice getPriceType() {
        return priceType;
    }

    public long getDate() {
        return date;
    }

    public List<Long> getAllowedListedMonths() {
        return allowedListedMonths;
    }

    /**
     * True for a curve of a past date, false for today's live curve.
     */
    public boolean isHistorical() {
        return date != ProductCurve.TODAY_DATE;
    }

    /**
     * True when both keys need the same points from the server: same symbol and date.
     */
    public boolean sameSubsriptionParams(ProductCurveSubscriptionKey other) {
        return date == other.date && Objects.equals(symbol, other.symbol);
    }

    public DoubleKey getPriceKey() {
        return dataKeys().priceKey;
    }

    public ItemObjectKey<PdcValue> getPdcValueKey() {
        return dataKeys().valueKey;
    }

    public DoubleKey getDeltaKey() {
        return dataKeys().deltaKey;
    }

    private DataKeys dataKeys() {
        synchronized (DATA_KEYS) {
            return DATA_KEYS.computeIfAbsent(this, key -> new DataKeys(key.toString()));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductCurveSubscriptionKey that = (ProductCurveSubscriptionKey) o;
        return date == that.date && priceType == that.priceType && Objects.equals(symbol, that.symbol)
                && Objects.equals(allowedListedMonths, that.allowedListedMonths);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, priceType, date, allowedListedMonths);
    }

    @Override
    @NonNls
    public String toString() {
        return "ProductCurveSubscriptionKey{symbol='" + symbol + "', priceType=" + priceType + ", date=" + date
                + ", allowedListedMonths=" + allowedListedMonths + '}';
    }

    private static final class DataKeys {
        private final DoubleKey priceKey;
        private final ItemObjectKey<PdcValue> valueKey = new ItemObjectKey<>(PdcValue.class);
        private final DoubleKey deltaKey;

        private DataKeys(@NonNls String description) {
            priceKey = new DoubleKey("price " + description);
            deltaKey = new DoubleKey("delta " + description);
        }
    }
}
