/*
 * Lists the ways several data points can be combined into one value (averaged, summed or taken
 * from the end of the period), each with a label looked up through LocalizerHook when the enum
 * initializes.
 */
package com.fenvetro.toschart.fred.model;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Method that is used to aggregate multiple data points into one.
 */
public enum AggregationMethod {
    AVERAGE(LocalizerHook.getString_u("toschart.fred.model.AggregationMethod.Average", "Average")),
    SUM(LocalizerHook.getString_u("toschart.fred.model.AggregationMethod.Sum", "Sum")),
    END_OF_PERIOD(LocalizerHook.getString_u("toschart.fred.model.AggregationMethod.EndOfPeriod", "End of Period"));

    private final String labelText;

    AggregationMethod(String labelText) {
        this.labelText = labelText;
    }

    public String getLabelText() {
        return labelText;
    }
}
