/*
 * Factory for calculation agents. ThinkscriptBasedDataProvider calls createAgent on every init,
 * passing its time sequence, the main calculation data and a listener that receives calculation
 * sizes.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationAgent;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationListener;

/**
 * A holder of a ThinkscriptCalculationAgent creation method.
 */
public interface ThinkscriptCalculation<A extends ThinkscriptCalculationAgent<?>> {
    A createAgent(TimeSeq timeSeq, CalculationData output,
                  ThinkscriptCalculationListener calculationListener);
}
