/*
 * Keeps, per symbol, the newest annual, quarterly and current fundamentals records and answers
 * single-field lookups from them. putData drops null, empty or invalid-period input. Otherwise it
 * swaps the symbol's holder for a new immutable one built by createWithUpdate. There, the current
 * slot always takes the latest record. The annual and quarterly slots keep the newest period and
 * conflate records of the same period. getValue reads the quarterly slot for non-annual keys;
 * annual keys pick between the annual and current records by field and by year.
 */
package com.fenvetro.toschart.stockfundamentals.model;

import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsSubscriptionKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StockFundamentalsCurrentMap implements StockFundamentalsMap {
    /**
     * Holders are never changed in place; each update puts a new holder for the symbol.
     */
    private final Map<String, CurrentDataHolder> internalMap = new ConcurrentHashMap<>();

    @Override
    public void putData(String symbol, StockFundamentalsData data) {
        if (symbol == null || data == null) {
            return;
        }

        if (symbol.isEmpty()) {
            return;
        }

        // Records whose reporting period StockFundamentalsPeriod rejects never reach a holder, so
        // they cannot create a symbol entry either.
        if (!StockFundamentalsPeriod.isValidReportingPeriod(data.getReportingPeriod())) {
            return;
        }

        CurrentDataHolder existing = internalMap.get(symbol);
        if (existing != null) {
            CurrentDataHolder updatedHolder = CurrentDataHolder.createWithUpdate(existing, data);

            internalMap.put(symbol, updatedHolder);
        } else {
            internalMap.put(symbol, CurrentDataHolder.create(data));
        }
    }

    @Override
    public double getValue(StockFundamentalsSubscriptionKey key) {
        final double notFound = Double.NaN;

        if (key == null || internalMap.isEmpty()) {
            return notFound;
        }

        CurrentDataHolder currentData = internalMap.get(key.getSymbol());

        if (currentData != null) {
            // Only annual keys can reach the current record; other keys read the quarterly slot
            // alone.
            StockFundamentalsData data = key.getPeriod().isAnnual() ? getLatestAnnualOrCurrentRecord(currentData, key) :
                    currentData.getQuarter();

            // A slot can be null, for example a quarterly key for a symbol that has so far
            // received only annual records, which yields NaN.
            if (data != null) {
                return data.getFromField(key.getHistoryField());
            }
        }

        return notFound;
    }

    /**
     * Raw quarter interval treated as the final quarter of a year.
     */
    private static final int LAST_QUARTER_INTERVAL = 4;

    private static StockFundamentalsData getLatestAnnualOrCurrentRecord(CurrentDataHolder currentDataHolder,
                                                                        StockFundamentalsSubscriptionKey key) {
        // Zero stands for an absent record, so any real year compares greater.
        int yearOfCurrentData = 0;
        int yearOfAnnualData = 0;

        final HistoryField historyField = key.getHistoryField();
        // For every field other than the three checked by isFieldOnCurrentRecord, annual keys read
        // only the annual record.
        if (!isFieldOnCurrentRecord(historyField)) {
            return currentDataHolder.getAnnual();
        }

        if (currentDataHolder.getQuarter() != null) {
            yearOfCurrentData = currentDataHolder.getQuarter().getPeriod().getYear();
            // after the last quarter, the current data counts toward the following year
            if (currentDataHolder.getQuarter().getPeriod().getRawInterval() == LAST_QUARTER_INTERVAL) {
                yearOfCurrentData++;
            }
        }

        if (currentDataHolder.getAnnual() != null) {
            yearOfAnnualData = currentDataHolder.getAnnual().getPeriod().getYear();
        }

        // Example: a quarter of year N with interval 4 counts as N+1; against an annual record of
        // year N, the current record wins. With interval 3 both are N, and ties go to the annual
        // record. The chosen slot may still be null.
        if (yearOfCurrentData > yearOfAnnualData) {
            return currentDataHolder.getCurrent();
        } else {
            return currentDataHolder.getAnnual();
        }
    }

    private static boolean isFieldOnCurrentRecord(HistoryField historyField) {
        return historyField.equals(HistoryField.EARNINGS_PER_SHARE_TTM) ||
                historyField.equals(HistoryField.DIVIDENDS_PER_SHARE_TTM) ||
                historyField.equals(HistoryField.CASH_FLOW_PER_SHARE_CURRENT);
    }

    @Override
    public boolean hasSymbol(String symbol) {
        return internalMap.containsKey(symbol);
    }

    @Override
    public void clear() {
        internalMap.clear();
    }

    /**
     * Three independent slots, any of which may be null; the holder is immutable.
     */
    private static class CurrentDataHolder {
        private final StockFundamentalsData annual;
        private final StockFundamentalsData quarter;
        private final StockFundamentalsData current;

        private CurrentDataHolder(StockFundamentalsData annual, StockFundamentalsData quarter,
                                  StockFundamentalsData current) {
            this.annual = annual;
            this.quarter = quarter;
            this.current = current;
        }

        private CurrentDataHolder(CurrentDataHolder another) {
            this(another.getAnnual(), another.getQuarter(), another.getCurrent());
        }

        /**
         * The current check comes first, then the annual check. Anything else, including restated
         * quarterly records, goes to the quarter slot.
         */
        public static CurrentDataHolder create(StockFundamentalsData data) {
            if (data.isCurrentRecord()) {
                return new CurrentDataHolder(null, null, data);
            } else if (data.isAnnualRecord()) {
                return new CurrentDataHolder(data, null, null);
            } else {
                return new CurrentDataHolder(null, data, null);
            }
        }

        public static CurrentDataHolder createWithUpdate(CurrentDataHolder existing, StockFundamentalsData newData) {
            StockFundamentalsPeriod newDataPeriod = newData.getPeriod();

            // The current slot is replaced without any period comparison.
            if (newData.isCurrentRecord()) {
                return new CurrentDataHolder(existing.getAnnual(), existing.getQuarter(), newData);
            }

            if (newData.isAnnualRecord()) {
                StockFundamentalsData existingAnnualData = existing.getAnnual();

                if (existingAnnualData == null) {
                    return new CurrentDataHolder(newData, existing.getQuarter(), existing.getCurrent());
                } else {
                    // A newer year replaces the annual record, the same year is merged, and an
                    // older year leaves the holder as it was.
                    if (newData.getPeriod().getYear() > existingAnnualData.getPeriod().getYear()) {
                        return new CurrentDataHolder(newData, existing.getQuarter(), existing.getCurrent());
                    } else if (newData.getPeriod().getYear() == existingAnnualData.getPeriod().getYear()) {
                        StockFundamentalsData conflated = StockFundamentalsData
                                .conflate(existingAnnualData, newData, newData.isRestated());

                        return new CurrentDataHolder(conflated, existing.getQuarter(), existing.getCurrent());
                    } else {
                        return new CurrentDataHolder(existing);
                    }
                }
            }

            // Records that reach this point are neither current nor annual and are treated as
            // quarterly.
            StockFundamentalsData existingQuarterlyData = existing.getQuarter();

            if (existingQuarterlyData == null) {
                return new CurrentDataHolder(existing.getAnnual(), newData, existing.getCurrent());
            }

            final StockFundamentalsPeriod existingQuarterlyPeriod = existingQuarterlyData.getPeriod();

            if (isNewerQuarterlyData(newDataPeriod, existingQuarterlyPeriod)) {
                return new CurrentDataHolder(existing.getAnnual(), newData, existing.getCurrent());
            }

            // Same year and same interval means the same quarter, so the two records are merged
            // rather than replaced.
            if ((newDataPeriod.getYear() == existingQuarterlyPeriod.getYear()) &&
                    (newDataPeriod.getRawInterval() == existingQuarterlyPeriod.getRawInterval())) {

                StockFundamentalsData conflated = StockFundamentalsData
                        .conflate(existingQuarterlyData, newData, newData.isRestated());
                return new CurrentDataHolder(existing.getAnnual(), conflated, existing.getCurrent());
            }

            // An older quarter leaves the slots unchanged but still yields a new holder instance.
            return new CurrentDataHolder(existing);
        }

        /**
         * Orders by year, then by interval: year N interval 1 is newer than year N-1 interval 4.
         */
        private static boolean isNewerQuarterlyData(StockFundamentalsPeriod newData,
                                                    StockFundamentalsPeriod existingData) {
            if (newData.getYear() > existingData.getYear()) {
                return true;
            }

            return newData.getYear() == existingData.getYear() &&
                    newData.getRawInterval() > existingData.getRawInterval();
        }

        public StockFundamentalsData getAnnual() {
            return annual;
        }

        public StockFundamentalsData getQuarter() {
            return quarter;
        }

        private StockFundamentalsData getCurrent() {
            return current;
        }
    }
}
