package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.toschart.control.StylePanel;
import com.fenvetro.toschart.facade.ChartGroup;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.Charting;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;

import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;

/**
 * The charts of a display test, each built as the example builds it over a ticker and the generated QD history and shown
 * in a frame of its own with a symbol set, and the screenshots that the tests check.
 */
class ShownCharts {
    /**
     * The generator's subscription work; shared, as charts closed by one test still unsubscribe after it.
     */
    private static final ExecutorService GENERATOR_EXECUTOR = Executors.newSingleThreadExecutor();

    final QDTicker ticker;
    final QDHistory history;
    private final List<Charting> chartings = new ArrayList<>();

    /**
     * Over a history whose generator adds a live tick every tickMillis.
     */
    ShownCharts(long tickMillis) {
        history = ChartExample.createGeneratedHistory(GENERATOR_EXECUTOR, tickMillis);
        ticker = ChartExample.createTicker(history);
    }

    ExampleChartingBuilder builder() {
        return new ExampleChartingBuilder(ticker, history, null);
    }

    /**
     * Shows a chart of the builder (in the default chart group, or alone; with the manage panel above it, or not),
     * sets the symbol as a host does and waits for the bars.
     */
    Charting show(ExampleChartingBuilder builder, String symbol, boolean inGroup, boolean managed) throws Exception {
        Charting shown = onEdt(() -> {
            Charting c = inGroup ? ChartGroupManager.getInstance().createAndAddChart(builder, ChartGroup.DEFAULT)
                    : builder.createCharting();
            JFrame frame = new JFrame();
            if (managed) {
                StylePanel managePanel = builder.createManagePanel(c, true);
                c.setManagePanel(managePanel);
                frame.getContentPane().add(managePanel, BorderLayout.NORTH);
            }
            frame.getContentPane().add(c.getChartComponent(), BorderLayout.CENTER);
            frame.setSize(1000, 700);
            frame.setVisible(true);
            chartings.add(c);
            c.getCommands().setSymbol(symbol);
            return c;
        });
        waitFor(() -> shown.getChart().getContext().getDataProvider().getChartData().size() > 0);
        return shown;
    }

    /**
     * Disposes every window and closes the charts shown, removing those of a group from it.
     */
    void close() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            for (Charting c : chartings) {
                if (ChartGroupManager.getInstance().getChartGroup(c.getChart()) != null) {
                    ChartGroupManager.getInstance().removeAndCloseChart(c.getChart());
                } else {
                    c.getChart().close();
                }
            }
            return null;
        });
    }

    static BufferedImage screenShot(Charting charting) {
        Component panel = charting.getChart().getChartPanel();
        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        charting.takeScreenShot(graphics);
        graphics.dispose();
        return image;
    }

    static int differentPixels(BufferedImage a, BufferedImage b) {
        int count = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }
}
