/*
 * Compiles a script with a missing operand through `DescriberStudyInitializer` and maps the result
 * to its error list, which is empty on success. The test expects at least one error, and the first
 * must quote the ';' token that the engine stopped at.
 */
package com.fenvetro.toschart.describer.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A rule script that does not compile.
 */
public class DescriberStudyInitializerTest {

    @Test
    public void aCompileErrorGivesAFailureWithTheEngineMessage() {
        // `match` takes the success branch first and the failure branch second, so a script that
        // compiled would give an empty list and fail the next assertion.
        List<String> errors = new DescriberStudyInitializer().initializeStudy("plot x = close + ;",
                CompositeCandleSymbol.parseComposite("AAPL"), ChartAggregationPeriod.DAY, ChartRange.MAX)
            .match(success -> Collections.<String>emptyList(), failure -> failure.getErrors());
        assertFalse(errors.isEmpty());
        assertTrue(errors.toString(), errors.get(0).contains("';'"));
    }
}
