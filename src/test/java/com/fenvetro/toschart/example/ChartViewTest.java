/*
 * Shows an IBM chart before each test and closes it after, then drives it through its models and
 * through synthetic mouse and key events dispatched straight to its Swing components. All model
 * access and dispatch run inside onEdt, which hands the lambda's value back to the test thread.
 * waitFor polls where a result appears later, as the crosshair status does. Paint checks compare
 * screenshots pixel by pixel, and statusText reads the status string by walking the labels of the
 * subgraph view.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.control.messages.NotificationsPanel;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.message.ExplanationMessage;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.regular.model.SymbolUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.findPlot;
import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static com.fenvetro.toschart.example.ShownCharts.differentPixels;
import static com.fenvetro.toschart.example.ShownCharts.screenShot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The chart's view jobs (chart type, screenshot, zoom and scroll, crosshair status, save and restore) on a chart built
 * as the example builds it, shown in a frame over the generated QD history. Needs a display (xvfb-run).
 */
public class ChartViewTest {
    private final ShownCharts shown = new ShownCharts(600_000);
    private Charting charting;

    @Before
    public void setUp() throws Exception {
        charting = shown.show(shown.builder(), "IBM", true, false);
    }

    @After
    public void tearDown() throws Exception {
        shown.close();
    }

    @Test
    public void chartTypesPaintDifferentlyIntoTheScreenShot() throws Exception {
        // The six types give 15 pairs (i < j), and each pair must differ in more than 1000 pixels.
        ChartPaintingType[] types = {ChartPaintingType.BAR, ChartPaintingType.CANDLE, ChartPaintingType.LINE,
                ChartPaintingType.AREA, ChartPaintingType.HEIKIN_ASHI, ChartPaintingType.EQUIVOLUME};
        List<BufferedImage> images = new ArrayList<>();
        for (ChartPaintingType type : types) {
            // Setting the type, checking it and taking the screenshot share one EDT task, so
            // nothing queued in between can change the type before the image is taken.
            images.add(onEdt(() -> {
                charting.getCommands().setChartPaintingType(type);
                assertEquals(type, charting.getChart().getContext().getChartPaintingType());
                return screenShot(charting);
            }));
        }
        for (int i = 0; i < types.length; i++) {
            for (int j = i + 1; j < types.length; j++) {
                assertTrue(types[i] + " vs " + types[j], differentPixels(images.get(i), images.get(j)) > 1000);
            }
        }
    }

    @Test
    public void screenShotShowsEveryBar() throws Exception {
        onEdt(() -> {
            BufferedImage image = screenShot(charting);
            IndicatorPanel<?> panel = charting.getChart().getBaseSubgraph().getView().getIndicatorPanel();
            // Bar x coordinates from the axis model are relative to the indicator panel, but the
            // image is indexed in chart-panel coordinates. The panel's origin is therefore
            // converted into chart-panel coordinates first.
            Point origin = SwingUtilities.convertPoint(panel, 0, 0, charting.getChart().getChartPanel());
            XAxisModel xAxis = charting.getChart().getContext().getBaseModel();
            for (int i = 0; i < data().size(); i++) {
                // An offset of i + 0.5 aims at the middle of bar i, for example index 3.5 for bar
                // 3.
                int x = origin.x + xAxis.calculateXcoordByDoubleIndex(i + 0.5);
                boolean coloured = false;
                // The scan walks down one pixel column of the indicator panel and stops at the
                // first coloured pixel.
                for (int y = origin.y; y < origin.y + panel.getHeight() && !coloured; y++) {
                    Color c = new Color(image.getRGB(x, y));
                    // A pixel counts as coloured when its channels spread by more than 100. For
                    // example, (200, 50, 50) spreads 150 and counts, while any grey, black or
                    // white spreads 0.
                    coloured = Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()))
                            - Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue())) > 100;
                }
                assertTrue("bar " + i + " at x=" + x, coloured);
            }
            return null;
        });
    }

    @Test
    public void zoomInScrollZoomOutAndReset() throws Exception {
        onEdt(() -> {
            XAxisModel xAxis = charting.getChart().getContext().getBaseModel();
            int all = data().size();
            // Before any zoom, every bar of the data is visible.
            assertEquals(all, xAxis.getVisibleItemsCount());
            xAxis.zoomIn();
            // Zooming in halves the visible count and keeps the right edge on the last bar. With
            // 100 bars, 50 are visible and the end index is 99.
            assertEquals(all / 2, xAxis.getVisibleItemsCount());
            assertEquals(all - 1, xAxis.getEndIndex());
            xAxis.scroll(-10);
            // A scroll of -10 moves the end ten bars to the left, to 89 with 100 bars.
            assertEquals(all - 11, xAxis.getEndIndex());
            xAxis.zoomOut();
            // Zooming out doubles the halved count, which for an odd total is one short of all
            // bars: 101 bars give 50, then 100.
            assertEquals(all / 2 * 2, xAxis.getVisibleItemsCount());
            xAxis.resetZoom();
            assertEquals(all, xAxis.getVisibleItemsCount());
            // resetZoom shows the whole range again, starting at index 0.
            assertEquals(0, xAxis.getStartIndex());
            return null;
        });
    }

    @Test
    public void dragPastTheLeftEdgeZoomsFromTheFirstVisibleBarToThePressedOne() throws Exception {
        onEdt(() -> {
            XAxisModel xAxis = charting.getChart().getContext().getBaseModel();
            xAxis.zoomIn();
            int start = xAxis.getStartIndex();
            IndicatorPanel<?> panel = charting.getChart().getBaseSubgraph().getView().getIndicatorPanel();
            int y = panel.getHeight() / 2;
            // The press lands in the middle of bar start + 10, and the drag and release happen at
            // x = -50, left of the panel. The zoom then spans from the first visible bar to the
            // pressed one: start through start + 10, which is 11 bars.
            int[][] events = {{MouseEvent.MOUSE_PRESSED, xAxis.calculateXcoordByDoubleIndex(start + 10.5)},
                    {MouseEvent.MOUSE_DRAGGED, -50}, {MouseEvent.MOUSE_RELEASED, -50}};
            for (int[] e : events) {
                // Button 1 is held on the press and the drag and is released on the release. The
                // drag reports NOBUTTON as its button, as AWT does for drags.
                panel.dispatchEvent(new MouseEvent(panel, e[0], System.currentTimeMillis(),
                        e[0] == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, e[1], y, 1, false,
                        e[0] == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
            }
            assertEquals(start, xAxis.getStartIndex());
            assertEquals(11, xAxis.getVisibleItemsCount());
            return null;
        });
    }

    @Test
    public void zoomShortcutActsOnlyWhileTheChartHasTheFocus() throws Exception {
        Charting managed = shown.show(shown.builder(), "IBM", false, true);
        onEdt(() -> {
            XAxisModel xAxis = managed.getChart().getContext().getBaseModel();
            int all = xAxis.getVisibleItemsCount();
            JComponent chartPanel = managed.getChart().getChartPanel();
            // typed in the manage panel's symbol field, the shortcut leaves the chart alone
            JTextField field = PatternsTest.find(SwingUtilities.getWindowAncestor(chartPanel), JTextField.class,
                    f -> f.isShowing());
            // The key press is dispatched to the text field and then to the chart panel. Only the
            // one aimed at the chart panel may halve the visible count.
            field.dispatchEvent(zoomInKey(field));
            assertEquals(all, xAxis.getVisibleItemsCount());
            chartPanel.dispatchEvent(zoomInKey(chartPanel));
            assertEquals(all / 2, xAxis.getVisibleItemsCount());
            return null;
        });
    }

    /**
     * Builds a press of '=' with the platform's menu-shortcut modifier (Ctrl, or Command on
     * macOS).
     */
    private static KeyEvent zoomInKey(Component source) {
        return new KeyEvent(source, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx(), KeyEvent.VK_EQUALS, '=');
    }

    @Test
    public void crosshairStatusShowsTheBarUnderTheMouse() throws Exception {
        // Picks a bar a third of the way into the data, for example bar 33 of 100.
        int index = onEdt(() -> data().size() / 3);
        onEdt(() -> {
            IndicatorPanel<?> panel = charting.getChart().getBaseSubgraph().getView().getIndicatorPanel();
            int x = charting.getChart().getContext().getBaseModel().calculateXcoordByDoubleIndex(index + 0.5);
            // A plain move with no button and zero clicks, at the bar's centre and half the
            // panel's height.
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x,
                    panel.getHeight() / 2, 0, false));
            return null;
        });
        String expected = onEdt(() -> {
            ChartItem bar = data().getItem(index);
            // Locale.US fixes a dot as the decimal separator, so the expected text reads like "O:
            // 12.50" whatever the JVM's default locale is.
            return String.format(Locale.US, "O: %.2f H: %.2f L: %.2f C: %.2f", bar.getValue(SymbolUtil.OPEN),
                    bar.getValue(SymbolUtil.HIGH), bar.getValue(SymbolUtil.LOW), bar.getValue(SymbolUtil.CLOSE));
        });
        // The status string updates after the move has been handled. The assertion reads it once
        // more so that a failure prints the text actually shown.
        waitFor(() -> statusText().contains(expected));
        assertTrue(expected + " in " + onEdt(this::statusText), onEdt(this::statusText).contains(expected));
    }

    @Test
    public void notificationKeepsTheLinesOfAMessage() throws Exception {
        ExplanationMessage message = new ExplanationMessage() {
            public String getMessage() { return "First line\nSecond line"; }
            public boolean shouldBeShown() { return true; }
            public void setDisabled(boolean disabled) { }
            public boolean isDisabled() { return false; }
        };
        // The panel is built with an empty first list and the single two-line message, and the
        // first text area in it is taken. Its text must keep the newline.
        String text = onEdt(() -> PatternsTest.find(new NotificationsPanel(List.of(), List.of(message),
                charting.getChart().getContext()), JTextArea.class, area -> true).getText());
        assertEquals("First line\nSecond line", text);
    }

    @Test
    public void saveAndRestoreKeepSymbolAggregationTypeAndStudies() throws Exception {
        onEdt(() -> {
            // Three settings are moved away from their defaults before saving: a 5-day range with
            // 5-minute bars, line painting and a moving-average study.
            charting.getChart().getChartEventManager().applyChartAggregation(
                    TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DAY5, ChartAggregationPeriod.MIN5));
            charting.getCommands().setChartPaintingType(ChartPaintingType.LINE);
            return charting.getCommands().addIndicator("SimpleMovingAvg");
        });
        String saved = onEdt(() -> charting.encodeToString());

        ExampleChartingBuilder builder = shown.builder();
        // decodeNode returns a node, cast here to ChartModel because the string came from
        // encodeToString on a chart.
        builder.setChartModel((ChartModel) Charting.decodeNode(saved));
        // the chart model holds no symbol (StyleSettings.setSymbolName is a no-op): the host sets it again
        Charting restored = shown.show(builder, "IBM", true, false);
        onEdt(() -> {
            ChartContext context = restored.getChart().getContext();
            assertEquals("IBM", context.getSubscriptionKey().getSymbol().getBaseSymbol());
            assertEquals(ChartAggregationPeriod.MIN5, context.getSubscriptionKey().getPeriod());
            assertEquals(ChartPaintingType.LINE, context.getChartPaintingType());
            assertNotNull(findPlot(restored, "SimpleMovingAvg"));
            return null;
        });
    }

    /**
     * The texts of the labels in the base subgraph's status string, one space apart, without the items' shrunk forms.
     */
    private String statusText() {
        StringBuilder text = new StringBuilder();
        collectLabels(charting.getChart().getBaseSubgraph().getView(), text);
        // Drops the dots marker that shrunk items show, then collapses runs of whitespace,
        // including the spaces collectLabels appends, into single spaces.
        return text.toString().replace(StatusStringItem.DOTS_TEXT, "").replaceAll("\\s+", " ");
    }

    /**
     * Walks the tree depth first in component order. A JLabel is matched before the Container
     * branch, so its own children are not visited.
     */
    private static void collectLabels(Container container, StringBuilder text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel) {
                text.append(((JLabel) component).getText()).append(' ');
            } else if (component instanceof Container) {
                collectLabels((Container) component, text);
            }
        }
    }

    private ChartData data() {
        return charting.getChart().getContext().getDataProvider().getChartData();
    }
}
