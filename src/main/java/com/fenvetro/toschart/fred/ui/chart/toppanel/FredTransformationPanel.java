/*
 * Lets the user choose FRED transformation parameters with three radio-button groups, for
 * frequency, aggregation method and units, plus an index-date panel. Labelled rows are built by
 * RowsPanelCreationUtils in a GridBagLayout, with the date panel placed after them in column 1.
 * Frequency and unit choices come from what the instrument supports, while aggregation lists every
 * AggregationMethod value. A change in any control runs onSelection, which builds parameters from
 * all four current selections, updates which controls are enabled, and passes the result to the
 * caller's listener. The index date is enabled only for INDEX units, and aggregation only when
 * frequency is not DEFAULT.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.dataprovider.FredTransformationParametersUtils;
import com.fenvetro.toschart.fred.model.AggregationFrequency;
import com.fenvetro.toschart.fred.model.AggregationMethod;
import com.fenvetro.toschart.fred.model.DataTransformationParameters;
import com.fenvetro.toschart.fred.model.UnitType;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredSourceDataInfoProvider;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.util.Pair;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel for selecting transformation parameters
 *
 */
class FredTransformationPanel extends JPanel {
    /**
     * The inset is given in font-size units and converted to pixels in init.
     */
    private static final int INSET = 1;
    private static final String FREQUENCY_LABEL =
        LocalizerHook.getString_u(
                  "toschart.fred.ui.chart.toppanel.FredTransformationPanel.FrequencyLabel",
            "Frequency:");
    private static final String AGGREGATION_METHOD_LABEL =
        LocalizerHook.getString_u(
                  "toschart.fred.ui.chart.toppanel.FredTransformationPanel.AggregationMethodLabel",
            "Aggregation Method:");
    private static final String UNITS_LABEL =
        LocalizerHook.getString_u(
                  "toschart.fred.ui.chart.toppanel.FredTransformationPanel.UnitsLabel",
            "Units:");

    private final RadioButtonsPanel<AggregationFrequency> frequency;
    private final RadioButtonsPanel<AggregationMethod> aggregation;
    private final RadioButtonsPanel<UnitType> units;
    private final IndexDatePanel indexDatePanel;

    private final Consumer<DataTransformationParameters> selectionListener;

    public FredTransformationPanel(final FredInstrument instrument,
                                   final DataTransformationParameters transformation,
                                   final FredLookAndFeel fredLaf,
                                   final Consumer<DataTransformationParameters> selectionListener,
                                   final FredSourceDataInfoProvider sourceDataInfoProvider) {
        super(new GridBagLayout());
        this.selectionListener = selectionListener;
        // Frequency labels depend on the instrument, so the same frequency may be named
        // differently per series.
        frequency = new RadioButtonsPanel<>(
            FredTransformationParametersUtils.getSupportedAggregations(instrument),
            transformation.getFrequency(),
            aggregation -> FredTransformationParametersUtils.getAggregationFrequencyName(aggregation, instrument),
            selected -> onSelection(),
            fredLaf.getFontSizeConverter());

        aggregation = new RadioButtonsPanel<>(
            AggregationMethod.values(),
            transformation.getAggregation(),
            AggregationMethod::getLabelText,
            selected -> onSelection(),
            fredLaf.getFontSizeConverter());

        // Unit labels include the instrument's FRED units text.
        units = new RadioButtonsPanel<>(
            FredTransformationParametersUtils.getSupportedUnitTypes(instrument),
            transformation.getUnit(),
            type -> type.getLabelText(instrument.getFredUnits()),
            selected -> onSelection(),
            fredLaf.getFontSizeConverter());

        indexDatePanel = new IndexDatePanel(transformation.getIndexDate(),
                                            fredLaf, sourceDataInfoProvider,
                                            selected -> onSelection());

        // Enabling is set from the passed transformation rather than from onSelection, so building
        // the panel does not notify the listener.
        init(fredLaf);
        updateComponentsEnabled(transformation);
    }

    private void init(final FredLookAndFeel fredLaf) {
        final List<Pair<? extends JComponent, ? extends JComponent>> rows =
            Arrays.asList(
                RowsPanelCreationUtils.createRowWithLabel(FREQUENCY_LABEL, frequency),
                RowsPanelCreationUtils.createRowWithLabel(AGGREGATION_METHOD_LABEL, aggregation),
                RowsPanelCreationUtils.createRowWithLabel(UNITS_LABEL, units)
            );

        // The same pixel inset is used between rows and around the date panel.
        final int inset = fredLaf.getFontSizeConverter().convertFontSizeToPixels(INSET);

        RowsPanelCreationUtils.addRows(this, rows, inset);
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, inset, inset);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        // gridy equals the row count, 3, so the date panel goes one past the three label rows, in
        // column 1.
        gbc.gridy = rows.size();
        add(indexDatePanel, gbc);
    }

    /**
     * Enabled states are updated before the listener runs, so the panel already reflects the new
     * choice when the caller acts on it.
     */
    private void onSelection() {
        final DataTransformationParameters selectedTransformation = getSelectedTransformation();
        updateComponentsEnabled(selectedTransformation);
        selectionListener.accept(selectedTransformation);
    }

    private void updateComponentsEnabled(final DataTransformationParameters selectedTransformation) {
        // For example, choosing INDEX units enables the date panel, and any other unit disables
        // it. Choosing DEFAULT frequency disables the aggregation group.
        UiUtils.enableComponents(indexDatePanel, selectedTransformation.getUnit() == UnitType.INDEX);
        UiUtils.enableComponents(aggregation, selectedTransformation.getFrequency() != AggregationFrequency.DEFAULT);
    }

    private DataTransformationParameters getSelectedTransformation() {
        // The values of disabled controls are still read and included, so the parameters always
        // carry all four fields.
        return new DataTransformationParameters(frequency.getSelectedValue(),
            aggregation.getSelectedValue(), units.getSelectedValue(),
            indexDatePanel.getSelectedTime());
    }
}
