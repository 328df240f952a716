package com.fenvetro.toschart.describer;

import com.fenvetro.tos.chartdata.ChartRange;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class describes a rule for description &mdash; conditions pairs, located in the rule.
 * These conditions pairs are executed in sequence (the first comes, the first go).
 */
public final class DescriberRule {
    private final RuleMatcher matcher;
    private final List<DescriberCondition> conditions;

    public DescriberRule(RuleMatcher matcher, List<DescriberCondition> conditions) {
        this.matcher = matcher;
        // Copied and unmodifiable, so the evaluation order of the conditions is fixed once the
        // rule is built.
        this.conditions = Collections.unmodifiableList(new ArrayList<>(conditions));
    }

    public RuleMatcher getMatcher() {
        return matcher;
    }

    List<DescriberCondition> getConditions() {
        return conditions;
    }

    /**
     * Range and period come from the matcher, so a rule built with a null matcher throws here.
     */
    public ChartRange getRange() {
        return matcher.getRange();
    }

    public CandlePeriod getPeriod() {
        return matcher.getPeriod();
    }

}
