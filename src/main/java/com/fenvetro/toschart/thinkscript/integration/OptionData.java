/*
 * Immutable chart entity for one option, built from an opraCode, pricing parameters and a
 * description, all of which must be non-null. Its time is derived once at construction: today's
 * chart-data day start plus whole days to expiration. That time drives date formatting and, with
 * the three other fields, equality and hashing. toString returns the description.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.fenvetro.tos.thinkscript.runtime.ChartEntity;
import com.fenvetro.tos.util.TimeDef;

import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * Represents OPTION for TimeMachine
 */
public final class OptionData implements ChartEntity {
    /**
     * Milliseconds in one day, 86,400,000.
     */
    private static final long DAY_LENGTH = 24L * 60L * 60L * 1000L;

    @NotNull private final String opraCode;
    @NotNull private final PricingParameters pp;
    @NotNull private final String description;
    private final long time;

    public OptionData(String opraCode, PricingParameters pp, String description) {
        if (opraCode == null) {
            throw new IllegalArgumentException("OpraCode can't be null");
        }
        if (pp == null) {
            throw new IllegalArgumentException("PricingParameters can't be null");
        }
        if (description == null) {
            throw new IllegalArgumentException("Description can't be null");
        }
        this.opraCode = opraCode;
        this.pp = pp;
        this.description = description;
        // The int cast truncates fractional days, so 2.7 days gives day_start + 172,800,000 ms;
        // the same parameters built on a different day give a different time.
        time = TimeDef.CHART_DATA.today().day_start + (int)pp.getDaysToExpiration() * DAY_LENGTH;
    }

    @NotNull
    public String getOpraCode() {
        return opraCode;
    }

    @NotNull
    public PricingParameters getPricingParameters() {
        return pp;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return description;
    }

    public String getDateTimeRepresentationFromEntity(TimeZone timeZone) {
        return DateTimeHelper.formatDateString(getTime(), timeZone);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OptionData that = (OptionData)o;

        // Time takes part in equality, so two options with the same code and parameters but built
        // on different days are not equal.
        return time == that.time &&
               description.equals(that.description) &&
               opraCode.equals(that.opraCode) &&
               pp.equals(that.pp);
    }

    @Override
    public int hashCode() {
        int result = opraCode.hashCode();
        result = 31 * result + pp.hashCode();
        result = 31 * result + description.hashCode();
        // Folds the 64-bit time into an int by XOR of its high and low halves.
        result = 31 * result + (int)(time ^ (time >>> 32));
        return result;
    }
}
