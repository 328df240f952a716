/*
 * Shows one or more charts per test through ShownCharts and exercises host services: drawing sets
 * synced between charts, undo and redo, study sets, chart defaults, drawing alerts, the example
 * order book, sharing and the strategy report. Chart state is read and changed inside onEdt, and
 * updates made elsewhere, such as set sync or order-book changes, are awaited with waitFor. Most
 * drawing tests first create a set named after System.nanoTime, so levels left in IBM's default
 * set do not count. The helpers at the end read price levels, the last close and the order
 * paintable from the chart models.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.drawings.sync.SyncDrawingStorage;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.strategies.StateRecord;
import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.actions.undo.ExtendedUndoManager;
import com.fenvetro.toschart.config.formatscript.FormatSwamiPanel;
import com.fenvetro.toschart.control.menu.drawings.ActiveDrawingsMenuCreator;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.orderalerts.OrderPaintable;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.sharing.ShareChartAction;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptDataProvider;
import com.fenvetro.toschart.thinkscript.strategy_report.StrategyReportDialogCreator;
import com.fenvetro.toschart.thinkscript.strategy_report.report.OrderReportCreator;
import com.fenvetro.toschart.widgets.ChooseNameDialog;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;

import org.junit.After;
import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The host's services (drawings, sets, alerts, orders, sharing, strategy report) on charts built as the example builds
 * them. Needs a display (xvfb-run).
 */
public class HostServicesTest {
    private final ShownCharts shown = new ShownCharts(600_000);

    @After
    public void tearDown() throws Exception {
        shown.close();
    }

    @Test
    public void drawingSetCreatedOnOneChartShowsOnASecondChartAndFollowsChanges() throws Exception {
        // A nanoTime suffix keeps the name distinct from sets made by other tests or earlier runs.
        String setName = "Set " + System.nanoTime();
        Charting first = show("IBM");
        waitFor(() -> sync(first).getSelectedDrawingSetInfo() != null);
        // The stage completes later. Its result is awaited on the test thread, outside the EDT
        // task, with a ten-second limit.
        CompletionStage<Boolean> created = onEdt(() -> sync(first).createDrawingSet(setName));
        assertTrue(created.toCompletableFuture().get(10, TimeUnit.SECONDS));
        assertTrue(onEdt(() -> first.addPriceLevel(lastClose(first), 0, "Level A")));

        Charting second = show("IBM");
        // The new set reaches the second chart asynchronously. The second chart then selects it by
        // GUID and waits for its level to arrive.
        waitFor(() -> findSet(second, setName) != null);
        assertTrue(onEdt(() -> sync(second).selectDrawingSet(findSet(second, setName).getGuid())));
        waitFor(() -> priceLevels(second).contains("Level A"));
        assertEquals(Collections.singletonList("Level A"), onEdt(() -> priceLevels(second)));

        // A change on the first chart reaches the second without reselecting the set, taking it
        // from one level to two.
        onEdt(() -> first.addPriceLevel(lastClose(first) + 1, 0, "Level B"));
        waitFor(() -> priceLevels(second).size() == 2);
        assertTrue(onEdt(() -> priceLevels(second)).contains("Level B"));
    }

    @Test
    public void placedDrawingsAreUndoneAndRedoneOneByOne() throws Exception {
        Charting charting = show("IBM");
        waitFor(() -> sync(charting).getSelectedDrawingSetInfo() != null);
        // a set of its own: the other tests leave their levels in IBM's default set
        CompletionStage<Boolean> created = onEdt(() -> sync(charting).createDrawingSet("Set " + System.nanoTime()));
        assertTrue(created.toCompletableFuture().get(10, TimeUnit.SECONDS));
        onEdt(() -> charting.addPriceLevel(lastClose(charting), 0, "Level A"));
        onEdt(() -> charting.addPriceLevel(lastClose(charting) + 1, 0, "Level B"));
        ExtendedUndoManager undoManager = charting.getChart().getContext().getUndoManager();
        List<Integer> counts = new ArrayList<>();
        // Two undos and then two redos, with a count after each: two levels become 1 and 0, then 1
        // and 2. Each action therefore reverses exactly one placement.
        for (Action action : List.of(undoManager.getUndoAction(), undoManager.getUndoAction(),
                undoManager.getRedoAction(), undoManager.getRedoAction())) {
            counts.add(onEdt(() -> {
                action.actionPerformed(null);
                return priceLevels(charting).size();
            }));
        }
        assertEquals(List.of(1, 0, 1, 2), counts);
    }

    @Test
    public void drawingPlacedAfterARedoWithNothingToRedoIsUndone() throws Exception {
        Charting charting = show("IBM");
        waitFor(() -> sync(charting).getSelectedDrawingSetInfo() != null);
        CompletionStage<Boolean> created = onEdt(() -> sync(charting).createDrawingSet("Set " + System.nanoTime()));
        assertTrue(created.toCompletableFuture().get(10, TimeUnit.SECONDS));
        ExtendedUndoManager undoManager = charting.getChart().getContext().getUndoManager();
        onEdt(() -> charting.addPriceLevel(lastClose(charting), 0, "Level A"));
        // nothing to redo: the redo fails, and the next drawing is still recorded
        assertTrue(onEdt(() -> {
            try {
                undoManager.redo();
                return false;
            } catch (CannotRedoException expected) {
                return true;
            }
        }));
        onEdt(() -> charting.addPriceLevel(lastClose(charting) + 1, 0, "Level B"));
        // One undo must remove only Level B. This shows that the placement made after the failed
        // redo was still recorded as its own step.
        onEdt(() -> {
            undoManager.getUndoAction().actionPerformed(null);
            return null;
        });
        assertEquals(List.of("Level A"), onEdt(() -> priceLevels(charting)));
    }

    @Test
    public void cleaningAStudySubgraphRemovesAllItsDrawings() throws Exception {
        Charting charting = show("IBM");
        waitFor(() -> sync(charting).getSelectedDrawingSetInfo() != null);
        CompletionStage<Boolean> created = onEdt(() -> sync(charting).createDrawingSet("Set " + System.nanoTime()));
        assertTrue(created.toCompletableFuture().get(10, TimeUnit.SECONDS));
        onEdt(() -> charting.addPriceLevel(lastClose(charting), 0, "Level A"));
        onEdt(() -> charting.addPriceLevel(lastClose(charting) + 1, 0, "Level B"));
        assertEquals(2, (int) onEdt(() -> priceLevels(charting).size()));
        assertEquals(List.of(), onEdt(() -> {
            // The subgraph is named after the symbol indicator, so the base subgraph is cleaned,
            // and both levels must go in this one call.
            charting.getChart().getChartEventManager().cleanStudySubGraph(charting.getChart().takeSymbolIndicator().takeName());
            return priceLevels(charting);
        }));
    }

    @Test
    public void savedStudySetLoadsBack() throws Exception {
        Charting charting = show("IBM");
        onEdt(() -> {
            charting.getCommands().addIndicator("SimpleMovingAvg");
            charting.getChart().getSetsManager().saveStudiesSet("Averages");
            charting.getChart().getChartEventManager().deleteAllStudies(true, true);
            return null;
        });
        // After deleting every study there is no plot, so a plot found after loading can only come
        // from the saved set.
        assertEquals(null, onEdt(() -> ChartExampleTest.findPlot(charting, "SimpleMovingAvg")));
        assertTrue(onEdt(() -> charting.getChart().getSetsManager().getStudiesSetList().contains("Averages")));
        assertTrue(onEdt(() -> charting.getChart().getSetsManager().loadStudiesSet("Averages")));
        assertNotNull(onEdt(() -> ChartExampleTest.findPlot(charting, "SimpleMovingAvg")));
    }

    @Test
    public void studySetSavedUnderAnExistingNameWithATrailingSpaceAsksBeforeReplacingIt() throws Exception {
        Charting charting = show("IBM");
        onEdt(() -> {
            charting.getChart().getSetsManager().saveStudiesSet("Averages");
            return null;
        });
        // saveStudiesSet opens a dialog, so it is queued with invokeLater instead of onEdt. That
        // leaves the test thread free to poll for the window.
        SwingUtilities.invokeLater(() -> charting.getChart().getChartEventManager().saveStudiesSet());
        waitFor(() -> ThinkScriptJobsTest.window(ChooseNameDialog.class) != null);
        SwingUtilities.invokeLater(() -> {
            ChooseNameDialog dialog = ThinkScriptJobsTest.window(ChooseNameDialog.class);
            // The trailing space must still match the existing "Averages" set, so saving asks
            // before replacing it.
            PatternsTest.find(dialog, JTextField.class, Component::isShowing).setText("Averages ");
            ThinkScriptJobsTest.click(dialog, "Save");
        });
        // Looks for a visible dialog whose title starts with "Updating Existing". It is polled by
        // waitFor, then read once more on the EDT.
        Callable<Window> confirm = () -> Arrays.stream(Window.getWindows()).filter(w -> w.isVisible()
                && w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Updating Existing")).findFirst().orElse(null);
        waitFor(() -> confirm.call() != null);
        Window asked = onEdt(confirm);
        assertNotNull(asked);
        // Both clicks are queued in order on the EDT: No keeps the existing set, then Cancel
        // closes the name dialog.
        SwingUtilities.invokeLater(() -> ThinkScriptJobsTest.click(asked, "No"));
        SwingUtilities.invokeLater(() -> ThinkScriptJobsTest.click(ThinkScriptJobsTest.window(ChooseNameDialog.class), "Cancel"));
    }

    @Test
    public void savedChartDefaultIsAppliedByReset() throws Exception {
        Charting charting = show("IBM");
        onEdt(() -> {
            charting.getCommands().setChartPaintingType(ChartPaintingType.LINE);
            // The default is saved with LINE and the type is switched to BAR, so applying the
            // default has something to change back.
            charting.getChart().saveChartDefault();
            charting.getCommands().setChartPaintingType(ChartPaintingType.BAR);
            return null;
        });
        assertTrue(onEdt(charting::applyChartDefault));
        assertEquals(ChartPaintingType.LINE, onEdt(() -> charting.getChart().getContext().getChartPaintingType()));
    }

    @Test
    public void drawingAlertIsCreatedListedAndDeleted() throws Exception {
        Charting charting = show("IBM");
        ChartContext context = charting.getChart().getContext();
        onEdt(() -> charting.addPriceLevel(lastClose(charting), 0, "Alert level"));
        // the drawing's context menu
        JMenuItem item = onEdt(() -> new ActiveDrawingsMenuCreator(context)
                .createMenuBlock(context.getDrawingStorage().getDrawings()).getMenuItems().stream()
                .filter(i -> i.getText().equals(ActionItem.CREATE_ALERT_WITH_DRAWING.getActionName()))
                .findFirst().orElse(null));
        assertNotNull("Create alert with drawing offered", item);
        onEdt(() -> {
            item.doClick();
            return null;
        });
        waitFor(() -> charting.getChart().getDrawingAlertStorage().getDrawingAlerts().size() == 1);
        long id = onEdt(() -> charting.getChart().getDrawingAlertStorage().getDrawingAlerts().iterator().next().getId());
        // The new alert is also held by the configuration provider, keyed by the symbol with its
        // period.
        assertEquals(1, context.getConfigurationProvider().getDrawingAlerts(
                context.getExtendedSymbol().getCandleSymbolWithPeriod()).size());
        // Painting runs once while the alert exists, as the screen would paint it.
        paint(charting);

        onEdt(() -> {
            // The alert is deleted through the provider, and the chart's alert storage follows
            // asynchronously.
            context.getConfigurationProvider().deleteDrawingAlert(id);
            return null;
        });
        waitFor(() -> charting.getChart().getDrawingAlertStorage().getDrawingAlerts().isEmpty());
        assertTrue(onEdt(() -> charting.getChart().getDrawingAlertStorage().getDrawingAlerts().isEmpty()));
        assertTrue(context.getConfigurationProvider().getDrawingAlerts(
                context.getExtendedSymbol().getCandleSymbolWithPeriod()).isEmpty());
    }

    @Test
    public void orderFromTheBookIsDrawnAndADragChangesItsPrice() throws Exception {
        Charting charting = show("IBM");
        // In these charts the order-alert service is the example order book, so orders can be
        // placed on it directly.
        ExampleOrderBook book = (ExampleOrderBook) charting.getConfigurationProvider().getOrderAlertService();
        double price = onEdt(() -> lastClose(charting));
        long id = book.placeOrder("IBM", 100, price);
        // The order reaches the chart's paintables asynchronously.
        waitFor(() -> orderPaintable(charting) != null);
        OrderPaintable paintable = onEdt(() -> orderPaintable(charting));
        assertNotNull(paintable);
        assertEquals(id, paintable.getChorder().getChartedOrderId());
        assertEquals(price, paintable.getChartedOrderPrice(), 1e-9);
        paint(charting);

        // the pill is pressed, dragged 60 pixels up and dropped
        IndicatorPanel<?> panel = onEdt(() -> charting.getChart().getBaseSubgraph().getView().getIndicatorPanel());
        // Scans the panel top to bottom, every second column, for the first point that is over the
        // pill but not over its close icon, so the press grabs the pill itself.
        Point pill = onEdt(() -> {
            YAxisModel yModel = charting.getChart().getBaseSubgraph().getModel().getyModel();
            for (int y = 0; y < panel.getHeight(); y++) {
                for (int x = 0; x < panel.getWidth(); x += 2) {
                    if (paintable.isMouseOver(new Point(x, y), yModel, panel)
                            && !paintable.isMouseOverCloseIcon(new Point(x, y), panel)) {
                        return new Point(x, y);
                    }
                }
            }
            return null;
        });
        assertNotNull("pill on the panel", pill);
        onEdt(() -> {
            mouse(panel, MouseEvent.MOUSE_PRESSED, pill.x, pill.y);
            // Twelve drags in 5-pixel steps move the pill 60 pixels up. A smaller y means a higher
            // price, so the dropped price must exceed the placed one.
            for (int dy = 5; dy <= 60; dy += 5) {
                mouse(panel, MouseEvent.MOUSE_DRAGGED, pill.x, pill.y - dy);
            }
            mouse(panel, MouseEvent.MOUSE_RELEASED, pill.x, pill.y - 60);
            return null;
        });
        // The book learns the new price after the release. Any exact change ends the wait.
        waitFor(() -> book.getChartedOrders("IBM").iterator().next().getPrice() != price);
        double dropped = book.getChartedOrders("IBM").iterator().next().getPrice();
        assertTrue(price + " dragged up to " + dropped, dropped > price);
        // The paintable is refreshed separately from the book, so the test waits until it shows
        // the dropped price.
        waitFor(() -> orderPaintable(charting) != null && orderPaintable(charting).getChartedOrderPrice() == dropped);
        assertEquals(dropped, onEdt(() -> orderPaintable(charting).getChartedOrderPrice()), 1e-9);

        // Deleting the order in the book must also remove its paintable from the chart.
        assertTrue(book.deleteOrder(id, null));
        waitFor(() -> orderPaintable(charting) == null);
        assertEquals(null, onEdt(() -> orderPaintable(charting)));
    }

    @Test
    public void shareWritesTheChartThatDecodeNodeReadsBack() throws Exception {
        Charting charting = show("IBM");
        onEdt(() -> {
            charting.getCommands().setChartPaintingType(ChartPaintingType.LINE);
            // The share action hands the chart to the example sharing service, which records the
            // path of the file it wrote.
            new ShareChartAction(charting.getConfigurationProvider().getSharingService()).actionPerformed(null);
            return null;
        });
        ExampleSharingService sharing = (ExampleSharingService) charting.getConfigurationProvider().getSharingService();
        String shared = Files.readString(sharing.getLastShared());
        // The file is deleted once read, so repeated runs leave no files behind.
        Files.delete(sharing.getLastShared());
        ExampleChartingBuilder builder = shown.builder();
        builder.setChartModel((ChartModel) Charting.decodeNode(shared));
        Charting restored = shown.show(builder, "IBM", false, false);
        assertEquals(ChartPaintingType.LINE, onEdt(() -> restored.getChart().getContext().getChartPaintingType()));
    }

    @Test
    public void strategyReportWritesHtmlWithOneRowPerOrder() throws Exception {
        Charting charting = show("IBM");
        ChartContext context = charting.getChart().getContext();
        assertTrue(onEdt(() -> charting.getCommands().addIndicator("MovAvgCrossoverStrat")));
        List<StateRecord> states = new ArrayList<>();
        // Gathers the StateRecords from every bar's strategy order history. Bars with none give
        // null and are counted as empty. The list is cleared and refilled on each call, so it
        // holds the records of the latest call.
        Callable<Integer> orders = () -> {
            states.clear();
            ChartData data = context.getDataProvider().getChartData();
            for (int i = 0; i < data.size(); i++) {
                List<StateRecord> filled = data.getItem(i).getValue(ThinkscriptDataProvider.STRATEGIES_ORDER_HISTORY);
                states.addAll(filled == null ? Collections.emptyList() : filled);
            }
            return states.size();
        };
        // until the strategy has added its orders, and the report made at the same moment as they are counted
        int[] counted = {-1};
        // The count is settled when two polls in a row see the same number above 2. For example, 3
        // then 4 keeps waiting, while 4 then 4 stops.
        waitFor(() -> {
            int now = orders.call();
            boolean settled = now > 2 && now == counted[0];
            counted[0] = now;
            return settled;
        });
        int[] count = new int[1];
        // One report creator serves the dialog and, later, the CSV export. Its data, storage and
        // context are those of the IBM chart.
        StrategyReportDialogCreator<ChartLookAndFeel> report = new StrategyReportDialogCreator<>(
                context.getDataProvider().getChartData(),
                context.getConfigurationProvider().getAllScriptsReadonlyStorage(), context, context,
                context.getConfigurationProvider(), null);
        String html = onEdt(() -> {
            // Counting, showing the dialog and building the HTML share one EDT task, so the HTML
            // rows and the count describe the same orders.
            count[0] = orders.call();
            report.showDialog(null, context.getLookAndFeel());
            return new OrderReportCreator(context.getDataProvider().getChartData(),
                    context.getConfigurationProvider().getAllScriptsReadonlyStorage(), context, context,
                    charting.getConfigurationProvider().getMarketConfigurationService()).createHtmlHistory();
        });
        assertTrue(html, html.contains("<th>Trade P/L</th>"));
        assertTrue(html, html.contains("Symbol: IBM"));
        assertTrue("orders: " + count[0], count[0] > 2);
        // There is one header row plus one row per order. split with -1 keeps a trailing empty
        // piece, so the pieces minus one give the number of "<tr>" occurrences: three orders give
        // 4.
        assertEquals(html, 1 + count[0], html.split("<tr>", -1).length - 1);

        // the report window: a line per summary line and per table cell
        JDialog window = onEdt(() -> ThinkScriptJobsTest.window(JDialog.class));
        String text = onEdt(() -> {
            Document document = PatternsTest.find(window, JTextPane.class, pane -> true).getDocument();
            return document.getText(0, document.getLength());
        });
        // another chart's report, built after this one, leaves this one's export as it is
        ChartContext other = show("MSFT").getChart().getContext();
        onEdt(() -> new StrategyReportDialogCreator<ChartLookAndFeel>(other.getDataProvider().getChartData(),
                other.getConfigurationProvider().getAllScriptsReadonlyStorage(), other, other,
                other.getConfigurationProvider(), null).createPanel(other.getLookAndFeel()));
        String csv = onEdt(report::createCsvStrategyReport);
        onEdt(() -> {
            window.dispose();
            return null;
        });
        List<String> lines = Arrays.asList(text.split("\n"));
        assertTrue(text, lines.contains("Symbol: IBM") && lines.stream().anyMatch(l -> l.startsWith("Total P/L: ")));
        // a point of a stock is worth $1, so the quantity is the amount and has no column beside it
        List<String> header = lines.subList(lines.indexOf("Id"), lines.indexOf("Position") + 1);
        assertEquals(Arrays.asList("Id", "Strategy", "Side", "Quantity", "Price", "Date/Time", "Trade P/L", "P/L",
                "Position"), header);
        // the second order closes the first and the third opens the reverse position at the same price: the
        // strategy's P/L at the third is the first trade's
        int start = lines.indexOf("Position") + 1 + 2 * header.size();
        List<String> third = lines.subList(start, start + header.size());
        // The first trade's profit is the price difference between the first two orders times the
        // first position. For example, a 2.5 move with a position of 100 gives 250.
        double pl = (states.get(1).getTick() - states.get(0).getTick()) * states.get(0).getPosition();
        assertEquals(text, "3", third.get(0));
        assertEquals(text, "100.0", third.get(header.indexOf("Quantity")));
        // Grouping commas are removed before parsing, so "1,250.00" becomes 1250.0. A tolerance of
        // 0.01 allows for the two-decimal display.
        assertEquals(text, pl, Double.parseDouble(third.get(header.indexOf("P/L")).replace(",", "")), 0.01);
        // A CSV row is the same cells joined with ";", with one more ";" at the end.
        assertTrue(csv, Arrays.asList(csv.split("\n")).contains(String.join(";", third) + ";"));
    }

    @Test
    public void thermoPropertiesOfAStudyWhoseScriptIsInvalidGiveTheThermoText() throws Exception {
        Charting charting = show("IBM");
        String text = onEdt(() -> {
            Chart chart = charting.getChart();
            // Builds a Swami for the chart's PriceChannel study, marks its script invalid, and
            // expects the format panel's toString to give the thermo text with the study's range.
            Swami swami = new Swami(chart.getContext(), chart.getChartEventManager().getStudyInstance("PriceChannel"));
            swami.getOriginScript().setInvalidScript(true);
            FormatSwamiPanel panel = new FormatSwamiPanel(swami, chart);
            panel.init();
            return panel.toString();
        });
        assertEquals("Thermo PriceChannel (10..30)", text);
    }

    private Charting show(String symbol) throws Exception {
        return shown.show(shown.builder(), symbol, false, false);
    }

    private static SyncDrawingStorage sync(Charting charting) {
        return charting.getChart().getContext().getDrawingStorage().getSyncDrawingStorage();
    }

    private static DrawingSetInfo findSet(Charting charting, String name) {
        // A linear search by name that returns null when the set is absent, which lets waitFor
        // poll it.
        for (DrawingSetInfo set : sync(charting).getSymbolDrawingSets()) {
            if (set.getName().equals(name)) {
                return set;
            }
        }
        return null;
    }

    private static List<String> priceLevels(Charting charting) {
        List<String> names = new ArrayList<>();
        // Keeps only PriceLevel drawings, in the storage's iteration order, and collects their
        // names.
        for (Drawing drawing : charting.getChart().getContext().getDrawingStorage().getDrawings()) {
            if (drawing instanceof PriceLevel) {
                names.add(drawing.getName());
            }
        }
        return names;
    }

    private static double lastClose(Charting charting) {
        var data = charting.getChart().getContext().getDataProvider().getChartData();
        // Reads the close of the last bar. Empty data would make the index -1.
        return data.getItem(data.size() - 1).getValue(SymbolUtil.CLOSE);
    }

    private static OrderPaintable orderPaintable(Charting charting) {
        // Returns the first OrderPaintable among the base subgraph's tradable paintables, or null
        // when there is none.
        for (Object paintable : charting.getChart().getBaseSubgraph().getModel().getTradeblePaintables()) {
            if (paintable instanceof OrderPaintable) {
                return (OrderPaintable) paintable;
            }
        }
        return null;
    }

    private static void mouse(Component target, int id, int x, int y) {
        // Button 1 is held on every event except the release, with a click count of 1.
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Paints the chart with its orders and alerts, as the screen does.
     */
    private static void paint(Charting charting) throws Exception {
        onEdt(() -> {
            Component panel = charting.getChart().getChartPanel();
            // The image has the panel's size and is thrown away after painting; only the painting
            // itself matters. A panel of zero width or height would make the BufferedImage
            // constructor throw.
            BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            panel.paint(graphics);
            graphics.dispose();
            return null;
        });
    }
}
