/*
 * Exposes a symbol's fundamental series to the script core, backed by whichever ITimeMachine
 * MarketDataLogic currently holds. The constructor creates one FundamentalData proxy per
 * non-entity-plot FundamentalType and subscribes to MarketDataLogic. On each NEW_MIDATA event,
 * updateFundamentals pulls fresh holders from the new source into the fields and rewires every
 * proxy through a DerivativeFundamentalsProvider that answers from those fields. Callers holding
 * proxies from getSymbolPlot keep valid references across source swaps. The direct getters return
 * the current holders, which are null before the first source arrives.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.DerivativeFundamentalsProvider;
import com.fenvetro.tos.thinkscript.data.FundamentalDataProvider;
import com.fenvetro.tos.thinkscript.data.NamedDataHolderImpl;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;

/**
 * Contains all data needed by tos core to get fundamentals
 */
public final class SymbolData {

    /**
     * Stable proxy whose reads forward to mutableData and give NaN while no holder is attached.
     */
    public static class FundamentalData extends NamedDataHolderImpl implements IFundamentalDataHolder {
        private IFundamentalDataHolder mutableData;
        private String name;

        /**
         * Leaves both the holder name and name null, so toString returns null until setName is
         * called.
         */
        public FundamentalData() {
            super(null);
        }

        /**
         * The type name is stored twice: in the superclass and in the local name field used by
         * getName and toString.
         */
        public FundamentalData(FundamentalType type) {
            super(type.getName());
            setName(type.getName());
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public double takeValue(int index) throws ThinkScriptArgumentException {
            return take(index);
        }

        @Override
        public double take(int index) {
            // Reading the field once means the null check and the call use the same holder even if
            // updateFundamentals replaces it in between.
            IFundamentalDataHolder dataHolder = mutableData;
            return dataHolder == null ? Double.NaN : dataHolder.take(index);
        }
    }

    private IFundamentalDataHolder open;
    private IFundamentalDataHolder close;
    private IFundamentalDataHolder high;
    private IFundamentalDataHolder low;
    private IFundamentalDataHolder impVolatility;
    private IFundamentalDataHolder sequence;
    private IFundamentalDataHolder openInterest;
    private IFundamentalDataHolder volume;
    private IFundamentalDataHolder vwap;
    private IFundamentalDataHolder count;

    private final MarketDataLogic marketDataLogic;

    /**
     * Indexed by FundamentalType ordinal; slots for entity-plot types stay null.
     */
    public final FundamentalData[] proxies = new FundamentalData[FundamentalType.values().length];

    public SymbolData(MarketDataLogic marketDataLogic) {
        this.marketDataLogic = marketDataLogic;
        for (FundamentalType type : FundamentalType.values()) {
            if (!FundamentalType.isEntityPlot(type)) {
                proxies[type.ordinal()] = new FundamentalData(type);
            }
        }

        // Only NEW_MIDATA triggers a refresh; EXPANSION_CHANGED events are ignored here.
        marketDataLogic.addListener(event -> {
            if (event.equals(MarketDataLogic.NEW_MIDATA)) {
                updateFundamentals();
            }
        });
    }

    public IFundamentalDataHolder getOpen() {
        return open;
    }

    public IFundamentalDataHolder getClose() {
        return close;
    }

    public IFundamentalDataHolder getHigh() {
        return high;
    }

    public IFundamentalDataHolder getLow() {
        return low;
    }

    public IFundamentalDataHolder getVolume() {
        return volume;
    }

    public IFundamentalDataHolder getCount() {
        return count;
    }

    public IFundamentalDataHolder getSymbolPlot(FundamentalType type) {
        // Entity-plot slots are null, so they are rejected with an exception instead of returning
        // null.
        if (FundamentalType.isEntityPlot(type))
            throw new UnsupportedOperationException("please use getIconPlot() for " + type);
        return proxies[type.ordinal()];
    }

    private void updateFundamentals() {
        // Runs only after setMiData has stored the new source, so getTimeMachine returns that
        // source.
        open = getTimeMachine().provide(FundamentalType.OPEN);
        close = getTimeMachine().provide(FundamentalType.CLOSE);
        high = getTimeMachine().provide(FundamentalType.HIGH);
        low = getTimeMachine().provide(FundamentalType.LOW);
        impVolatility = getTimeMachine().provide(FundamentalType.IMP_VOLATILITY);
        sequence = getTimeMachine().provide(FundamentalType.SEQUENCE);
        openInterest = getTimeMachine().provide(FundamentalType.OPEN_INTEREST);
        volume = getTimeMachine().provide(FundamentalType.VOLUME);
        vwap = getTimeMachine().provide(FundamentalType.VWAP);
        count = getTimeMachine().provide(FundamentalType.TICK_COUNT);

        // provideFundamentalData below answers from the fields just assigned, which is why they
        // are filled before the proxies are rewired.
        final FundamentalDataProvider provider = new SymbolDataFundamentalsProvider();
        for (FundamentalType type : FundamentalType.values()) {
            if (!FundamentalType.isEntityPlot(type)) {
                // The constructor created a proxy for every non-entity type, so no slot reached
                // here is null.
                proxies[type.ordinal()].mutableData = provider.getSymbolPlot(type);
            }
        }
    }

    private ITimeMachine getTimeMachine() {
        return marketDataLogic.getMiData();
    }

    private class SymbolDataFundamentalsProvider extends DerivativeFundamentalsProvider {

        @Override
        public IFundamentalDataHolder provideFundamentalData(FundamentalType type) {
            if (FundamentalType.isEntityPlot(type)) {
                throw new UnsupportedOperationException("provideFundamentalData " + type);
            }

            // Ten types are mapped to fields; any other non-entity type falls through to null.
            switch (type) {
                case LOW:
                    return low;
                case HIGH:
                    return high;
                case OPEN:
                    return open;
                case CLOSE:
                    return close;
                case VOLUME:
                    return volume;
                case IMP_VOLATILITY:
                    return impVolatility;
                case OPEN_INTEREST:
                    return openInterest;
                case VWAP:
                    return vwap;
                case SEQUENCE:
                    return sequence;
                case TICK_COUNT:
                    return count;
            }
            return null;
        }
    }
}
