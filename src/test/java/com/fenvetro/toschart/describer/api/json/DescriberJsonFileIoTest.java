/*
 * Stores three rules to a temporary JSON file with `DescriberJsonFileIo` and loads them back,
 * expecting a list equal to the one stored. There is one rule per kind of symbol rule: a stock
 * symbol type, an explicit list of two symbols, and any symbol. Each has its own time frame, so
 * the symbol rules, the candle periods and the ranges all have to survive the JSON round trip.
 */
package com.fenvetro.toschart.describer.api.json;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.describer.api.AnySymbolRule;
import com.fenvetro.toschart.describer.api.CollectionSymbolRule;
import com.fenvetro.toschart.describer.api.DescriberConditionModel;
import com.fenvetro.toschart.describer.api.DescriberRuleModel;
import com.fenvetro.toschart.describer.api.SymbolTypeRule;
import com.fenvetro.toschart.describer.api.TimeFrameRule;
import com.dxfeed.event.candle.CandlePeriod;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Rules stored to JSON and loaded back.
 */
public class DescriberJsonFileIoTest {

    @Test
    public void storesAndLoadsEveryKindOfSymbolRule() throws IOException {
        // One shared condition list, so any difference after loading comes from the symbol rules
        // or the time frames.
        List<DescriberConditionModel> conditions = Collections.singletonList(
            new DescriberConditionModel("plot up = close > open;", "plot c = close;", "close {c|#.00}"));
        List<DescriberRuleModel> rules = Arrays.asList(
            new DescriberRuleModel(new SymbolTypeRule(SymbolTypeRule.Type.STOCK),
                new TimeFrameRule(CandlePeriod.DAY, ChartRange.YEAR1), conditions),
            new DescriberRuleModel(new CollectionSymbolRule(Arrays.asList("AAPL", "/ES")),
                new TimeFrameRule(CandlePeriod.parse("5m"), ChartRange.DAY5), conditions),
            new DescriberRuleModel(new AnySymbolRule(), new TimeFrameRule(CandlePeriod.DAY, ChartRange.MAX), conditions));
        String file = Files.createTempFile("rules", ".json").toString();
        DescriberJsonFileIo io = new DescriberJsonFileIo();
        io.storeRules(file, rules);
        // The check relies on the models' `equals`, so the loaded list must match the stored one
        // element for element and in the same order.
        assertEquals(rules, io.loadRules(file));
    }
}
