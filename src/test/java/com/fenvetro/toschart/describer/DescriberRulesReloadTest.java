/*
 * Writes a temporary directory holding one candle file, a rules file and a properties file, then
 * starts a describer server from the properties. While the server runs, the test rewrites the
 * rules file and polls until descriptions follow the new rule. It then writes a truncated rules
 * file and waits for a WARNING from the main class's logger. Descriptions must still use the last
 * good rules.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.describer.api.CollectionSymbolRule;
import com.fenvetro.toschart.describer.api.DescriberConditionModel;
import com.fenvetro.toschart.describer.api.DescriberRuleModel;
import com.fenvetro.toschart.describer.api.DescriptionTriple;
import com.fenvetro.toschart.describer.api.TimeFrameRule;
import com.fenvetro.toschart.describer.api.json.DescriberJsonFileIo;
import com.dxfeed.event.candle.CandlePeriod;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A running describer takes the rules of its rewritten rules file, and keeps them when the file is broken.
 */
public class DescriberRulesReloadTest {

    /**
     * One rule for a single symbol on daily candles over the maximum range; its condition always
     * holds, and the description shows the symbol and the last close with one decimal.
     */
    private static DescriberRuleModel lastCloseRule(String symbol) {
        return new DescriberRuleModel(new CollectionSymbolRule(Collections.singletonList(symbol)),
            new TimeFrameRule(CandlePeriod.DAY, ChartRange.MAX), Collections.singletonList(
                new DescriberConditionModel("plot always = 1;", "plot last = close;", "${this_symbol} {last|#.0}")));
    }

    /**
     * Each call waits up to 20 s for the server's answer.
     */
    private static List<String> describe(DescriberServer server, String symbol) {
        return server.describe(symbol).await(20, TimeUnit.SECONDS).stream()
            .map(DescriptionTriple::getDescription).map(DescriberServerTest::text).collect(Collectors.toList());
    }

    @Test
    public void rewrittenRulesFileIsTakenAndABrokenOneKeepsTheRules() throws Exception {
        Path dir = Files.createTempDirectory("describer");
        Path rules = dir.resolve("rules.json");
        // The MSFT row's 16 is the value that later appears as "MSFT 16.0".
        Files.writeString(dir.resolve("candles.csv"), "AAPL{=d},2026-12-01,10,11,9,10,100\n"
            + "MSFT{=d},2026-12-01,20,21,19,16,100");
        DescriberJsonFileIo io = new DescriberJsonFileIo();
        io.storeRules(rules.toString(), Collections.singletonList(lastCloseRule("AAPL")));
        int port;
        // Binding to port 0 picks a free port, which is released and then given to the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(dir.resolve("describer.properties"), String.join("\n",
            "rmiBindAddress=localhost:" + port, "rmiThreadsCount=1", "calculationThreadsCount=1", "timeoutMillis=20000",
            "referenceRootUrl=http://localhost/ref", "rulesFile=rules.json", "candleFile=candles.csv"));
        DescriberServer server = DescriberMain.start(dir.resolve("describer.properties"));
        // The first rules name only AAPL, so MSFT gets no description.
        assertEquals(Collections.emptyList(), describe(server, "MSFT"));

        io.storeRules(rules.toString(), Collections.singletonList(lastCloseRule("MSFT")));
        long deadline = System.currentTimeMillis() + 20_000;
        // Polls for up to 20 s until the rewritten file is taken.
        while (describe(server, "MSFT").isEmpty() && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        assertEquals(Collections.singletonList("MSFT 16.0"), describe(server, "MSFT"));
        // AAPL gets nothing now, so the rules are replaced by the new file, not merged with the
        // old ones.
        assertEquals(Collections.emptyList(), describe(server, "AAPL"));

        CountDownLatch refused = new CountDownLatch(1);
        // The handler is attached before the broken file is written, so the warning cannot be
        // missed.
        Logger.getLogger(DescriberMain.class.getName()).addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.WARNING)
                    refused.countDown();
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Truncated JSON that cannot be parsed.
        Files.writeString(rules, "{\"rules\": [{\"symbolRule\": ");
        assertTrue(refused.await(20, TimeUnit.SECONDS));
        // After the refused reload the MSFT rule still answers.
        assertEquals(Collections.singletonList("MSFT 16.0"), describe(server, "MSFT"));
    }
}
