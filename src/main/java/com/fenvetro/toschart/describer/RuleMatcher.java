/*
 * Ranks how well a rule fits a request by combining a symbol predicate with a time frame matcher:
 * check yields FULL_MATCH through SYMBOL_MATCH, or NO_MATCH when the symbol does not fit, whatever
 * the time frame. find returns the first item that fully matches, otherwise the best partial match
 * by Result order, and findFullMatches keeps rules that fully match at their own period and range.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class RuleMatcher {

    private final SymbolMatcher symbolMatcher;
    private final TimeFrameMatcher timeframeMatcher;

    RuleMatcher(SymbolMatcher symbolMatcher, TimeFrameMatcher timeframeMatcher) {
        this.symbolMatcher = symbolMatcher;
        this.timeframeMatcher = timeframeMatcher;
    }

    /**
     * A symbol mismatch ends the check, so the time frame matcher is consulted only for matching
     * symbols; a time frame NO_MATCH then still counts as SYMBOL_MATCH.
     */
    private Result check(CompositeCandleSymbol symbol, CandlePeriod period, ChartRange range) {
        if (!symbolMatcher.matches(symbol))
            return RuleMatcher.Result.NO_MATCH;

        TimeFrameMatcher.Result timeFrameMatchResult = timeframeMatcher.check(period, range);
        switch (timeFrameMatchResult) {
            case NO_MATCH:
                return Result.SYMBOL_MATCH;
            case FULL_MATCH:
                return Result.FULL_MATCH;
            case PERIOD_MATCH:
                return Result.PERIOD_MATCH;
            case CANDLE_TYPE_MATCH:
                return Result.CANDLE_TYPE_MATCH;
            case RANGE_MATCH:
                return Result.RANGE_MATCH;
            default:
                throw new IllegalStateException("Unhandled TimeFrameMatcher.Result value: " +
                    timeFrameMatchResult);
        }
    }

    public static List<DescriberRule> findFullMatches(List<DescriberRule> rules, CompositeCandleSymbol compositeSymbol) {
        return rules.stream().filter(rule -> rule.getMatcher().matchesFully(compositeSymbol)).collect(Collectors.toList());
    }

    /**
     * Uses the rule's own period and range, so it only asks whether the symbol fits the rule.
     */
    private boolean matchesFully(CompositeCandleSymbol compositeSymbol) {
        return check(compositeSymbol, this.getPeriod(), this.getRange()) == Result.FULL_MATCH;
    }

    /**
     * A full match returns at once even when partial matches came earlier in the list.
     */
    public static <V> Optional<V> find(List<V> vs, Function<V, RuleMatcher> getter,
        CompositeCandleSymbol symbol, CandlePeriod period, ChartRange range)
    {
        Map<Result, List<V>> candidates = new EnumMap<>(Result.class);
        for (V v : vs) {
            Result result = getter.apply(v).check(symbol, period, range);
            if (result == Result.NO_MATCH) {
                continue;
            }
            if (result == Result.FULL_MATCH) {
                return Optional.of(v);
            }
            candidates.computeIfAbsent(result, k -> new ArrayList<>()).add(v);
        }

        // partial matches are preferred in the declaration order of Result
        for (Result result : Result.values()) {
            // Example: items A (RANGE_MATCH), B and C (both PERIOD_MATCH) give B, since
            // PERIOD_MATCH is declared before RANGE_MATCH and B precedes C.
            if (candidates.containsKey(result))
                return Optional.of(candidates.get(result).get(0));
        }
        return Optional.empty();
    }

    ChartRange getRange() {
        return this.timeframeMatcher.getRange();
    }

    CandlePeriod getPeriod() {
        return this.timeframeMatcher.getPeriod();
    }

    /**
     * Declaration order is the preference order used by find, so reordering constants changes
     * which partial match wins.
     */
    enum Result {

        FULL_MATCH,


        PERIOD_MATCH,


        CANDLE_TYPE_MATCH,


        RANGE_MATCH,


        SYMBOL_MATCH,


        NO_MATCH
    }
}
