/*
 * A placeholder MarketConfigurationService that answers market queries with no data: numeric
 * lookups give NaN, object lookups give null, and string lookups give an empty string. Collection
 * lookups give empty collections, and the permission and optionable checks give false. Tick size,
 * axis label format and price format are the only real answers; they form one chain.
 * getPriceFormat calls getAxisLabelFormat, which formats by the tick size from SymbolUtil. The one
 * piece of state is a SubscriptionCentral built with the object and handed out unchanged. The
 * interface expects calls from several threads, and that final field is the only state here.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.options.dataprovider.OptionUpdateListener;
import com.fenvetro.toschart.thinkscript.integration.OptionData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DefaultMarketConfigurationService implements MarketConfigurationService {
    /**
     * Built once per service for the ValueType keys and never replaced, so every caller of
     * getSubscriptionCentral works with the same instance.
     */
    private final SubscriptionCentral<ValueType> subscriptionCentral = new SubscriptionCentral<>(ValueType.class);

    @Override
    public void setSymbol(String symbol) {
    }

    @Override
    public double getMarketMakerMove(String symbol) {
        // NaN means no value here; callers must test it with Double.isNaN, since NaN never equals
        // itself.
        return Double.NaN;
    }

    @Override
    public PricingParameters getPricingParameters(String optionSymbol) {
        // Callers must handle a null result, because no pricing parameters are ever produced.
        return null;
    }

    @Override
    public String getUnderlyingSymbol(String optionSymbol) {
        return null;
    }

    @Override
    public StockParameters getStockParameters(String symbol) {
        return null;
    }

    @Override
    public List<OptionData> getOptionsData(String underlying) {
        // Collections.emptyList is immutable, so a caller that tries to add to the result gets an
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public double getMinLotSize(String symbol) {
        return Double.NaN;
    }

    @Override
    public String getOptionInSeriesByOffset(String optionCode, int optionOffset) {
        // Empty string rather than null, so callers can compare or concatenate without a null
        // check.
        return "";
    }

    @Override
    public String getAtmOption(String underlying, OptionClass optionClass, double atTheMoneyPrice, int yyyyMmDdExpiration) {
        return "";
    }

    @Override
    public double getSeriesVolatility(String underlying, ExpirationStyle style, int offset) {
        return Double.NaN;
    }

    @Override
    public double getThinkBackPlTodayValue(String symbol) {
        return Double.NaN;
    }

    @Override
    public String getNextExpirationOption(String optionCode) {
        return "";
    }

    @Override
    public void requestContractChangeEvents(String rootSymbol, long fromTime, AsyncResponseListener<List<ContractChangeEvent>> listener) {
    }

    @Override
    public SubscriptionCentral<ValueType> getSubscriptionCentral() {
        return subscriptionCentral;
    }

    @Override
    public double getTickSize(String symbol) {
        // The only symbol-dependent answer; the format methods below build on it.
        return SymbolUtil.getTickSize(symbol);
    }

    @Override
    public double getDollarValue(@NotNull String symbol) {
        // The same fixed value for every symbol; the symbol is not read.
        return 0.005;
    }

    @Override
    public DoubleFormat getPriceFormat(String symbol) {
        // The price format is the axis label format, so both change together with the tick size.
        return getAxisLabelFormat(symbol);
    }

    @Override
    public DoubleFormat getAxisLabelFormat(String symbol) {
        // getTickSize is called through this object, so a subclass that overrides getTickSize also
        // changes both formats; for example, a tick of 0.01 asks AXIS_LABEL for its 0.01 format.
        return DoubleFormatGroup.AXIS_LABEL.getFormat(getTickSize(symbol));
    }

    @Override
    public boolean isOptionable() {
        return false;
    }

    @Override
    public Collection<ChartedPosition> getChartedPositions(String symbol) {
        // Returns a new mutable ArrayList on each call, unlike the shared empty list from
        // getOptionsData.
        return new ArrayList<>();
    }

    @Override
    public Closeable addOptionUpdateListener(OptionUpdateListener listener) {
        // The listener is not stored anywhere, and the same shared DO_NOTHING value is returned
        // for every listener.
        return CloseableValue.DO_NOTHING;
    }

    @Override
    public boolean hasPermission(String key) {
        // Every permission key is answered with false.
        return false;
    }
}
