/*
 * Turns chart-describer panel events into click-stream reports and forwards each one to the
 * wrapped ChartingClickStreamReporter under a single reporter name. Each event becomes a page name
 * made of the main page and an event label, with any event details passed as data values.
 */
package com.fenvetro.toschart.describer.client;

import com.fenvetro.toschart.ChartingClickStreamReporter;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;

import org.jetbrains.annotations.NotNull;

public class DescriberClickStreamReporter {

    private static final String REPORTER_NAME = "Describer";
    private static final String MAIN_PAGE = "charts:chart describer";

    private final ChartingClickStreamReporter underlyingReporter;

    public DescriberClickStreamReporter(@NotNull ChartingClickStreamReporter underlyingReporter) {
        this.underlyingReporter = underlyingReporter;
    }

    public void panelEnabled(@NotNull RegularSubscriptionKey subscription) {
        String symbol = subscription.getSymbol().getBaseSymbol();
        // The time frame is built from the subscription's range, candle period and till time. Its
        // string form is sent before the base symbol.
        TimeFrame timeFrame = TimeFrame.valueOf(subscription.getRange(), subscription.getCandlePeriod(), subscription.getTillTime());
        report("enabled", timeFrame.toString(), symbol);
    }

    public void panelDisabled() {
        report("disabled");
    }

    public void studyHintActivated(String studyName) {
        report("study hint activated", studyName);
    }

    public void updateButtonActivated() {
        report("update button activated");
    }

    public void studyAddedToChart(String studyName) {
        report("study added", studyName);
    }

    public void externalLinkActivated(String link) {
        report("external link activated", link);
    }

    /**
     * The data may be empty, as for the disabled and update-button events.
     */
    private void report(String subPage, String... data) {
        underlyingReporter.report(REPORTER_NAME, assemblePageName(MAIN_PAGE, subPage), data);
    }

    private static String assemblePageName(String mainPage, String subPage) {
        // For example, the sub-page "disabled" yields "charts:chart describer:disabled".
        return String.format("%s:%s", mainPage, subPage);
    }
}
