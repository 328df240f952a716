package com.fenvetro.toschart.patterns.model;

import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.util.Objects;

/**
 * Parameters which control pattern's display on the pattern panels.
 */
public abstract class BasePatternDisplayParameters
{
    /**
     * Color of pattern's trend lines.
     */
    protected final CustomColor trendlineColor;

    protected BasePatternDisplayParameters(CustomColor trendlineColor)
    {
        // A null color is rejected here, so subclasses' equals and hashCode can dereference
        // trendlineColor without null checks.
        this.trendlineColor = Objects.requireNonNull(trendlineColor, "Trendline color can't be null.");
    }

    /**
     * @return Trend line color.
     */
    public CustomColor getTrendlineColor()
    {
        return trendlineColor;
    }
}
