/*
 * Builds a strategy order report for the chart's current symbol and renders it through the bundled
 * report.xsl stylesheet. createHtmlHistory calls createNode, which joins the strategy order
 * records of every chart item into one list. createNode then builds a DOM whose root carries the
 * dollar value, localized column titles and summary lines, and adds one order child per record.
 * processDocument runs the stylesheet over that DOM and returns the transformed text. Each call
 * reads chart data, subscription, time zone and API values afresh, and the elapsed time of the
 * transform step is recorded in a histogram.
 */
package com.fenvetro.toschart.thinkscript.strategy_report.report;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.tos.thinkscript.strategies.StateRecord;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptDataProvider;
import com.fenvetro.toschart.util.StringEscapeUtils;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.Utilities;
import com.dxfeed.event.candle.CandlePeriod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OrderReportCreator {
    @NonNls
    public static final String DV_NAME = "dv";
    @NonNls
    public static final String ORDER_NAME = "order";
    @NonNls
    private static final String REPORT_FILE = "report.xsl";
    private static final String STRATEGY_REPORT_TITLE =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.StrategyReportTitle", "Strategy report");
    private static final String STRATEGY_REPORT_SYMBOL_TEMPLATE =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.StrategyReportSymbolTemplate", "Symbol: %s");
    private static final String STRATEGY_REPORT_WORK_TIME_TEMPLATE =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.StrategyReportWorkTimeTemplate", "Work Time: %1$s - %2$s");
    private static final String REPORT_COLUMN_ID =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.ReportColumnId", "Id");
    private static final String REPORT_COLUMN_STRATEGY =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.ReportColumnStrategy", "Strategy");
    private static final String REPORT_COLUMN_SIDE =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.ReportColumnSide", "Side");
    private static final String REPORT_COLUMN_QUANTITY =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.ReportColumnQuantity", "Quantity");
    private static final String REPORT_COLUMN_AMOUNT =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.ReportColumnAmount", "Amount");
    private static final String REPORT_COLUMN_PRICE =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.ReportColumnPrice", "Price");
    private static final String REPORT_COLUMN_DATE_TIME =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.ReportColumnDateTime", "Date/Time");
    private static final String REPORT_COLUMN_TRADE_PL =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.ReportColumnTradePl", "Trade P/L");
    private static final String REPORT_COLUMN_PL =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.ReportColumnPl", "P/L");
    private static final String REPORT_COLUMN_POSITION =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.ReportColumnPosition", "Position");
    private static final String STRATEGY_REPORT_MAX_PL_TEMPLATE =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.StrategyReportMaxPlTemplate", "Max trade P/L: %s");
    private static final String STRATEGY_REPORT_TOTAL_PL_TEMPLATE =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.StrategyReportTotalPlTemplate", "Total P/L: %s");
    private static final String STRATEGY_REPORT_TOTAL_ORDERS_TEMPLATE =
        LocalizerHook.getString_u("toschart.thinkscript.strategy_report.report.OrderReportCreator.StrategyReportTotalOrdersTemplate", "Total order(s): %d");

    @NonNls
    private static final Map<String, String> ORDER_TABLE_COLUMN_TITLES = new HashMap<>();

    static {
        ORDER_TABLE_COLUMN_TITLES.put("REPORT_COLUMN_ID", REPORT_COLUMN_ID);
        ORDER_TABLE_COLUMN_TITLES.put("REPORT_COLUMN_STRATEGY", REPORT_COLUMN_STRATEGY);
        ORDER_TABLE_COLUMN_TITLES.put("REPORT_COLUMN_SIDE", REPORT_COLUMN_SIDE);
        ORDER_TABLE_COLUMN_TITLES.put("REPORT_COLUMN_QUANTITY", REPORT_COLUMN_QUANTITY);
        ORDER_TABLE_COLUMN_TITLES.put("REPORT_COLUMN_AMOUNT", REPORT_COLUMN_AMOUNT);
        ORDER_TABLE_COLUMN_TITLES.put("REPORT_COLUMN_PRICE", REPORT_COLUMN_PRICE);
        ORDER_TABLE_COLUMN_TITLES.put("REPORT_COLUMN_DATE_TIME", REPORT_COLUMN_DATE_TIME);
        ORDER_TABLE_COLUMN_TITLES.put("REPORT_COLUMN_TRADE_PL", REPORT_COLUMN_TRADE_PL);
        ORDER_TABLE_COLUMN_TITLES.put("REPORT_COLUMN_PL", REPORT_COLUMN_PL);
        ORDER_TABLE_COLUMN_TITLES.put("REPORT_COLUMN_POSITION", REPORT_COLUMN_POSITION);
    }

    private final ChartData chartData;
    private final ScriptsStorage scriptsStorage;
    private final RegularSubscriptionProvider subscriptionProvider;
    private final TimeZoneProvider timeZoneProvider;
    private final ThinkscriptApi api;



    public OrderReportCreator(ChartData chartData, ScriptsStorage scriptsStorage, RegularSubscriptionProvider subscriptionProvider,
                              TimeZoneProvider timeZoneProvider, ThinkscriptApi api) {
        this.chartData = chartData;
        this.scriptsStorage = scriptsStorage;
        this.subscriptionProvider = subscriptionProvider;
        this.timeZoneProvider = timeZoneProvider;
        this.api = api;
    }

    /**
     * Wraps any TransformerException in IllegalStateException; the finally block records the
     * duration even when the transform throws.
     */
    public String createHtmlHistory() {
        long now = System.currentTimeMillis();
        Document doc = createNode();
        try {
            return processDocument(doc);
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        } finally {
            Histogram.addValue("strategy.report", System.currentTimeMillis() - now);
        }
    }

    /**
     * Returns the report DOM without transforming it; createHtmlHistory feeds this result to
     * processDocument.
     */
    public Document createNode() {
        Document doc;
        try {
            doc = Utilities.newSafeDocumentBuilderFactory().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element root = doc.createElement("root");
        // The base symbol keys the dollar value and tick size lookups and is written on every
        // order.
        String symbolName = subscriptionProvider.getSubscriptionKey().getSymbol().getBaseSymbol();
        Double dv = api.getDollarValue(symbolName);
        boolean isRange = subscriptionProvider.getSubscriptionKey().getType() == ChartAggregationType.PRICE_RANGE;
        CandlePeriod candlePeriod = subscriptionProvider.getSubscriptionKey().getCandlePeriod();
        ChartAggregationPeriod aggregationPeriod = ChartAggregationPeriod.create(candlePeriod);
        // Dates are formatted in daily style only for time-based aggregations with a non-intraday
        // period; a price range chart always gets intraday formatting.
        boolean daily = !isRange && !aggregationPeriod.isIntraday();
        TimeZone timeZone = timeZoneProvider.getTimeZone();
        double tickSize = api.getTickSize(symbolName);
        // Chart items are read in index order, items with no order history are skipped, and each
        // item's records keep their own order, so the list, and the ids derived from it, follows
        // chart order.
        List<StateRecord> allStates = IntStream.range(0, chartData.size())
            .mapToObj(chartData::getItem)
            .map(chartItem -> chartItem.getValue(ThinkscriptDataProvider.STRATEGIES_ORDER_HISTORY))
            .filter(Objects::nonNull)
            .flatMap(Collection::stream).collect(Collectors.toList());

        // String.valueOf on the boxed Double writes its plain decimal text.
        root.setAttribute(DV_NAME, String.valueOf(dv));
        ORDER_TABLE_COLUMN_TITLES.forEach(root::setAttribute);
        doc.appendChild(root);

        // Summary lines are computed from the full list before any order element is appended.
        addReportLines(root, symbolName, timeZone, daily, allStates);


        // Ids are one-based, so the first record gets id 1 and the last gets allStates.size().
        for (int i = 0; i < allStates.size(); i++) {
            Element order = createOrder(doc, allStates.get(i), i + 1, symbolName, timeZone, dv, tickSize, daily);
            root.appendChild(order);
        }
        return doc;
    }

    /**
     * On an empty list the time statistics keep their sentinel values, Long.MAX_VALUE as min and
     * Long.MIN_VALUE as max, and the P/L maximum is negative infinity. The lines that would show
     * those values are left blank.
     */
    private static void addReportLines(@NonNls Element root, String symbolName, TimeZone timeZone, boolean isDaily, List<StateRecord> allStates) {
        // The minimum and maximum record times give the work-time span. Trade P/L values that are
        // NaN are dropped before the statistics are built.
        LongSummaryStatistics timeStat = allStates.stream().mapToLong(StateRecord::getTime).summaryStatistics();
        DoubleSummaryStatistics plStat = allStates.stream().mapToDouble(StateRecord::getTradePL)
            .filter(value -> !Double.isNaN(value)).summaryStatistics();
        root.setAttribute("STRATEGY_REPORT_TITLE_LINE", STRATEGY_REPORT_TITLE);
        root.setAttribute("STRATEGY_REPORT_SYMBOL_LINE", String.format(STRATEGY_REPORT_SYMBOL_TEMPLATE, symbolName));
        root.setAttribute("STRATEGY_REPORT_TIME_LINE", String.format(STRATEGY_REPORT_WORK_TIME_TEMPLATE,
            timeStat.getCount() == 0 ? "" : DateTimeHelper.formatDateTimeString(timeStat.getMin(), timeZone, isDaily),
            timeStat.getCount() == 0 ? "" : DateTimeHelper.formatDateTimeString(timeStat.getMax(), timeZone, isDaily)));
        root.setAttribute("STRATEGY_REPORT_MAX_PL_LINE", String.format(STRATEGY_REPORT_MAX_PL_TEMPLATE,
            plStat.getCount() == 0 ? "" : DoubleFormat.MONEY.format(plStat.getMax())));
        // On an empty list the sum is 0.0, so this line still shows a formatted zero rather than a
        // blank.
        root.setAttribute("STRATEGY_REPORT_TOTAL_PL_LINE", String.format(STRATEGY_REPORT_TOTAL_PL_TEMPLATE,
            DoubleFormat.MONEY.format(plStat.getSum())));
        // The count comes from the P/L statistics, so only records with a non-NaN trade P/L are
        // counted. For example, five records of which two have NaN P/L give "Total order(s): 3".
        root.setAttribute("STRATEGY_REPORT_TOTAL_ORDERS_LINE", String.format(STRATEGY_REPORT_TOTAL_ORDERS_TEMPLATE,
            plStat.getCount()));
    }

    /**
     * Turns one record into an order element whose attributes the stylesheet reads; the dollar
     * value and tick size are shared by all orders of the report.
     */
    private Element createOrder(Document doc, StateRecord state, int id, String symbolName, TimeZone timeZone,
                                double dv, double tickSize, boolean daily) {
        Element order = doc.createElement(ORDER_NAME);
        order.setAttribute("id", String.valueOf(id));
        order.setAttribute("side", state.getSide());
        order.setAttribute("symbol", symbolName);
        order.setAttribute("full_side", state.getFullSide());
        order.setAttribute("amount", String.valueOf(state.getOrderAmount()));
        // The order amount is scaled by the dollar value and passed to UiUtils.roundBy with dv as
        // its second argument.
        order.setAttribute("amountMulDV", String.valueOf(UiUtils.roundBy(state.getOrderAmount() * dv, dv)));
        order.setAttribute("date_time", DateTimeHelper.formatDateTimeString(state.getTime(), timeZone, daily));
        // The order price goes through UiUtils.roundByTickSize with the symbol's tick size and is
        // formatted with six-digit money format.
        order.setAttribute("tick_str", DoubleFormat.MONEY6.format(UiUtils.roundByTickSize(state.getTick(), tickSize)));
        order.setAttribute("position", String.valueOf(UiUtils.roundBy(state.getPosition() , dv)));
        order.setAttribute("pl", DoubleFormat.MONEY.format(state.getMoney()));
        String strategyName = state.getStrategyName();
        String rawName = state.getOrderName();
        String orderName;
        // The two placeholder order names, matched case-insensitively, add no suffix. Any other
        // name is HTML-escaped and appended in parentheses. For example, a strategy whose current
        // name is "MyStrat" with order name "Entry" becomes "MyStrat(Entry)".
        if (rawName.equalsIgnoreCase("<strategy name>") || rawName.equalsIgnoreCase("__NAME_CONDITIONAL")) {
            orderName = "";
        } else {
            orderName = "(" + StringEscapeUtils.escapeHTML(rawName) + ")";
        }
        // The strategy is looked up by the id stored in the record, so the report shows the
        // script's current name.
        order.setAttribute("strategy_name", scriptsStorage.findById(strategyName).getCurrentName() + orderName);
        // A NaN trade P/L yields the numeric value "0" and an empty display string, so the
        // stylesheet always gets a number to work with while the cell stays blank.
        order.setAttribute("trade_pl_value", Double.isNaN(state.getTradePL()) ? "0" : String.valueOf(UiUtils.roundBy(state.getTradePL(), dv)));
        order.setAttribute("trade_pl_str", Double.isNaN(state.getTradePL()) ? "" : DoubleFormat.MONEY.format(state.getTradePL()));
        return order;
    }

    /**
     * The assert only reports a missing stylesheet when assertions are enabled.
     */
    private static String processDocument(Document doc) throws TransformerException {
        String reportText = ScriptUtils.getFileContent(OrderReportCreator.class, REPORT_FILE);
        assert reportText != null : "Can't find file " + REPORT_FILE;
        // The stylesheet text is encoded with the platform default charset. process decodes its
        // output with the transformer's output encoding.
        Source source = new StreamSource(new ByteArrayInputStream(reportText.getBytes()));
        // The transformer is compiled from the stylesheet on each call and is not cached.
        Transformer transformer = Utilities.newSafeSAXTransformerFactory().newTransformer(source);
        return process(transformer, doc);
    }

    private static String process(Transformer transformer, Document doc) throws TransformerException {
        // Indented output is requested before the transform runs, because the setting must be in
        // place when output is produced.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(doc), new StreamResult(outputStream));
        // The bytes are decoded with the encoding the transformer reports for its output, so the
        // text matches what the stylesheet serialized.
        return new String(outputStream.toByteArray(), Charset.forName(transformer.getOutputProperty(OutputKeys.ENCODING)));
    }
}
