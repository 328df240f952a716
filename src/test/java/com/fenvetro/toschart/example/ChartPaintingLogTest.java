/*
 * Attaches a capturing handler to the painting logger, lowers that logger to FINE, and asks the
 * chart view on the event dispatch thread to repaint its background layer. It then waits for the
 * frame-finished message and checks the captured messages in their order. The finally block
 * removes the handler, resets the level and closes the shown chart, so the logger state does not
 * carry over into later tests.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.toschart.core.RepaintLayer;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.regular.aspects.ChartPaintingEventLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * The painting event log that the woven aspects write: a repaint of the chart, with the painting logger at debug, logs
 * the frame, subgraph and indicator painting. Needs a display (xvfb-run).
 */
public class ChartPaintingLogTest {

    @Test
    public void repaintLogsFrameSubgraphAndIndicatorPainting() throws Exception {
        ShownCharts shown = new ShownCharts(600_000);
        Charting charting = shown.show(shown.builder(), "IBM", false, false);
        Logger logger = Logger.getLogger(ChartPaintingEventLogger.class.getName());
        // A copy-on-write list, because publish is called on the painting thread while the test
        // thread polls and joins the same list.
        List<String> events = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                events.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        try {
            // The logger's level gates these records. A Handler subclass starts at Level.ALL, so
            // it passes everything the logger lets through.
            logger.setLevel(Level.FINE);
            logger.addHandler(handler);
            onEdt(() -> {
                charting.getChart().getChartView().repaintChart(RepaintLayer.BACKGROUND_LAYER);
                return null;
            });
            // The messages can arrive after onEdt returns, so the test polls for the closing
            // message instead of asserting at once.
            waitFor(() -> events.contains("=== CHART FRAME PAINTING FINISHED ==="));
            // Joining with newlines makes the message boundaries visible, so the checks below can
            // require "painting\n" endings.
            String log = String.join("\n", events);
            assertTrue(log, log.startsWith("=== CHART FRAME PAINTING STARTED ==="));
            assertTrue(log, log.contains("START Subgraph painting\n"));
            assertTrue(log, log.contains("FINISH Subgraph painting\n"));
            // (?s) lets .* cross newlines, so any number of messages may sit between the
            // indicator's start and finish.
            assertTrue(log, log.matches("(?s).*START Indicator painting \\[Symbol].*\nFINISH Indicator painting\n.*"));
        } finally {
            logger.removeHandler(handler);
            // A null level makes the logger inherit its parent's level again.
            logger.setLevel(null);
            shown.close();
        }
    }
}
