/*
 * Exercises the chart's pattern tools through its Swing controls on a chart shown with a running
 * pattern server. setUp first puts a free local port into the PatternServer.ADDRESS property, then
 * starts the server over the shared history and shows an IBM chart built with the returned RMI
 * client. Each test opens Select Patterns through the toolbar button and its menu, then clicks
 * controls that the recursive find helper locates by text, tooltip or icon. Component work runs on
 * the event thread through onEdt or invokeLater, and waitFor polls until the effect shows. The
 * drawing test maps each pattern line's ends to pixels through the chart's axis models and
 * compares screenshots taken before and after.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.patterns.PatternServer;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.patterns.dialog.SelectPatternsDialog;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.PatternLine;
import com.fenvetro.toschart.patterns.service.PatternDataProvider;
import com.fenvetro.toschart.patterns.wizard.PatternWizardDialog;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.findPlot;
import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static com.fenvetro.toschart.example.ShownCharts.screenShot;
import static com.fenvetro.toschart.example.ThinkScriptJobsTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The patterns jobs on a chart built as the example builds it, over the generated QD history and the pattern server
 * stand-in that the example starts beside it. Needs a display (xvfb-run).
 */
public class PatternsTest {
    private final ShownCharts shown = new ShownCharts(600_000);
    private RMIClient rmiClient;
    private Charting charting;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the OS pick a free port, and try-with-resources closes the socket at once
        // so the port is released again.
        try (ServerSocket socket = new ServerSocket(0)) {
            // The property is set before the server starts; tearDown clears it so later tests
            // don't see this port.
            System.setProperty(PatternServer.ADDRESS, "localhost:" + socket.getLocalPort());
        }
        // The same client builds the chart and lets the tests query patterns directly.
        rmiClient = ExamplePatterns.startServer(shown.history, null);
        charting = shown.show(new ExampleChartingBuilder(shown.ticker, shown.history, rmiClient), "IBM", false, true);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(PatternServer.ADDRESS);
        shown.close();
    }

    @Test
    public void patternsButtonOpensSelectPatterns() throws Exception {
        SelectPatternsDialog dialog = openSelectPatterns();
        assertEquals("Select Patterns", dialog.getTitle());
        assertNotNull(onEdt(() -> find(dialog, JList.class, list -> indexOf(list, "Channel Up") >= 0)));
    }

    @Test
    public void selectedChannelUpIsDrawnWithItsTwoLinesAtTheBarsFound() throws Exception {
        // The server is asked for channel-up patterns on daily IBM bars, and the test expects
        // exactly one, so that it knows which lines must appear.
        ClassicPatternQueryModel query = new ClassicPatternQueryModel(ClassicPatternName.CHANNEL_UP,
                ClassicPatternParameters.DEFAULT);
        List<ClassicPattern> found = rmiClient.getProxy(PatternDataProvider.class)
                .findPatterns("IBM", ChartAggregationPeriod.DAY, Collections.singleton(query)).get(query);
        assertEquals(1, found.size());
        // This screenshot is taken before the pattern is added, so lineDrawn counts only pixels
        // that change afterwards.
        BufferedImage before = onEdt(() -> screenShot(charting));

        SelectPatternsDialog dialog = openSelectPatterns();
        onEdt(() -> {
            JList<?> list = find(dialog, JList.class, l -> indexOf(l, "Channel Up") >= 0);
            list.setSelectedIndex(indexOf(list, "Channel Up"));
            // The Add selected button sits in some ancestor of the list rather than in the list
            // itself, so the search climbs parent by parent until a container holds it.
            Container tab = list.getParent();
            while (find(tab, AbstractButton.class, b -> "Add selected".equals(b.getText())) == null) {
                tab = tab.getParent();
            }
            clickButton(tab, "Add selected");
            clickButton(dialog, "OK");
            return null;
        });

        for (PatternLine line : found.get(0).getLines()) {
            waitFor(() -> lineDrawn(before, screenShot(charting), line));
            // The check runs again after the wait so that a failure reports the line being
            // checked.
            assertTrue(line.toString(), onEdt(() -> lineDrawn(before, screenShot(charting), line)));
        }
    }

    @Test
    public void candlestickPatternWizardSavesAPatternThatIsThenListed() throws Exception {
        SelectPatternsDialog dialog = openSelectPatterns();
        // The click is queued with invokeLater because a click that shows a modal dialog does not
        // return until that dialog closes, which would block onEdt.
        SwingUtilities.invokeLater(() -> clickButton(dialog, "Create..."));
        waitFor(() -> window(PatternWizardDialog.class) != null);
        String name = onEdt(() -> {
            PatternWizardDialog wizard = window(PatternWizardDialog.class);
            Icon adder = charting.getChart().getContext().getLookAndFeel().getPatternWizardLaf().getAdderIconForText();
            // This button has no text, so it is matched by identity with the look and feel's adder
            // icon.
            find(wizard, AbstractButton.class, b -> b.getIcon() == adder).doClick();
            findMenuItem("Up candle").doClick();
            // The wizard's default name, which starts with NewPattern, is kept so that the list
            // and the script storage can later be searched for it.
            return find(wizard, JTextField.class, f -> f.getText().startsWith("NewPattern")).getText();
        });
        SwingUtilities.invokeLater(() -> clickButton(window(PatternWizardDialog.class), "Save"));
        // The wizard has to close and the new name has to reach the dialog's list before the test
        // goes on.
        waitFor(() -> window(PatternWizardDialog.class) == null
                && find(dialog, JList.class, l -> indexOf(l, name) >= 0) != null);

        assertNotNull(name, onEdt(() -> find(dialog, JList.class, l -> indexOf(l, name) >= 0)));
        // The chart's plot for the new script is found by this stored id, not by its name.
        String id = onEdt(() -> charting.getChart().getContext().getConfigurationProvider().getUserScriptsStorage()
                .findUserScriptByName(name)).get().getId();

        // a new pattern is among the displayed ones: on OK the chart shows it, a mark on every up candle
        onEdt(() -> {
            clickButton(dialog, "OK");
            return null;
        });
        // Returns -1 while the plot is missing or while any of the last 50 bars disagrees with it;
        // otherwise it returns the number of up candles. For example, a bar with open 100 and
        // close 101 is up and must carry exactly 1 under the plot's values key, while a bar that
        // closes at 100 must carry 0.
        Callable<Integer> upCandlesMarked = () -> {
            ThinkscriptPlotModel plot = findPlot(charting, id);
            int marked = 0;
            for (int i = data().size() - 50; plot != null && i < data().size(); i++) {
                ChartItem bar = data().getItem(i);
                boolean up = bar.getValue(SymbolUtil.CLOSE) > bar.getValue(SymbolUtil.OPEN);
                if (bar.getValue(plot.getValuesKey()) != (up ? 1 : 0)) {
                    return -1;
                }
                marked += up ? 1 : 0;
            }
            return plot == null ? -1 : marked;
        };
        waitFor(() -> upCandlesMarked.call() > 0);
        assertTrue(onEdt(upCandlesMarked) > 0);
        assertEquals(PaintingStyle.BOOLEAN_POINTS, onEdt(() -> findPlot(charting, id).getPaintingSettings().getPaintingStyle()));
    }

    /**
     * Clicks the Patterns button's Select patterns item and waits for the (modal) dialog.
     */
    private SelectPatternsDialog openSelectPatterns() throws Exception {
        // The toolbar button is found by its tooltip anywhere in the chart's top-level window.
        onEdt(() -> {
            find(charting.getChartComponent().getTopLevelAncestor(), AbstractButton.class,
                    b -> "Pattern analysis tools".equals(b.getToolTipText())).doClick();
            return null;
        });
        // The menu appears asynchronously after the click, so the test waits until its item is
        // showing.
        waitFor(() -> findMenuItem("Select patterns...") != null);
        SwingUtilities.invokeLater(() -> findMenuItem("Select patterns...").doClick());
        waitFor(() -> window(SelectPatternsDialog.class) != null);
        return onEdt(() -> window(SelectPatternsDialog.class));
    }

    private static JMenuItem findMenuItem(String text) {
        // Every window is searched because a popup menu can be shown in a window of its own;
        // isShowing skips items of menus that are not on screen. Returns null when no item
        // matches, which waitFor treats as not yet.
        for (Window window : Window.getWindows()) {
            JMenuItem item = find(window, JMenuItem.class, i -> i.isShowing() && text.equals(i.getText()));
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> condition) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && condition.test((T) component)) {
                return (T) component;
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickButton(Container container, String text) {
        // If no button carries the text, find returns null and doClick throws a
        // NullPointerException.
        find(container, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    /**
     * Elements are compared through String.valueOf, so a null element reads as "null". Returns -1
     * when no element matches.
     */
    private static int indexOf(JList<?> list, String text) {
        ListModel<?> model = list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            if (text.equals(String.valueOf(model.getElementAt(i)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the chart has, since before, got new pixels along the line (between the bars, which cover it) at the
     * bars and prices of its ends, and hardly any a little above it.
     */
    private boolean lineDrawn(BufferedImage before, BufferedImage after, PatternLine line) {
        // Line ends are computed in the indicator panel's coordinates, and origin shifts them into
        // the chart panel's pixel space.
        IndicatorPanel<?> panel = charting.getChart().getBaseSubgraph().getView().getIndicatorPanel();
        Point origin = SwingUtilities.convertPoint(panel, 0, 0, charting.getChart().getChartPanel());
        double[] start = toPoint(line.getStartPoint());
        double[] end = toPoint(line.getEndPoint());
        int columns = 0;
        int onLine = 0;
        int aboveLine = 0;
        // Only whole x positions strictly between the two ends are sampled. For example, ends at x
        // 100.5 and 130.5 give x from 101 to 130, which is 30 columns, so at least 10 of them must
        // change on the line and at most 3 of them 12 pixels above it. Ends less than a pixel
        // apart give 0 columns, and the result is then true.
        for (int x = (int) start[0] + 1; x < end[0]; x++, columns++) {
            int y = origin.y + (int) Math.round(start[1] + (end[1] - start[1]) * (x - start[0]) / (end[0] - start[0]));
            onLine += changed(before, after, origin.x + x, y) ? 1 : 0;
            aboveLine += changed(before, after, origin.x + x, y - 12) ? 1 : 0;
        }
        return onLine >= columns / 3 && aboveLine <= columns / 10;
    }

    private static boolean changed(BufferedImage before, BufferedImage after, int x, int y) {
        // A five-pixel vertical window absorbs rounding of y by up to two pixels either way.
        // getRGB throws if any row falls outside the image.
        for (int dy = -2; dy <= 2; dy++) {
            if (before.getRGB(x, y + dy) != after.getRGB(x, y + dy)) {
                return true;
            }
        }
        return false;
    }

    private double[] toPoint(ChartingPoint point) {
        XAxisModel xAxis = charting.getChart().getContext().getBaseModel();
        int index = 0;
        // Finds the first bar whose time is not before the point's time. Adding 0.5 then puts x at
        // that bar's centre, so a point at bar 3's time maps to index 3.5.
        while (data().getItem(index).getTime() < point.getTime()) {
            index++;
        }
        return new double[] {xAxis.calculateXcoordByDoubleIndex(index + 0.5),
                charting.getChart().getBaseSubgraph().getYModel().calcCoordByValue(point.getValue())};
    }

    private ChartData data() {
        // The data is read anew on each call rather than kept in a field.
        return charting.getChart().getContext().getDataProvider().getChartData();
    }
}
