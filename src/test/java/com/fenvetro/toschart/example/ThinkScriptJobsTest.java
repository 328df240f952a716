/*
 * Drives the thinkScript features of an example chart end to end through Swing: the script
 * editor's colouring, error reports, completion, inspector and hover help, the IDE frame,
 * predefined strategies and studies, plot colours, comparison and thermo studies. Each test starts
 * from an IBM chart that setUp shows through the shared ShownCharts, and tearDown closes it
 * through the same object. Swing state is read and changed only inside onEdt. Work that finishes
 * later (compiling, calculating, painting) is polled with waitFor, and the condition is then
 * evaluated again on the EDT and asserted. The static helpers at the end find visible windows,
 * buttons, text panes and studies by walking the component and subgraph trees.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.gui.widgets.MoveablePopupWindowBase;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModelBase;
import com.fenvetro.tos.thinkscript.gui.EditScriptDialogPanel;
import com.fenvetro.tos.thinkscript.gui.HideSplitPane;
import com.fenvetro.toschart.config.EditDialog;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.elstudies.ComparisonStudyHelper;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.script.gui.EditScriptDialog;
import com.fenvetro.toschart.script.gui.ScriptNameDialog;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModelBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.findPlot;
import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static com.fenvetro.toschart.example.ShownCharts.screenShot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The thinkScript jobs (strategies, studies on the price axis, comparison, thermo) on a chart built as the example
 * builds it, shown in a frame over the generated QD history. Needs a display (xvfb-run).
 */
public class ThinkScriptJobsTest {
    /**
     * JUnit 4 creates a new instance for each test method, so every test gets its own ShownCharts
     * and, through it, its own builder.
     */
    private final ShownCharts shown = new ShownCharts(600_000);
    /**
     * Kept as a field because the IDE test hands this same builder to the example windows menu.
     */
    private final ExampleChartingBuilder builder = shown.builder();
    /**
     * Null until setUp has run; every test reaches the chart through it.
     */
    private Charting charting;

    @Before
    public void setUp() throws Exception {
        // Every test begins on IBM; the comparison and thermo tests depend on MSFT being a
        // different symbol with different closes.
        charting = shown.show(builder, "IBM", false, false);
    }

    @After
    public void tearDown() throws Exception {
        shown.close();
    }

    @Test
    public void editorOpensOnANewStudyColoursKeywordsAndReportsErrors() throws Exception {
        // A new study's editor opens with "plot Data = close;" as its text, which the next
        // assertion checks.
        JTextPane pane = openNewStudyEditor();
        StyledDocument document = pane.getStyledDocument();
        assertEquals("plot Data = close;", onEdt(() -> document.getText(0, document.getLength())));
        // "plot" is coloured as a keyword, "Data" as a name, both readable on the editor's background
        Callable<Boolean> coloured = () -> !foreground(document, 0).equals(foreground(document, 5))
                && !foreground(document, 0).equals(pane.getBackground());
        // Colouring is applied after the text is shown, so the test polls before asserting. Offset
        // 0 lies in "plot" and offset 5 is the "D" of "Data".
        waitFor(coloured);
        assertTrue(onEdt(coloured));
        onEdt(() -> {
            // The whole text is replaced with one whose last word is misspelt, so the editor has
            // something to report.
            document.remove(0, document.getLength());
            document.insertString(0, "plot Data = clos;", null);
            return null;
        });
        // the error names the word and its line and column
        Callable<Boolean> reported = () -> texts(window(EditScriptDialog.class)).contains("clos at 1:13")
                && !texts(window(EditScriptDialog.class)).contains("1:13 at");
        waitFor(reported);
        // On failure, the message lists every text in the dialog.
        assertTrue(onEdt(() -> texts(window(EditScriptDialog.class))), onEdt(reported));
    }

    @Test
    public void editorCompletesAndInspectsAFunction() throws Exception {
        JTextPane editor = openNewStudyEditor();
        onEdt(() -> {
            StyledDocument document = editor.getStyledDocument();
            document.remove(0, document.getLength());
            // The caret goes to the end, so the word being completed is "Ave" on the second line.
            document.insertString(0, "plot Data = Average(close, 9);\nplot Other = Ave", null);
            editor.setCaretPosition(document.getLength());
            // A synthetic Ctrl+Space key press is dispatched straight to the pane, so no real
            // keyboard focus is needed.
            editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_SPACE, ' '));
            return null;
        });
        // Ctrl+Space lists the names that begin with the word typed
        Callable<String> completions = () -> {
            // The completion list may sit in a window of its own, so every window is searched for
            // a showing JList inside a ComboPopup.
            for (Window window : Window.getWindows()) {
                JList<?> list = PatternsTest.find(window, JList.class,
                        l -> l.isShowing() && SwingUtilities.getAncestorOfClass(ComboPopup.class, l) != null);
                if (list != null) {
                    // Takes the texts of the list's parent, which include every list item, one per
                    // line.
                    return texts(list.getParent());
                }
            }
            return "";
        };
        // Waits for an entry that shows up only once the list is filled. The assertion after it
        // requires the exact name "Average" to come first.
        waitFor(() -> completions.call().contains("AverageType.SIMPLE"));
        assertTrue(onEdt(completions), onEdt(completions).startsWith("Average\n"));
        // the inspector shows the call under the caret with its arguments
        onEdt(() -> {
            // In "plot Data = Average(close, 9);" the name Average spans offsets 12 to 18, so
            // offset 15 puts the caret inside that call.
            editor.setCaretPosition(15);
            return click(window(EditScriptDialog.class), "Inspector");
        });
        Callable<Boolean> inspected = () -> {
            // The matching table has two rows, and its second row holds the "length" argument.
            JTable table = PatternsTest.find(window(EditScriptDialog.class), JTable.class,
                    t -> t.getRowCount() == 2 && "length".equals(t.getValueAt(1, 0)));
            // The cell may hold a double, so "9.0" is cut to "9" before comparing.
            return table != null && "9".equals(String.valueOf(table.getValueAt(1, 1)).replace(".0", ""));
        };
        waitFor(inspected);
        assertTrue(onEdt(inspected));
    }

    @Test
    public void restingTheMouseOnAFunctionShowsItsHelp() throws Exception {
        JTextPane editor = openNewStudyEditor();
        onEdt(() -> {
            StyledDocument document = editor.getStyledDocument();
            document.remove(0, document.getLength());
            document.insertString(0, "plot Data = Average(close, 9);", null);
            // Offset 14 lies inside "Average"; modelToView2D gives that character's box on screen.
            Rectangle word = editor.modelToView2D(14).getBounds();
            // The move lands at the vertical middle of that character, so the pane sees the mouse
            // resting on the word.
            editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                    word.x, word.y + word.height / 2, 0, false));
            return null;
        });
        // the help on "Average" opens once the mouse has rested there
        waitFor(() -> window(MoveablePopupWindowBase.class) != null);
        assertNotNull(onEdt(() -> window(MoveablePopupWindowBase.class)));
    }

    @Test
    public void lineTypedWhileAnAnnotatedScriptCompilesIsKept() throws Exception {
        JTextPane editor = openNewStudyEditor();
        StyledDocument document = editor.getStyledDocument();
        // The predicate accepts any panel, so this takes the first EditScriptDialogPanel found in
        // the dialog.
        EditScriptDialogPanel panel = onEdt(() -> PatternsTest.find(window(EditScriptDialog.class),
                EditScriptDialogPanel.class, p -> true));
        onEdt(() -> {
            document.remove(0, document.getLength());
            // The "# @new" line is the annotation that the compiled result is expected to strip
            // from the text.
            document.insertString(0, "# @new\nplot Data = close;", null);
            panel.startCompilation();
            // the user types a line after that text has been compiled and before its result is applied
            while (panel.getCompiledClass() == null
                    || !panel.getCompiledClass().getScriptDefinition().getBody().contains("# @new")) {
                Thread.sleep(10);
            }
            document.insertString(document.getLength(), "\nplot Other = open;", null);
            return null;
        });
        // the annotation is taken out of the text as typed
        Callable<String> text = () -> document.getText(0, document.getLength());
        // Waits until the annotation has been taken out. The expected text shows that the line
        // typed in between survives.
        waitFor(() -> !text.call().contains("# @new"));
        assertEquals("plot Data = close;\nplot Other = open;", onEdt(text));
    }

    @Test
    public void errorPanelTakesItsSavedHeightAtFirstLayout() throws Exception {
        // the editor sizes its error panel by init before the split has recorded any size
        int location = onEdt(() -> {
            // A new pane is sized but never laid out, so no divider size has been recorded when
            // init runs.
            HideSplitPane pane = new HideSplitPane(JSplitPane.VERTICAL_SPLIT, true);
            pane.setSize(200, 400);
            // With a height of 400 and init(100), the expected divider sits at 400 - 100 = 300,
            // leaving 100 pixels to the lower panel.
            pane.init(100);
            return pane.getDividerLocation();
        });
        assertEquals(300, location);
    }

    @Test
    public void inputHintWithoutDescriptionShowsOnlyItsDefault() {
        // With a null description, the hint is only the default, with a leading space: " (default
        // is 9)".
        assertEquals(" (default is 9)",
                FormatStudyTableModelBase.createForInputsFormatable("length", null, 9).toFormattedString());
    }

    @Test
    public void ideSavesAStudyThatTheChartLists() throws Exception {
        onEdt(() -> {
            // The first item of the example windows menu opens the ThinkScript IDE frame, which
            // the next line waits for.
            new ExampleWindowsMenu(builder, charting).getItem(0).doClick();
            return null;
        });
        waitFor(() -> window(ExampleThinkScriptIdeFrame.class) != null);
        // + > Study, then the name dialog's Create
        onEdt(() -> clickTooltip(window(ExampleThinkScriptIdeFrame.class), "Create new script"));
        // Posted with invokeLater rather than run through onEdt, so the test thread does not wait
        // for a click that may open a blocking dialog. Every visible window is tried, because the
        // "Study" item is in a menu whose window is not known.
        SwingUtilities.invokeLater(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isVisible() && click(window, "Study")) {
                    return;
                }
            }
        });
        waitFor(() -> window(ScriptNameDialog.class) != null);
        // Posted for the same reason, so the test thread can keep polling for the editor that
        // appears after Create.
        SwingUtilities.invokeLater(() -> click(window(ScriptNameDialog.class), "Create"));
        waitFor(() -> editor(window(ExampleThinkScriptIdeFrame.class)) != null);
        onEdt(() -> {
            StyledDocument document = editor(window(ExampleThinkScriptIdeFrame.class)).getStyledDocument();
            document.remove(0, document.getLength());
            document.insertString(0, "plot Avg3 = Average(close, 3);", null);
            return null;
        });
        // Retries until the Save button is showing and enabled, then clicks it once.
        waitFor(() -> click(window(ExampleThinkScriptIdeFrame.class), "Save"));
        // "NewStudy0" is the name the name dialog proposed. Optional.get throws here if no script
        // was stored under that name.
        ScriptCode saved = onEdt(() -> charting.getChart().getContext().getConfigurationProvider()
                .getUserScriptsStorage().findUserScriptByName("NewStudy0").get());
        assertEquals("plot Avg3 = Average(close, 3);", saved.getBody());
        // the chart's studies list has it, and the chart adds it as it was compiled
        assertTrue(onEdt(() -> texts(EditDialog.createDialog(charting.getChart())).contains("NewStudy0")));
        assertTrue(onEdt(() -> charting.getCommands().addIndicator("NewStudy0")));
        Callable<Boolean> averages = () -> {
            // The plot is looked up by the saved script's id, the id the chart gives the added
            // study.
            ThinkscriptPlotModel plot = findPlot(charting, saved.getId());
            ChartData data = data(charting);
            // For example, with 500 bars i is 490, and the plot at bar 490 must equal the mean of
            // the closes of bars 488, 489 and 490, which is what Average(close, 3) gives.
            int i = data.size() - 10;
            double average = (data.getItem(i).getValue(SymbolUtil.CLOSE) + data.getItem(i - 1).getValue(SymbolUtil.CLOSE)
                    + data.getItem(i - 2).getValue(SymbolUtil.CLOSE)) / 3;
            // A tolerance of 1e-9 absorbs rounding differences between the script's sum and this
            // one.
            return plot != null && Math.abs(data.getItem(i).getValue(plot.getValuesKey()) - average) < 1e-9;
        };
        waitFor(averages);
        assertTrue(onEdt(averages));
    }

    @Test
    public void predefinedStrategyAddsAndDrawsItsOrders() throws Exception {
        assertTrue(onEdt(() -> charting.getCommands().addIndicator("MovAvgCrossoverStrat")));
        ThinkscriptIndicatorModel model = onEdt(() -> findModel(charting, "MovAvgCrossoverStrat"));
        List<OrderModel> orders = model.getUiSettings().getOrders();
        // The predefined strategy declares two orders in its UI settings.
        assertEquals(2, orders.size());
        // the chart's bars carry the entries and exits that the strategy painter draws
        Callable<Integer> entries = () -> {
            int count = 0;
            ChartData data = data(charting);
            for (int i = 0; i < data.size(); i++) {
                for (OrderModel order : orders) {
                    count += data.getItem(i).getValue(order.getEntryKey()) != null ? 1 : 0;
                }
            }
            return count;
        };
        // More than two entries means the signals were placed on several bars.
        waitFor(() -> entries.call() > 2);
        assertTrue("entries: " + onEdt(entries), onEdt(entries) > 2);
    }

    @Test
    public void futuresChartShowsItsOpenInterest() throws Exception {
        onEdt(() -> {
            // A futures symbol, so the chart adds the studies it shows for futures.
            charting.getCommands().setSymbol("/CLH27");
            return null;
        });
        // a futures chart adds the predefined OpenInterest study beside the volume (the generated candles carry no
        // open interest, so its values stay empty)
        waitFor(() -> findModel(charting, "OpenInterest") != null);
        // The OpenInterest study must be placed on the volume subgraph.
        assertEquals(IndicatorLocation.VOLUME, onEdt(() -> findModel(charting, "OpenInterest").getCalculateSettings()
                .getIndicatorLocation()));
    }

    @Test
    public void movingAverageSharesThePriceAxis() throws Exception {
        assertTrue(onEdt(() -> charting.getCommands().addIndicator("SimpleMovingAvg")));
        // Yields NaN until the plot exists, so the wait below also covers the study being added.
        Callable<Double> lastAverage = () -> {
            ThinkscriptPlotModel plot = findPlot(charting, "SimpleMovingAvg");
            return plot == null ? Double.NaN : data(charting).getItem(data(charting).size() - 1).getValue(plot.getValuesKey());
        };
        waitFor(() -> !Double.isNaN(lastAverage.call()));
        Thread.sleep(500);
        onEdt(() -> {
            // the average is painted at the y of that price
            Chart chart = charting.getChart();
            double average = lastAverage.call();
            // The same price must map to the same y in the base subgraph and in the study's
            // subgraph, which means both share one price axis.
            assertEquals(chart.getBaseSubgraph().getYModel().calcCoordByValue(average),
                    find(chart, "SimpleMovingAvg").getYModel().calcCoordByValue(average));
            return null;
        });
    }

    @Test
    public void chosenPlotColourIsPainted() throws Exception {
        assertTrue(onEdt(() -> charting.getCommands().addIndicator("SimpleMovingAvg")));
        waitFor(() -> findPlot(charting, "SimpleMovingAvg") != null);
        onEdt(() -> {
            // as the study's properties dialog applies a colour: a copy with the new plot settings replaces it
            Chart chart = charting.getChart();
            // The script found by id is cast to Study to reach its indicator model and copy.
            Study sma = (Study) find(chart, "SimpleMovingAvg");
            ThinkscriptIndicatorModel model = sma.getIndicatorModel();
            ThinkscriptPlotModel plot = findPlot(charting, "SimpleMovingAvg");
            ThinkscriptPlotPaintingSettings settings = plot.getPaintingSettings();
            // Rebuilds the plot with every painting setting copied from the old one except the
            // colour, which becomes magenta.
            ThinkscriptPlotModel magenta = ThinkscriptPlotModelBuilder.from(plot).withSettings(
                    new ThinkscriptPlotPaintingSettings(settings.getLineStyle(), settings.getLineWeight(),
                            settings.getPaintingStyle(), new ChartColor(Color.MAGENTA), settings.getPixelOffset(),
                            settings.getDefinedColors(), settings.isAutoStyleSelected(), settings.isAutoStyleAllowed()))
                    .build();
            // The copy gets a new model that keeps the type, calculate settings and data box
            // settings and carries only the magenta plot. replaceIndicator then swaps it in for
            // the original.
            Study copy = sma.copy();
            copy.assignIndicatorModel(new ThinkscriptIndicatorModel(model.getType(), model.getCalculateSettings(),
                    ThinkscriptIndicatorUiSettingsBuilder.from(model.getUiSettings())
                            .withPlots(Collections.singletonList(magenta)).build(),
                    model.getDataBoxSettings()));
            chart.replaceIndicator(sma, copy);
            return null;
        });
        Callable<Integer> magentaPixels = () -> {
            // Counts only pixels that exactly equal magenta, so blended edge pixels are not
            // counted. More than 300 means a line was drawn, not a few stray points.
            BufferedImage image = screenShot(charting);
            int count = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    count += image.getRGB(x, y) == Color.MAGENTA.getRGB() ? 1 : 0;
                }
            }
            return count;
        };
        waitFor(() -> magentaPixels.call() > 300);
        assertTrue("magenta pixels: " + onEdt(magentaPixels), onEdt(magentaPixels) > 300);
    }

    @Test
    public void comparisonPlotsTheOtherSymbolsCloses() throws Exception {
        onEdt(() -> {
            // as the chart's "Compare with" menu adds it
            Chart chart = charting.getChart();
            // Built from the chart's current studies and context, with user defaults applied, as
            // the Compare with menu builds it.
            Study comparison = ComparisonStudyHelper.createNewStudy("MSFT", chart.takeStudies(), chart.getContext())
                    .applyUserDefaults();
            chart.getContext().getCommands().addIndicator(comparison);
            // The secondary symbol is set after the study has been added.
            ComparisonStudyHelper.setSecondarySymbol(comparison, "MSFT");
            return null;
        });
        // A second chart shows MSFT on its own so that its closes can serve as the reference.
        Charting msft = shown.show(shown.builder(), "MSFT", false, false);
        Callable<String> mismatch = () -> {
            ThinkscriptPlotModel plot = findPlot(charting, "Comparison");
            ChartData data = data(charting);
            ChartData msftData = data(msft);
            // Returning a text instead of null keeps the wait going until the plot exists and the
            // reference chart has at least 100 bars.
            if (plot == null || msftData.size() < 100) {
                return "no plot or data";
            }
            // Both series are aligned from their ends. For example, with 500 MSFT bars and 480 IBM
            // bars, i runs 460 to 489 while j runs 440 to 469, and the time assertion checks that
            // each pair is the same bar.
            for (int i = msftData.size() - 40, j = data.size() - 40; i < msftData.size() - 10; i++, j++) {
                assertEquals(msftData.getItem(i).getTime(), data.getItem(j).getTime());
                double close = msftData.getItem(i).getValue(SymbolUtil.CLOSE);
                // Exact equality, because the plot is expected to carry the other symbol's close
                // unchanged.
                if (close != data.getItem(j).getValue(plot.getValuesKey())) {
                    // The mismatch text becomes the message of the final assertNull.
                    return "bar " + j + ": " + data.getItem(j).getValue(plot.getValuesKey()) + " instead of " + close;
                }
            }
            return null;
        };
        waitFor(() -> mismatch.call() == null);
        assertNull(onEdt(mismatch));
    }

    @Test
    public void thermoValuesFollowASymbolChange() throws Exception {
        onEdt(() -> {
            Chart chart = charting.getChart();
            // The SimpleMovingAvg study instance is the one that the Swami study below is built
            // on.
            Study sma = chart.getChartEventManager().getStudyInstance("SimpleMovingAvg");
            chart.getContext().getCommands().addIndicator(new Swami(chart.getContext(), sma));
            return null;
        });
        // the thermo's plots are the study with each length from its minimum on: the first is the close
        Callable<Boolean> followsCloses = () -> {
            // Read again on every call, so the plot keys of the current model are used after the
            // symbol change as well.
            DoubleKey first = findModel(charting, "SimpleMovingAvg").getUiSettings().getSwamiModel().getPlotKeys().get(0);
            ChartData data = data(charting);
            for (int i = data.size() - 30; i < data.size() - 10; i++) {
                // Checks bars from size-30 to size-11; i < 0 counts as a failure when there are
                // fewer than 30 bars.
                if (i < 0 || data.getItem(i).getValue(first) != data.getItem(i).getValue(SymbolUtil.CLOSE)) {
                    return false;
                }
            }
            return true;
        };
        waitFor(followsCloses);
        assertTrue(onEdt(followsCloses));
        // IBM's close at bar size-20, used to tell when MSFT data has replaced it.
        double ibmClose = onEdt(() -> data(charting).getItem(data(charting).size() - 20).getValue(SymbolUtil.CLOSE));
        onEdt(() -> {
            charting.getCommands().setSymbol("MSFT");
            return null;
        });
        // Waits until that bar's close has changed and the first thermo plot again equals the
        // close on every checked bar.
        waitFor(() -> data(charting).getItem(data(charting).size() - 20).getValue(SymbolUtil.CLOSE) != ibmClose
                && followsCloses.call());
        assertTrue(onEdt(followsCloses));
    }

    /** Studies > Edit studies > Create...: the editor of a new study. */
    private static JTextPane openNewStudyEditor(Charting charting) throws Exception {
        // Shown through invokeLater, so the test thread does not wait on setVisible, which may
        // block if the dialog is modal.
        SwingUtilities.invokeLater(() -> EditDialog.createDialog(charting.getChart()).setVisible(true));
        waitFor(() -> window(EditDialog.class) != null);
        // The Create... click is posted for the same reason, since it opens the script editor
        // dialog.
        SwingUtilities.invokeLater(() -> assertTrue(click(window(EditDialog.class), "Create...")));
        waitFor(() -> window(EditScriptDialog.class) != null);
        return onEdt(() -> editor(window(EditScriptDialog.class)));
    }

    private JTextPane openNewStudyEditor() throws Exception {
        return openNewStudyEditor(charting);
    }

    /** The first visible window of the type, or null. */
    static <W extends Window> W window(Class<W> type) {
        // Goes through Window.getWindows in its own order and skips hidden windows, so a dialog
        // that was closed but not disposed is not returned.
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isVisible()) {
                return type.cast(window);
            }
        }
        return null;
    }

    /** Clicks the showing, enabled button with the text; false when there is none. */
    static boolean click(Container container, String text) {
        // A search that finds no matching button yields null, which the private click turns into
        // false.
        return click(PatternsTest.find(container, AbstractButton.class,
                b -> text.equals(b.getText()) && b.isShowing() && b.isEnabled()));
    }

    static boolean clickTooltip(Container container, String tooltip) {
        // Unlike click by text, this does not require the button to be enabled.
        return click(PatternsTest.find(container, AbstractButton.class,
                b -> tooltip.equals(b.getToolTipText()) && b.isShowing()));
    }

    private static boolean click(AbstractButton button) {
        if (button != null) {
            button.doClick();
        }
        return button != null;
    }

    /** The script editor's text pane in the container, or null. */
    static JTextPane editor(Container container) {
        // Takes the first showing JTextPane, so hidden panes left in the container are skipped.
        return PatternsTest.find(container, JTextPane.class, Component::isShowing);
    }

    /** The texts of the text components and the items of the lists in the container, one per line. */
    static String texts(Container container) {
        StringBuilder texts = new StringBuilder();
        // Walks the tree depth first. Text components add their text and lists add each item, each
        // ending in a newline.
        for (Component component : container.getComponents()) {
            if (component instanceof JTextComponent) {
                texts.append(((JTextComponent) component).getText()).append('\n');
            } else if (component instanceof JList) {
                ListModel<?> model = ((JList<?>) component).getModel();
                for (int i = 0; i < model.getSize(); i++) {
                    texts.append(model.getElementAt(i)).append('\n');
                }
            }
            // Every Swing component is a Container, so this recursion also reaches the children of
            // text components and lists.
            if (component instanceof Container) {
                texts.append(texts((Container) component));
            }
        }
        return texts.toString();
    }

    private static Color foreground(StyledDocument document, int offset) {
        // StyleConstants.getForeground falls back to black when the run sets no foreground, so an
        // uncoloured run still compares.
        return StyleConstants.getForeground(document.getCharacterElement(offset).getAttributes());
    }

    static ChartData data(Charting charting) {
        // The chart data of the chart's data provider, holding the bars and the values that
        // studies write under their keys.
        return charting.getChart().getContext().getDataProvider().getChartData();
    }

    static ChartingScript find(Chart chart, String id) {
        // Matches on the calculate settings' id, the same id used by addIndicator and findPlot;
        // returns the first match or null.
        for (ChartingScript script : chart.takeStudies()) {
            if (id.equals(script.getIndicatorModel().getCalculateSettings().getId())) {
                return script;
            }
        }
        return null;
    }

    static ThinkscriptIndicatorModel findModel(Charting charting, String id) {
        // Searches the indicator models of every subgraph, so it also finds studies outside the
        // price subgraph, such as OpenInterest on the volume subgraph.
        for (SubgraphController<?> subgraph : charting.getChart().getSubgraphs()) {
            for (Object indicator : subgraph.getSubgraphModel().getIndicators()) {
                if (indicator instanceof ThinkscriptIndicatorModel
                        && id.equals(((ThinkscriptIndicatorModel) indicator).getCalculateSettings().getId())) {
                    return (ThinkscriptIndicatorModel) indicator;
                }
            }
        }
        return null;
    }
}
