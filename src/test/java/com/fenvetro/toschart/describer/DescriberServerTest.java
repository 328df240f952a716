/*
 * Starts one describer server for the whole class from files written to a temporary directory: a
 * CSV of daily candles, a JSON rules file and a properties file that names both. The tests then
 * check the descriptions it returns. They call the server directly, through an RMI client proxy,
 * and on a second server built in code over a feed that never answers. The `text` helpers turn a
 * `Description` into what a client would show, with value pieces formatted by their own pattern,
 * so every check compares plain strings. The server and its address are static and shared, and
 * each test only reads from them.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.describer.api.CollectionSymbolRule;
import com.fenvetro.toschart.describer.api.DescriberConditionModel;
import com.fenvetro.toschart.describer.api.DescriberRuleModel;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.api.Description;
import com.fenvetro.toschart.describer.api.DescriptionPiece;
import com.fenvetro.toschart.describer.api.DescriptionTriple;
import com.fenvetro.toschart.describer.api.TimeFrameRule;
import com.fenvetro.toschart.describer.api.json.DescriberJsonFileIo;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.promise.Promise;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The describer server started from a settings file, over daily candles of a candle file.
 */
public class DescriberServerTest {
    /**
     * Four AAPL rows and three MSFT rows of daily candles. The sixth field is the close that the
     * rules average. AAPL ends above a rising three-bar average and MSFT below a falling one, so a
     * different condition is true for each symbol.
     */
    private static final String CANDLES = String.join("\n",
        "AAPL{=d},2026-12-01,10,11,9,10,100",
        "AAPL{=d},2026-12-02,10,13,10,12,100",
        "AAPL{=d},2026-12-03,12,15,12,14,100",
        "AAPL{=d},2026-12-04,14,18,14,17,100",
        "MSFT{=d},2026-12-01,20,21,19,20,100",
        "MSFT{=d},2026-12-02,20,20,17,18,100",
        "MSFT{=d},2026-12-03,18,18,15,16,100");
    /**
     * Daily candles over the maximum range, the same time frame that `describe(symbol)` below asks
     * for, so rules built with it match those calls.
     */
    private static final TimeFrameRule DAILY_MAX = new TimeFrameRule(CandlePeriod.DAY, ChartRange.MAX);

    /**
     * Kept so the RMI test can connect its client to the same address the server was bound to.
     */
    private static String address;
    private static DescriberServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // The properties name the rules file and the candle file without a directory, so all three
        // files are written side by side in this one directory.
        Path dir = Files.createTempDirectory("describer");
        Files.writeString(dir.resolve("candles.csv"), CANDLES);
        // The first rule covers both symbols over DAILY_MAX with two opposite conditions, so
        // exactly one of them holds for each symbol. Each condition model takes the condition
        // script, the script that computes the template's values and the template. The second rule
        // covers only AAPL over YEAR20. `describe(symbol, DAY, MAX)` never picks it, but the
        // symbol-only `describe` still returns it.
        new DescriberJsonFileIo().storeRules(dir.resolve("rules.json").toString(), Arrays.asList(
            new DescriberRuleModel(new CollectionSymbolRule(Arrays.asList("AAPL", "MSFT")), DAILY_MAX, Arrays.asList(
                new DescriberConditionModel("plot up = close > Average(close, 3);", "plot avg = Average(close, 3);",
                    "${this_symbol} is above its average {avg|#.00}"),
                new DescriberConditionModel("plot down = close <= Average(close, 3);", "plot avg = Average(close, 3);",
                    "${this_symbol} is below its average {avg|#.00}"))),
            new DescriberRuleModel(new CollectionSymbolRule(Collections.singletonList("AAPL")),
                new TimeFrameRule(CandlePeriod.DAY, ChartRange.YEAR20), Collections.singletonList(
                    new DescriberConditionModel("plot always = 1;", "plot last = close;", "last {last|#.0}")))));
        // The port comes from `freePort`, and the full address is kept for the RMI client test.
        address = "localhost:" + freePort();
        Files.writeString(dir.resolve("describer.properties"), String.join("\n",
            "rmiBindAddress=" + address, "rmiThreadsCount=2", "calculationThreadsCount=2", "timeoutMillis=20000",
            "referenceRootUrl=http://localhost/ref", "rulesFile=rules.json", "candleFile=candles.csv"));
        // Reads the properties just written and returns the running server that every test uses.
        server = DescriberMain.start(dir.resolve("describer.properties"));
    }

    /**
     * Binding to port 0 makes the operating system choose an unused port. The try-with-resources
     * block closes the socket again so that the server can bind that port.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Blocks for at most 20 seconds, so a call that never completes fails the test instead of
     * hanging it.
     */
    private static <T> T await(Promise<T> promise) {
        return promise.await(20, TimeUnit.SECONDS);
    }

    /** The text a client shows: plain text as is, values in their format. */
    static String text(Description description) {
        // Pieces within a line are concatenated and lines are joined with a newline. A failure
        // becomes "Failure: " followed by its message, so failures can be compared as strings too.
        return description.match(
            success -> success.getPieces().stream()
                .map(line -> line.stream().map(DescriberServerTest::text).collect(Collectors.joining()))
                .collect(Collectors.joining("\n")),
            failure -> "Failure: " + failure.getMessage());
    }

    /**
     * A value piece without a pattern falls back to "#.####". US symbols keep the decimal
     * separator a dot whatever the default locale is, so 14.333… with "#.00" gives "14.33". Link
     * pieces show their text and TLC link pieces show their study id.
     */
    private static String text(DescriptionPiece piece) {
        return piece.match(
            plain -> plain.getText(),
            value -> new DecimalFormat(value.getFormatPattern().orElse("#.####"),
                DecimalFormatSymbols.getInstance(Locale.US)).format(value.getValue()),
            link -> link.getText(),
            tlcLink -> tlcLink.getStudyId());
    }

    /**
     * Describes the symbol over daily candles and the maximum range, which only the first rule
     * matches.
     */
    private static Description describe(String symbol) {
        return await(server.describe(symbol, ChartAggregationPeriod.DAY, ChartRange.MAX));
    }

    @Test
    public void describesByTheMatchingRuleWithTheComputedValue() {
        // closes 12, 14, 17: average 14.33, last close above it
        assertEquals("AAPL is above its average 14.33", text(describe("AAPL")));
    }

    @Test
    public void skipsAFalseConditionAndFailsWithoutARule() {
        // closes 20, 18, 16: average 18, last close below it; the "above" condition is false
        assertEquals("MSFT is below its average 18.00", text(describe("MSFT")));
        // IBM appears in no rule's symbol list, so the server answers with a failure that names
        // the symbol, the aggregation (printed through `CandlePeriod.DAY`) and the range.
        assertEquals("Failure: No rule for (symbol: IBM, aggregation: " + CandlePeriod.DAY + ", range: Max)",
            text(describe("IBM")));
    }

    @Test
    public void describesASymbolByEveryFullyMatchingRule() {
        // Without a time frame, every rule whose symbol rule matches yields one triple. AAPL is in
        // both rules, so there are two descriptions, and the second formats the last close 17 with
        // "#.0" as "17.0". They are sorted so the check does not depend on the order the triples
        // arrive in.
        List<DescriptionTriple> triples = await(server.describe("AAPL"));
        assertEquals(Arrays.asList("AAPL is above its average 14.33", "last 17.0"),
            triples.stream().map(t -> text(t.getDescription())).sorted().collect(Collectors.toList()));
    }

    @Test
    public void aClientOverRmiGetsTheSameDescription() {
        // A client-side endpoint connected to the shared server's address. The `finally` block
        // disconnects it even when the check fails.
        RMIEndpoint endpoint = RMIEndpoint.createEndpoint(RMIEndpoint.Side.CLIENT);
        endpoint.connect(address);
        try {
            DescriberService client = endpoint.getClient().getProxy(DescriberService.class);
            Description remote = await(client.describe("AAPL", ChartAggregationPeriod.DAY, ChartRange.MAX));
            // Compares the description received over RMI with the one the server gives locally, so
            // the two must be equal.
            assertEquals(describe("AAPL"), remote);
        } finally {
            endpoint.disconnect();
        }
    }

    @Test
    public void aSlowFeedGivesTheTimeoutFailure() throws IOException {
        // A feed whose time-series promise is never completed, so a calculation waits on it until
        // the server's own timeout ends it.
        DXFeed silentFeed = new DXFeed() {
            @Override
            public <E> Promise<List<E>> getTimeSeriesPromise(Class<E> type, Object symbol, long from, long to) {
                return new Promise<>();
            }
        };
        // A second server with one RMI thread, one calculation thread, a 300 ms timeout and a
        // fresh port. It gets its single rule through `DescriberSerializationUtils.convert`
        // instead of from a file.
        DescriberServer slow = new DescriberServer(silentFeed, new DescriberServerProperties() {
            public String getRmiBindAddress() {
                return "localhost:" + port();
            }

            public Integer getRmiThreadsCount() {
                return 1;
            }

            public Integer getDescriberCalculationThreadsCount() {
                return 1;
            }

            public String getReferenceRootUrl() {
                return "http://localhost/ref";
            }

            public long getDescriberTimeoutMillis() {
                return 300;
            }
        }, DescriberSerializationUtils.convert(Collections.singletonList(new DescriberRuleModel(
            new CollectionSymbolRule(Collections.singletonList("AAPL")), DAILY_MAX, Collections.singletonList(
                new DescriberConditionModel("plot always = 1;", "plot last = close;", "last {last}"))))));
        // The failure "Timeout" is expected after about 300 ms, well within the 20 seconds that
        // `await` allows.
        assertEquals(Description.failure("Timeout"),
            await(slow.describe("AAPL", ChartAggregationPeriod.DAY, ChartRange.MAX)));
    }

    /**
     * Turns `freePort`'s checked IOException into an IllegalStateException so that `port()` can be
     * called from `getRmiBindAddress`, which declares no exception here. Each call gives a new
     * port.
     */
    private static int port() {
        try {
            return freePort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
