/*
 * Opens an IBM chart through `ShownCharts` before each test and waits for more than 200 bars. It
 * then drives chart modes, overlays, windows and menus and checks the data items and the pixels on
 * screen. Most tests follow the same order: make a change inside `onEdt`, poll with `waitFor`
 * until the data or the screen shows it, then assert once more on the event thread, because
 * `waitFor` gives up without failing. Overlay values are read from the chart's data items under
 * bubble, marking, corporate-action, trade-history and option keys. Other checks use screenshots,
 * a Robot drag or synthetic mouse events, and scan the open Swing windows for the data box and
 * popup menus. `tearDown` puts the chart group's data box mode back to NONE before the chart is
 * closed.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.toschart.bubbles.api.BubbleKey;
import com.fenvetro.toschart.control.settingsdialog.ChartSettingsDialog;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.corporateactions.api.CorporateActionsKey;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.markinglines.api.MarkingKey;
import com.fenvetro.toschart.model.DataBoxMode;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.options.api.OptionKey;
import com.fenvetro.toschart.regular.model.RawCorporateActionsKey;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.widgets.dnd.ListTransferHandler;
import com.fenvetro.toschart.seasonality.provider.SeasonalityDataProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.tradehistory.api.TradeExecutionHistoryKey;
import com.fenvetro.toschart.tradehistory.api.TradeInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.findPlot;
import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static com.fenvetro.toschart.example.ShownCharts.differentPixels;
import static com.fenvetro.toschart.example.ShownCharts.screenShot;
import static com.fenvetro.toschart.example.ThinkScriptJobsTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chart modes and overlays of the example's chart, built as {@link ChartExample} builds it (in the default chart
 * group) over the generated QD history. Needs a display (xvfb-run).
 */
public class ChartModesOverlaysTest {
    /**
     * 600 000 ms is ten minutes, the same value that ChartExampleTest passes.
     */
    private final ShownCharts shown = new ShownCharts(600_000);
    private Charting charting;

    @Before
    public void setUp() throws Exception {
        charting = shown.show(shown.builder(), "IBM", true, false);
        // Waits for more than 200 bars, so tests that scan a year of daily bars start with data.
        waitFor(() -> data().size() > 200);
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            // The data box mode is set on the chart group's properties, not on the chart, so it is
            // reset here before the chart is closed.
            context().getChartGroupProperties().setDataBoxMode(DataBoxMode.NONE);
            return null;
        });
        shown.close();
    }

    @Test
    public void eachModePaintsItsData() throws Exception {
        // The baseline count of coloured pixels in the regular mode.
        int regular = onEdt(() -> colouredPixels(screenShot(charting)));
        // The modes are switched one after another without going back to the regular mode, so each
        // switch starts from the previous mode.
        for (ChartModeName mode : new ChartModeName[]{ChartModeName.SEASONALITY, ChartModeName.MONKEY_BARS,
                ChartModeName.MONKEY_BARS_EXPANDED}) {
            onEdt(() -> {
                SymbolHelper.switchChartMode(context(), mode);
                return null;
            });
            // Each mode passes once it has data and paints more than a quarter of the regular
            // count of coloured pixels. For example, 8 000 regular pixels need more than 2 000.
            waitFor(() -> data().size() > 0 && colouredPixels(screenShot(charting)) > regular / 4);
            int coloured = onEdt(() -> colouredPixels(screenShot(charting)));
            assertTrue(mode + ": " + coloured + " coloured pixels", coloured > regular / 4);
        }
    }

    @Test
    public void seasonalityCurrentYearIsTheChartsDailyCloses() throws Exception {
        // Records the closes of the real bars by time within the same event-thread task that
        // switches to seasonality, so the snapshot is taken right before the switch.
        TreeMap<Long, Double> closes = onEdt(() -> {
            TreeMap<Long, Double> byTime = new TreeMap<>();
            for (int i = 0; i < data().getRealItemsSize(); i++) {
                byTime.put(data().getItem(i).getTime(), data().getItem(i).getValue(SymbolUtil.CLOSE));
            }
            SymbolHelper.switchChartMode(context(), ChartModeName.SEASONALITY);
            return byTime;
        });
        // The first of the seasonality year keys is used as the current year's series.
        DoubleKey currentYear = SeasonalityDataProvider.YEAR_KEYS.get(0);
        // Waits until the first seasonality item has a value for that year.
        waitFor(() -> data().size() > 0 && !Double.isNaN(data().getItem(0).getValue(currentYear)));
        onEdt(() -> {
            int compared = 0;
            // the bars of this year before the live one, which a tick may move
            for (int i = 0; i < data().size() && data().getItem(i).getTime() < closes.lastKey(); i++) {
                // A seasonality bar whose time has no daily close gets NaN as the expected value,
                // which fails unless the seasonality value is NaN as well. The loop stops at the
                // first bar at or after the last daily bar's time.
                assertEquals("bar " + i, closes.getOrDefault(data().getItem(i).getTime(), Double.NaN),
                        data().getItem(i).getValue(currentYear), 1e-9);
                compared++;
            }
            // none on the year's first day, when the live bar is its only one
            assertTrue(compared + " bars of this year", compared > 0 || data().getItem(0).getTime() == closes.lastKey());
            return null;
        });
    }

    @Test
    public void bubblesMarkTheHighAndLowOfTheData() throws Exception {
        onEdt(() -> {
            // Takes a screenshot with the bubbles hidden, then shows them again to compare the
            // two.
            charting.getCommands().setBubblesHide(true);
            return null;
        });
        BufferedImage hidden = onEdt(() -> screenShot(charting));
        onEdt(() -> {
            charting.getCommands().setBubblesHide(false);
            return null;
        });
        // Finds the bar with the highest high and the bar with the lowest low. The strict
        // comparisons keep the first bar on a tie.
        onEdt(() -> {
            ChartData data = data();
            int high = 0;
            int low = 0;
            for (int i = 0; i < data.size(); i++) {
                if (data.getItem(i).getValue(SymbolUtil.HIGH) > data.getItem(high).getValue(SymbolUtil.HIGH)) {
                    high = i;
                }
                if (data.getItem(i).getValue(SymbolUtil.LOW) < data.getItem(low).getValue(SymbolUtil.LOW)) {
                    low = i;
                }
            }
            // The high and low bubble keys on those bars must carry the same values as the bars'
            // own high and low.
            assertEquals(data.getItem(high).getValue(SymbolUtil.HIGH),
                    data.getItem(high).getValue(BubbleKey.HIGH.getKey()), 1e-9);
            assertEquals(data.getItem(low).getValue(SymbolUtil.LOW),
                    data.getItem(low).getValue(BubbleKey.LOW.getKey()), 1e-9);
            // Showing the bubbles must change more than 100 pixels compared with the hidden
            // screenshot.
            assertTrue(differentPixels(hidden, screenShot(charting)) > 100);
            return null;
        });
    }

    @Test
    public void markingLinesMarkTheNewYearAndTheThirdFridays() throws Exception {
        onEdt(() -> {
            ChartData data = data();
            // Works out calendar years in the default time zone.
            Calendar calendar = Calendar.getInstance();
            int fridays = 0;
            int previousYear = -1;
            for (int i = 0; i < data.size(); i++) {
                calendar.setTimeInMillis(data.getItem(i).getTime());
                int year = calendar.get(Calendar.YEAR);
                String yearEnd = data.getItem(i).getValue(MarkingKey.YEAR_END.getKey());
                // The year-end mark must be present exactly on the first bar of each new year. Bar
                // 0 never carries one, because previousYear is still -1 there.
                assertEquals("bar " + i, previousYear != -1 && year != previousYear, yearEnd != null);
                previousYear = year;
                if (data.getItem(i).getValue(MarkingKey.THIRD_FRIDAY.getKey()) != null) {
                    fridays++;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // Every third-Friday mark except one on bar 0 must fall on day 15 to 23 of the
                    // month.
                    assertTrue("bar " + i + " on day " + day, i == 0 || day >= 15 && day <= 23);
                }
            }
            // A year of daily bars spans 12 or 13 third Fridays.
            assertTrue(fridays + " third Fridays", fridays >= 12 && fridays <= 13);
            return null;
        });
    }

    @Test
    public void thirdFridayMarksSitOnTheFridayTheyName() throws Exception {
        onEdt(() -> {
            ChartData data = data();
            // A short date in the server time zone. The third-Friday mark's text must equal the
            // bar's own date formatted this way.
            DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
            format.setTimeZone(ChartDataUtils.SERVER_TIMEZONE);
            for (int i = 0; i < data.size(); i++) {
                String thirdFriday = data.getItem(i).getValue(MarkingKey.THIRD_FRIDAY.getKey());
                if (thirdFriday != null) {
                    assertEquals("bar " + i, thirdFriday, format.format(new Date(data.getItem(i).getTime())));
                }
            }
            return null;
        });
    }

    @Test
    public void corporateActionsShowTheDividendsAndEarningsOfTheHistory() throws Exception {
        onEdt(() -> {
            // Unhides corporate actions, then waits for at least three dividends and three
            // earnings shown on their bars. A -1 from `actionsOnTheirBars` never satisfies the
            // check.
            charting.getCommands().setCorpActionsHide(false);
            return null;
        });
        // the records that the chart received from the market-data server, each on the bar of its time
        waitFor(() -> actionsOnTheirBars(RawCorporateActionsKey.DIVIDENDS, CorporateActionsKey.DIVIDEND) >= 3
                && actionsOnTheirBars(RawCorporateActionsKey.EARNINGS, CorporateActionsKey.EARNINGS) >= 3);
        // Repeats the wait's condition as a real assertion, since `waitFor` does not fail on its
        // own.
        assertTrue(onEdt(() -> actionsOnTheirBars(RawCorporateActionsKey.DIVIDENDS, CorporateActionsKey.DIVIDEND)
                >= 3 && actionsOnTheirBars(RawCorporateActionsKey.EARNINGS, CorporateActionsKey.EARNINGS) >= 3));
    }

    @Test
    public void tradeHistoryShowsTheExecutionsOfTheHostsAccount() throws Exception {
        onEdt(() -> {
            // Turns trade executions on, then waits for more than two buys and at least one sell.
            charting.getChart().getChartEventManager().setShowTradeExecution(true);
            return null;
        });
        // the executions that the market-data server publishes for the host user's account
        waitFor(() -> executions(TradeExecutionHistoryKey.BUY) > 2 && executions(TradeExecutionHistoryKey.SELL) > 0);
        // Checks every execution on the real bars. Each must have the example's account, the
        // symbol IBM, a positive quantity for buys only, and a time from the bar's start up to the
        // next bar's start. The last real bar is open-ended.
        onEdt(() -> {
            ChartData data = data();
            for (TradeExecutionHistoryKey key : TradeExecutionHistoryKey.values()) {
                for (int i = 0; i < data.getRealItemsSize(); i++) {
                    List<TradeInfo> trades = data.getItem(i).getValue(key.getKey());
                    for (TradeInfo trade : trades == null ? List.<TradeInfo>of() : trades) {
                        assertEquals(ExampleUserInfoProvider.ACCOUNT_ID, trade.getAccountId());
                        assertEquals("IBM", trade.getSymbol());
                        assertEquals(key == TradeExecutionHistoryKey.BUY, trade.getQuantity() > 0);
                        assertTrue(trade.getTime() >= data.getItem(i).getTime());
                        assertTrue(i + 1 == data.getRealItemsSize()
                                || trade.getTime() < data.getItem(i + 1).getTime());
                    }
                }
            }
            return null;
        });
    }

    @Test
    public void rightExpansionAddsTheSetBarCount() throws Exception {
        // The data size before the change, expansion bars included.
        int size = onEdt(() -> data().size());
        onEdt(() -> {
            // Widening the right expansion by 25 bars must grow the data by exactly 25 items,
            // added after the real bars.
            context().setRightExpansion(context().getCommonStyleSettings().getExpansion().getRight() + 25);
            return null;
        });
        waitFor(() -> data().size() == size + 25);
        assertEquals(size + 25, (int) onEdt(() -> data().size()));
    }

    @Test
    public void optionsShowTheChainAroundTheLastPrice() throws Exception {
        onEdt(() -> {
            // Unhides options, then waits until call and put options both appear on some bar.
            charting.getChart().getChartEventManager().setOptionHide(false);
            return null;
        });
        waitFor(() -> !options(OptionKey.CALL).isEmpty() && !options(OptionKey.PUT).isEmpty());
        onEdt(() -> {
            // The close of the last real bar, not of an expansion item.
            double last = data().getItem(data().getRealItemsSize() - 1).getValue(SymbolUtil.CLOSE);
            List<OptionInfo> calls = options(OptionKey.CALL);
            assertFalse(calls.isEmpty());
            assertFalse(options(OptionKey.PUT).isEmpty());
            for (OptionInfo call : calls) {
                // Each call's price must lie within 25 % of the last close: with a last close of
                // 100, strictly between 75 and 125.
                assertTrue(call.getDescription(), Math.abs(call.getPrice() - last) < last * 0.25);
                // The tooltip is folded to one text, which must mention "theo price".
                String tooltip = HtmlPiece.fullFold(Collections.singletonList(call.getTooltip()));
                assertTrue(tooltip, tooltip.contains("theo price"));
            }
            return null;
        });
    }

    @Test
    public void dataBoxOffClosesTheFixedWindow() throws Exception {
        onEdt(() -> {
            // Sets the fixed data box mode, then sends a mouse move to the middle of the base
            // indicator panel so that the box window appears.
            context().getChartGroupProperties().setDataBoxMode(DataBoxMode.FIXED);
            // the fixed data box follows the chart under the mouse
            IndicatorPanel<?> panel = charting.getChart().getBaseSubgraph().getView().getIndicatorPanel();
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                    panel.getWidth() / 2, panel.getHeight() / 2, 0, false));
            return null;
        });
        // The window is found by `dataBoxWindow`: a showing JFrame titled "Data Box".
        waitFor(() -> dataBoxWindow() != null);
        assertNotNull(onEdt(this::dataBoxWindow));
        onEdt(() -> {
            // Switching the mode back to NONE must close that window.
            context().getChartGroupProperties().setDataBoxMode(DataBoxMode.NONE);
            return null;
        });
        waitFor(() -> dataBoxWindow() == null);
        assertNull(onEdt(this::dataBoxWindow));
    }

    @Test
    public void favoriteTimeFrameDraggedDownStaysSelected() throws Exception {
        // `invokeLater` lets the test thread go on without waiting for `showDialog` to return, and
        // the next line waits for the dialog window instead.
        SwingUtilities.invokeLater(() -> ChartSettingsDialog.createDialog(context()).showDialog());
        waitFor(() -> window(ChartSettingsDialog.class) != null);
        JList<?> list = onEdt(() -> {
            ChartSettingsDialog dialog = window(ChartSettingsDialog.class);
            // Selects the "Favorite time frames" tab and picks the list whose transfer handler is
            // a ListTransferHandler, the one that supports dragging.
            JTabbedPane tabs = PatternsTest.find(dialog, JTabbedPane.class, t -> true);
            tabs.setSelectedIndex(tabs.indexOfTab("Favorite time frames"));
            return PatternsTest.find(dialog, JList.class, l -> l.getTransferHandler() instanceof ListTransferHandler);
        });
        waitFor(() -> list.isShowing());
        // The first element is kept so its new position can be checked by identity.
        Object moved = onEdt(() -> list.getModel().getElementAt(0));
        // drags the first time frame with the mouse onto the lower half of the third, to drop it after that one
        Point from = onEdt(() -> cellPoint(list, 0, 2));
        // Drags from 2 px below the middle of cell 0 to 3 px above the bottom of cell 2, so the
        // drop lands after the third element.
        Point to = onEdt(() -> cellPoint(list, 2, -3));
        Robot robot = new Robot();
        // Adds a 20 ms pause after each Robot event and moves the mouse in 2 px steps, so the
        // press and moves are seen as a drag.
        robot.setAutoDelay(20);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int y = from.y; y <= to.y; y += 2) {
            robot.mouseMove(from.x, y);
        }
        robot.waitForIdle();
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The moved element must end up at index 2 and stay selected there.
        waitFor(() -> list.getModel().getElementAt(2) == moved);
        onEdt(() -> {
            assertEquals(moved, list.getModel().getElementAt(2));
            assertEquals(2, list.getSelectedIndex());
            return null;
        });
    }

    /**
     * A point on the screen in the list's cell, a little in from its left and dy from its middle (or from its bottom,
     * when negative).
     */
    private static Point cellPoint(JList<?> list, int index, int dy) {
        // Cell bounds are in the list's coordinates, and the point is converted to screen
        // coordinates for the Robot. For a cell at y = 40 with height 20, a dy of 2 gives y = 52
        // and a dy of -3 gives y = 57, before the conversion.
        Rectangle cell = list.getCellBounds(index, index);
        Point point = new Point(cell.x + 10, dy < 0 ? cell.y + cell.height + dy : cell.y + cell.height / 2 + dy);
        SwingUtilities.convertPointToScreen(point, list);
        return point;
    }

    @Test
    public void studyContextMenuOffersItsItems() throws Exception {
        // Adds the simple moving average study, then right-clicks the middle real bar at the
        // study's value and then at the bar's high.
        assertTrue(onEdt(() -> charting.getCommands().addIndicator("SimpleMovingAvg")));
        int index = onEdt(() -> data().getRealItemsSize() / 2);
        waitFor(() -> !Double.isNaN(sma(index)));
        // At the study's value, the popup must offer the study's Edit and Remove items.
        List<String> studyItems = rightClickItems(index, onEdt(() -> sma(index)));
        assertTrue(studyItems.toString(), studyItems.stream().anyMatch(s -> s.startsWith("Edit")));
        assertTrue(studyItems.toString(), studyItems.stream().anyMatch(s -> s.startsWith("Remove")));
        List<String> barItems = rightClickItems(index,
                onEdt(() -> data().getItem(index).getValue(SymbolUtil.HIGH)));
        // At the bar's high, the popup must offer the bar correction item instead.
        assertTrue(barItems.toString(), barItems.contains("Correct this bar..."));
    }

    private ChartContext context() {
        return charting.getChart().getContext();
    }

    private ChartData data() {
        return context().getDataProvider().getChartData();
    }

    /**
     * The number of the chart's raw corporate actions of the kind within its bars, or -1 when one of them is not shown
     * on the bar of its time.
     */
    private int actionsOnTheirBars(RawCorporateActionsKey raw, CorporateActionsKey shown) {
        // For each raw action, finds the last real bar whose time is at or before the action's
        // time. With bars at 0, 10 and 20 and an action at 15, that is bar 1. Actions before the
        // first bar or on the last real bar are skipped. If any counted action's bar lacks the
        // shown key, the result is -1.
        ChartData data = data();
        Set<CorporateActionAdapter> actions = data.getCommonValue(raw.getKey());
        int count = 0;
        for (CorporateActionAdapter action : actions == null ? Set.<CorporateActionAdapter>of() : actions) {
            int bar = -1;
            while (bar + 1 < data.getRealItemsSize() && data.getItem(bar + 1).getTime() <= action.getTime()) {
                bar++;
            }
            if (bar >= 0 && bar + 1 < data.getRealItemsSize()) {
                if (data.getItem(bar).getValue(shown.getKey()) == null) {
                    return -1;
                }
                count++;
            }
        }
        return count;
    }

    /**
     * Counts executions over all items, expansion items included. Items without a list add
     * nothing.
     */
    private int executions(TradeExecutionHistoryKey key) {
        int count = 0;
        for (int i = 0; i < data().size(); i++) {
            List<TradeInfo> trades = data().getItem(i).getValue(key.getKey());
            count += trades == null ? 0 : trades.size();
        }
        return count;
    }

    /**
     * Collects the options of this key from every item into one list.
     */
    private List<OptionInfo> options(OptionKey key) {
        List<OptionInfo> all = new ArrayList<>();
        ChartData data = data();
        for (int i = 0; i < data.size(); i++) {
            List<OptionInfo> options = data.getItem(i).getValue(key.getKey());
            if (options != null) {
                all.addAll(options);
            }
        }
        return all;
    }

    /**
     * Gives NaN until the study exists, which the waits in the context-menu test rely on.
     */
    private double sma(int index) {
        ThinkscriptPlotModel plot = findPlot(charting, "SimpleMovingAvg");
        return plot == null ? Double.NaN : data().getItem(index).getValue(plot.getValuesKey());
    }

    /**
     * Searches only the base subgraph. Its result supplies the Y converter that places the
     * right-click at a price.
     */
    private ThinkscriptIndicatorModel study() {
        for (Object indicator : charting.getChart().getBaseSubgraph().getSubgraphModel().getIndicators()) {
            if (indicator instanceof ThinkscriptIndicatorModel
                    && "SimpleMovingAvg".equals(((ThinkscriptIndicatorModel) indicator).getCalculateSettings().getId())) {
                return (ThinkscriptIndicatorModel) indicator;
            }
        }
        return null;
    }

    private Window dataBoxWindow() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof JFrame && "Data Box".equals(((JFrame) window).getTitle())) {
                return window;
            }
        }
        return null;
    }

    /**
     * Right-clicks the base subgraph at the bar and price, and gives the texts of the context menu that opens.
     */
    private List<String> rightClickItems(int index, double price) throws Exception {
        // The x coordinate is the middle of the bar (index + 0.5), and y comes from the study's Y
        // converter for the price. Move, press and release are dispatched with button 3; only the
        // press is flagged as the popup trigger, and the move carries no button.
        onEdt(() -> {
            IndicatorPanel<?> panel = charting.getChart().getBaseSubgraph().getView().getIndicatorPanel();
            int x = context().getBaseModel().calculateXcoordByDoubleIndex(index + 0.5);
            int y = (int) Math.round(panel.getConverters().getYConverter(study()).convertValueToCoordinate(price));
            for (int id : new int[]{MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON3_DOWN_MASK, x, y, 1,
                        id == MouseEvent.MOUSE_PRESSED, id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON3));
            }
            return null;
        });
        List<String> texts = new ArrayList<>();
        // Polls until a showing popup has items, then hides every popup on the event thread, so
        // the next right-click starts with no menu open.
        waitFor(() -> popupTexts(texts));
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                collectPopups(window, new ArrayList<>(), true);
            }
            return null;
        });
        return texts;
    }

    private static boolean popupTexts(List<String> texts) {
        // The list is cleared first because `waitFor` calls this repeatedly, and one pass must not
        // add to another's texts.
        texts.clear();
        for (Window window : Window.getWindows()) {
            collectPopups(window, texts, false);
        }
        return !texts.isEmpty();
    }

    /**
     * A showing popup contributes the texts of its direct menu items and is hidden when `close` is
     * set. Any other container, a hidden popup included, is searched through its children.
     */
    private static void collectPopups(Component component, List<String> texts, boolean close) {
        if (component instanceof JPopupMenu && component.isShowing()) {
            for (MenuElement element : ((JPopupMenu) component).getSubElements()) {
                if (element instanceof JMenuItem) {
                    texts.add(((JMenuItem) element).getText());
                }
            }
            if (close) {
                component.setVisible(false);
            }
        } else if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collectPopups(child, texts, close);
            }
        }
    }

    /**
     * Counts pixels whose highest and lowest channels differ by more than 60, so greys, black and
     * white are left out. For example (200, 80, 80) differs by 120 and counts, while (128, 128,
     * 140) differs by 12 and does not.
     */
    private static int colouredPixels(BufferedImage image) {
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color c = new Color(image.getRGB(x, y));
                if (Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()))
                        - Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue())) > 60) {
                    count++;
                }
            }
        }
        return count;
    }
}
