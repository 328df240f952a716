/*
 * Wraps a FredChart for printing by placing its view in a panel inside a new frame that is never
 * shown in this class, which gives the view a parent in which it can be laid out.
 * copySizeAndSettings copies the original chart's subscription key and sizes the frame to the
 * original view, then packs and disposes the frame. The printing methods return that same view,
 * always report it ready, and build two header lines from whatever subscription key the chart
 * holds when they are called. The size and header text match the original only after
 * copySizeAndSettings has run.
 */
package com.fenvetro.toschart.fred.ui.chart.printing;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.dataprovider.FredTransformationParametersUtils;
import com.fenvetro.toschart.fred.ui.chart.FredChart;
import com.fenvetro.toschart.printing.PrintableChart;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Contains chart and properly prepared parent JFrame
 *
 */
public class PrintableFredChart implements PrintableChart {

    /**
     * The view's layout comes from the frame built here, so this chart's view should not also be
     * added to another container.
     */
    public PrintableFredChart(final FredChart chart) {
        this.chart = chart;
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(chart.getView(), BorderLayout.CENTER);
        frame = new JFrame();
        frame.getContentPane().add(panel);
    }

    /**
     * Copies the subscription key of the original chart and sizes the frame
     * to the current size of the original chart's view.
     */
    public void copySizeAndSettings(final FredChart original) {
        final FredSubscriptionKey subscriptionKey =
            original.getSubscriptionModel().getSubscriptionKey();
        chart.getSubscriptionModel().setSubscriptionKey(subscriptionKey);
        // The preferred size goes on the frame, and pack then lays out the panel and view to fit
        // it, giving the view its printed size.
        frame.setPreferredSize(original.getView().getSize());
        frame.pack();
        // The view keeps its laid-out size after the frame releases its native resources.
        frame.dispose();
    }

    /**
     * The single %s receives the instrument symbol of the current subscription key.
     */
    private static final String FIRST_LINE_PATTERN =
        LocalizerHook.getString_u(
              "toschart.fred.ui.chart.printing.PrintableFredChart.FirstLinePattern",
        "Economic Data for %s");

    /**
     * Positional arguments: %1$s is the time range name and %2$s is the transformation parameters
     * name, so a range named R with parameters named P gives "R, P".
     */
    private static final String SECOND_LINE_PATTERN =
        LocalizerHook.getString_u(
              "toschart.fred.ui.chart.printing.PrintableFredChart.SecondLinePattern",
        "%1$s, %2$s");

    private final JFrame frame;
    private final FredChart chart;

    @Override
    public boolean isReadyForPrinting() {
        // No data or layout state is checked, so callers can print at once.
        return true;
    }

    @Override
    public JComponent getPrintingView() {
        // Returns the chart's live view, the one laid out inside the frame, not a copy.
        return chart.getView();
    }

    @Override
    public String[] getChartDescription() {
        // The key is read on each call, so the description follows any key change made after
        // copySizeAndSettings.
        final FredSubscriptionKey subscriptionKey =
                chart.getSubscriptionModel().getSubscriptionKey();
        final String firstLine =
            String.format(FIRST_LINE_PATTERN,
                          subscriptionKey.getInstrument().getSymbol());

        final String timeRange =
            subscriptionKey.getTimeRange().getName();

        final String transformationParameters =
            FredTransformationParametersUtils.formatTransformationParametersName(
                subscriptionKey.getTransformationParameters(),
                subscriptionKey.getInstrument());

        final String secondLine = String.format(SECOND_LINE_PATTERN,
                                                timeRange, transformationParameters);

        return new String[]{firstLine, secondLine};
    }
}
