/*
 * Switches between time, price-range and tick settings panels held as cards of a CardLayout, each
 * card keyed by the aggregation type name. In regular chart mode a chooser above the cards lets
 * the user pick the type; otherwise only TIME is used and no chooser is added.
 * selectedAggregationType is the shared state: it picks the visible card, the panel read by
 * getSettings and whether validation runs. Any change inside any panel, and any type switch, fires
 * the current settings of the selected panel to time-frame listeners.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeConfiguration;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class TimeFrameChooserPanel extends JPanel {
    /**
     * Notified with the new type when the chooser picks a different aggregation type.
     */
    private final ListenersHandler<ChartAggregationType> aggregationTypeListenersHandler = new ListenersHandler<>();
    /**
     * Notified with the selected panel's settings, even when the change came from a hidden panel.
     */
    private final ListenersHandler<TimeFrameAggregationSettings> timeFrameListenersHandler = new ListenersHandler<>();
    private final CardLayout cardLayout;
    private final JPanel selectorsContainer;

    private final TimeSettingsPanel timeSettingsPanel;
    private final PriceRangeSettingsPanel priceRangeSettingsPanel;
    private final TickSettingsPanel tickSettingsPanel;
    private final ChartMode chartMode;
    private ChartAggregationType selectedAggregationType;

    public TimeFrameChooserPanel(final ChartLookAndFeel laf, final ChartMode chartMode, TimeZone timeZone, ChartAggregationSettings initialState) {
        super(new BorderLayout());
        this.chartMode = chartMode;
        cardLayout = new CardLayout();
        ChartModeConfiguration chartModeConfiguration = chartMode.getConfiguration();
        boolean regularChartMode = chartModeConfiguration.isRegular();
        // Non-regular modes ignore the stored common type and always start on TIME.
        ChartAggregationType aggregationType = regularChartMode ?
                initialState.getSelectedCommonAggType() : ChartAggregationType.TIME;
        selectedAggregationType = aggregationType;

        selectorsContainer = new JPanel(cardLayout);
        selectorsContainer.setBorder(laf.getBorderFactory().createEmptyBorder(1f));

        // Every panel reports changes through controlStateChanged, which always reads from the
        // selected panel.
        timeSettingsPanel = new TimeSettingsPanel(initialState, laf, chartMode, timeZone, this::controlStateChanged);
        addWithTopAlignment(selectorsContainer, timeSettingsPanel, ChartAggregationType.TIME);

        priceRangeSettingsPanel = new PriceRangeSettingsPanel(laf, initialState, this::controlStateChanged);
        addWithTopAlignment(selectorsContainer, priceRangeSettingsPanel, ChartAggregationType.PRICE_RANGE);

        tickSettingsPanel = new TickSettingsPanel(laf, initialState, this::controlStateChanged);
        addWithTopAlignment(selectorsContainer, tickSettingsPanel, ChartAggregationType.TICK);

        add(selectorsContainer, BorderLayout.CENTER);
        // The card name must match the constraint used in addWithTopAlignment, which is also
        // getName() of the type.
        cardLayout.show(selectorsContainer, aggregationType.getName());

        if (regularChartMode) {
            JComponent aggregationTypeChooserPanel = createAggregationTypeChooserPanel(laf, aggregationType);
            add(aggregationTypeChooserPanel, BorderLayout.NORTH);
        }
    }

    private void controlStateChanged() {
        timeFrameListenersHandler.fireEvent(getSettings());
    }

    /**
     * Wrapping the panel in the NORTH slot of a BorderLayout keeps it at its preferred height at
     * the top of the card instead of stretched over the card area.
     */
    private static void addWithTopAlignment(JPanel dest, JComponent component, ChartAggregationType aggregationType) {
        JPanel container = new JPanel(new BorderLayout());
        container.add(component, BorderLayout.NORTH);
        dest.add(container, aggregationType.getName());
    }

    /**
     * Only the time panel is validated; the price-range and tick panels always count as valid.
     * Example: with PRICE_RANGE selected the result is true whatever the time panel holds.
     */
    public boolean validateInput() {
        if (!chartMode.getConfiguration().isRegular()) {
            return timeSettingsPanel.validateInput();
        }
        if (selectedAggregationType == ChartAggregationType.TIME) {
            return timeSettingsPanel.validateInput();
        }
        return true;
    }

    public TimeFrameAggregationSettings getSettings() {
        if (!chartMode.getConfiguration().isRegular()) {
            return timeSettingsPanel.getSettings();
        }
        switch (selectedAggregationType) {
            case TIME:
                return timeSettingsPanel.getSettings();
            case PRICE_RANGE:
                return priceRangeSettingsPanel.getSettings();
            case TICK:
                return tickSettingsPanel.getSettings();
            default:
                // Reached only for an aggregation type without a card here.
                throw new UnsupportedOperationException("Unsupported type: " + selectedAggregationType);
        }
    }

    /**
     * Adds listener to aggregation type change event
     *
     * @param listener the listener to add
     * @return the closeable instance to remove the listener
     */
    public Closeable addSelectedAggregationListener(ModelListener<ChartAggregationType> listener) {
        return aggregationTypeListenersHandler.addListener(listener);
    }


    /**
     * Adds listener to time frame change event
     *
     * @param listener the listener to add
     * @return the closeable instance to remove the listener
     */
    public Closeable addSelectedTimeFrameListener(ModelListener<TimeFrameAggregationSettings> listener) {
        return timeFrameListenersHandler.addListener(listener);
    }

    /**
     * The chooser starts on the initial type and reports user picks to changeAggregationType.
     */
    private JComponent createAggregationTypeChooserPanel(ChartLookAndFeel laf, ChartAggregationType initialAggregationType) {
        JPanel chooserPanel = new JPanel(new BorderLayout());
        AggregationTypeChooser aggregationTypeChooser =
                new AggregationTypeChooser(laf, initialAggregationType, this::changeAggregationType);
        chooserPanel.add(aggregationTypeChooser, BorderLayout.CENTER);
        chooserPanel.add(new JSeparator(), BorderLayout.SOUTH);
        return chooserPanel;
    }

    /**
     * Repeated selection of the current type is ignored, so no events fire. Otherwise type
     * listeners are told first, then time-frame listeners get the settings of the newly shown
     * panel.
     */
    private void changeAggregationType(ChartAggregationType type) {
        if (selectedAggregationType == type) {
            return;
        }
        selectedAggregationType = type;
        cardLayout.show(selectorsContainer, type.getName());
        aggregationTypeListenersHandler.fireEvent(type);
        controlStateChanged();
    }
}
