/*
 * Keeps fundamentals records per symbol in two separate stores, one for annual periods and one for
 * quarterly periods. Each store maps a symbol to a tree of records sorted by numeric period ID.
 * putData checks a record, then either inserts it or merges it into the record already held for
 * the same period. getValue picks the store from the key's period and reads one field; when an
 * annual year is missing, it can fall back to the current annual record by looking at the
 * quarterly store. clear empties both stores, which are plain HashMap and TreeMap with no locking.
 */
package com.fenvetro.toschart.stockfundamentals.model;

import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsSubscriptionKey;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class StockFundamentalsHistoryMap implements StockFundamentalsMap {
    /**
     * Inner trees are ordered by the integer value of StockFundamentalsPeriod.uniqueID, not by
     * string order, so "00" (year 0) comes before "20174", which comes before "20180".
     */
    private final Map<String, TreeMap<String, StockFundamentalsData>> internalAnnualTreeMap; // symbol > {annual period-> data}
    private final Map<String, TreeMap<String, StockFundamentalsData>> internalQuarterlyTreeMap; // symbol > {quarterly period-> data}

    /**
     * Interval value of the fourth quarter; when the latest stored quarter has this interval,
     * getValueInternal moves the derived current year forward by one.
     */
    private static final int LAST_QUARTER_INTERVAL = 4;

    public StockFundamentalsHistoryMap() {
        internalAnnualTreeMap = new HashMap<>();
        internalQuarterlyTreeMap = new HashMap<>();
    }

    @Override
    public void putData(String symbol, StockFundamentalsData data) {
        // Null records, records with an empty symbol and records with an unrecognized
        // reporting-period code are all dropped silently, so the caller gets no signal that
        // nothing was stored.
        if (symbol == null || data == null) {
            return;
        }
        if (symbol.isEmpty()) {
            return;
        }
        if (!StockFundamentalsPeriod.isValidReportingPeriod(data.getReportingPeriod())) {
            return;
        }
        // The same period decides both the inner key and which of the two stores receives the
        // record.
        StockFundamentalsPeriod fundamentalsPeriod = data.getPeriod();
        String periodID = fundamentalsPeriod.uniqueID();
        boolean isAnnual = fundamentalsPeriod.isAnnual();

        boolean hasSymbol = chooseMap(isAnnual).containsKey(symbol);
        if (hasSymbol) {
            TreeMap<String, StockFundamentalsData> map = chooseMap(isAnnual).get(symbol);
            // When the period is already present, a year-0 (current annual) record keeps the copy
            // stored first; any other period is merged with the existing record, and the incoming
            // record's restated flag is passed through to conflate.
            if (map.containsKey(periodID)) {
                // skip current annual
                if (fundamentalsPeriod.getYear() == StockFundamentalsMap.CURRENT_YEAR) {
                    return;
                }
                StockFundamentalsData existingData = map.get(periodID);

                StockFundamentalsData conflatedData;
                if (data.isRestated()) {
                    conflatedData = StockFundamentalsData.conflate(existingData, data, true);
                } else {
                    conflatedData = StockFundamentalsData.conflate(existingData, data, false);
                }
                map.put(periodID, conflatedData);
            } else {
                map.put(periodID, data);
            }
        } else {
            // Reached only when the symbol is absent, so compute builds a fresh tree with the
            // numeric comparator and stores the first record in it.
            chooseMap(isAnnual)
                    .compute(symbol, (s, v) -> new TreeMap<>(Comparator.comparingInt(Integer::parseInt)))
                    .put(periodID, data);
        }
    }

    @Override
    public double getValue(StockFundamentalsSubscriptionKey key) {
        double notFound = Double.NaN;

        // Returns NaN for a null key, when both stores are empty, or when the chosen store has no
        // entry for the symbol.
        if (key == null || (internalAnnualTreeMap.isEmpty() && internalQuarterlyTreeMap.isEmpty())) {
            return notFound;
        }

        TreeMap<String, StockFundamentalsData> map = chooseMap(key.getPeriod().isAnnual()).get(key.getSymbol());
        if (map != null) {
            return getValueInternal(key, map);
        }
        return notFound;
    }

    @Override
    public boolean hasSymbol(String symbol) {
        return internalAnnualTreeMap.containsKey(symbol) || internalQuarterlyTreeMap.containsKey(symbol);
    }

    @Override
    public void clear() {
        internalQuarterlyTreeMap.clear();
        internalAnnualTreeMap.clear();
    }

    private Map<String, TreeMap<String, StockFundamentalsData>> chooseMap(boolean annual) {
        return annual ? internalAnnualTreeMap : internalQuarterlyTreeMap;
    }

    /**
     * An exact period-ID match returns that record's field. Otherwise only annual requests can
     * fall back, and every other miss yields NaN.
     */
    private double getValueInternal(StockFundamentalsSubscriptionKey key,
                                    TreeMap<String, StockFundamentalsData> map) {
        double notFound = Double.NaN;

        String uniqueID = key.getPeriod().uniqueID();
        int keyYear = key.getPeriod().getYear();
        key.getSymbol();

        StockFundamentalsData data = map.get(uniqueID);
        if (data != null) {
            return data.getFromField(key.getHistoryField());
        } else {
            // Annual data for the requested year is missing: fall back to the first annual record
            // when the requested year is the current reporting year derived from the latest quarter.
            if (key.getPeriod().isAnnual()) {
                // The fallback needs the quarterly store to hold the symbol; lastEntry is the
                // numerically highest ID, that is, the latest stored quarter.
                Map.Entry<String, StockFundamentalsData> latestQuarterlyEntry =
                        internalQuarterlyTreeMap.containsKey(key.getSymbol()) ? internalQuarterlyTreeMap.get(key.getSymbol()).lastEntry() : null;

                if (latestQuarterlyEntry == null) {
                    return notFound;
                }

                StockFundamentalsPeriod period = latestQuarterlyEntry.getValue().getPeriod();

                int yearOfCurrentRecord = period.getYear();

                // if the latest available quarter was the 4th quarter, the current year is the next one
                // (since Q4 closes the year).
                if (period.getRawInterval() == LAST_QUARTER_INTERVAL) {
                    yearOfCurrentRecord += 1;
                }

                // Example: if the latest quarter is year Y, Q4, the current year becomes Y+1, so a
                // request for annual Y+1 returns the first annual entry, but only if it is the
                // year-0 record; since "00" sorts lowest, that record comes first whenever it is
                // stored. If the latest quarter is year Y, Q2, the current year stays Y.
                if (keyYear == yearOfCurrentRecord) {
                    StockFundamentalsData firstData = map.firstEntry().getValue();
                    if (firstData.getPeriod().getYear() == StockFundamentalsMap.CURRENT_YEAR) {
                        return firstData.getFromField(key.getHistoryField());
                    }
                }
            }
        }
        return notFound;
    }
}
