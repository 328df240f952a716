/*
 * Settings tab for the time axis. It shows a time range and an aggregation period and, on apply,
 * writes them into the chart model's subscription key while keeping the current symbol. Whenever
 * the range changes, the period combo is rebuilt with only the periods ChartRangeHelper reports as
 * suitable, and the previous period stays selected if it is still allowed. A copy of the key taken
 * at construction backs restore(). The aggregation type is fixed to TIME and disabled.
 */
package com.fenvetro.toschart.tvchart.settings;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartModel;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AxesSettingsPanel extends SettingsTab {
    private static final String TITLE = LocalizerHook.getString_u("toschart.tvchart.settings.AxesSettingsPanel.Title", "Axes");
    private static final String TIME_AXIS = LocalizerHook.getString_u("toschart.tvchart.settings.AxesSettingsPanel.TimeAxis", "Time axis");

    private final TvChartModel model;
    /**
     * Captured once at construction and never updated by applySettings, so Restore always returns
     * to the values the dialog opened with.
     */
    private final RegularSubscriptionKey initKey;
    private final JComboBox<ChartAggregationType> aggregationTypeCombo = new JComboBox<>(ChartAggregationType.values());
    private final JComboBox<ChartRange> timeIntervalCombo = new JComboBox<>();
    private final JComboBox<ChartAggregationPeriod> aggregationPeriodCombo = new JComboBox<>();

    public AxesSettingsPanel(TvChartModel model, TvChartLaf laf) {
        super(laf);
        this.model = model;
        this.initKey = new RegularSubscriptionKey(model.getSubscriptionKey().getSymbol(), model.getSubscriptionKey().getPeriod(), model.getSubscriptionKey().getRange());
        initComboBoxes();
        initPanel();
    }

    private void initComboBoxes() {
        aggregationTypeCombo.setSelectedItem(ChartAggregationType.TIME);
        aggregationTypeCombo.setEnabled(false);
        // Offers intraday ranges followed by daily ranges, excluding DAY360.
        Stream.concat(Arrays.stream(ChartRange.getIntradays()), Arrays.stream(ChartRange.getDaily()))
                .filter(chartRange -> !chartRange.equals(ChartRange.DAY360)).forEach(timeIntervalCombo::addItem);
        // The range is selected before the action listener is attached, so no rebuild runs here.
        // The period list is then built explicitly, with the model's period as the one to keep.
        timeIntervalCombo.setSelectedItem(model.getSubscriptionKey().getRange());
        changePeriodBox(model.getSubscriptionKey().getPeriod());

        // From now on each range change rebuilds the period list and keeps the currently selected
        // period when it is still suitable.
        timeIntervalCombo.addActionListener(e -> changePeriodBox());

        // Sizes are taken after the period combo has been filled. All three combos get twice that
        // width, so they line up; for example, 80x24 becomes 160x24.
        Dimension d = aggregationPeriodCombo.getPreferredSize();
        Dimension d2 = new Dimension(d.width * 2, d.height);
        aggregationTypeCombo.setPreferredSize(d2);
        timeIntervalCombo.setPreferredSize(d2);
        aggregationPeriodCombo.setPreferredSize(d2);

    }

    private void changePeriodBox() {
        changePeriodBox((ChartAggregationPeriod) aggregationPeriodCombo.getSelectedItem());
    }

    private void changePeriodBox(ChartAggregationPeriod oldPeriod) {
        ChartRange range = (ChartRange) timeIntervalCombo.getSelectedItem();
        // When no range is selected, the periods of the first listed range are offered.
        List<ChartAggregationPeriod> periodList = ChartRangeHelper.getSuitablePeriods(range == null ? timeIntervalCombo.getItemAt(0) : range);
        // This local model is the combo model and shadows the chart-model field.
        DefaultComboBoxModel<ChartAggregationPeriod> model = new DefaultComboBoxModel<>();
        periodList.forEach(model::addElement);
        aggregationPeriodCombo.setModel(model);
        // DefaultComboBoxModel selects the first added element, so when oldPeriod is not suitable,
        // the first suitable period stays selected.
        if (periodList.contains(oldPeriod)) {
            model.setSelectedItem(oldPeriod);
        }
    }

    private void initPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, leftGap));
        add(contentPanel, BorderLayout.CENTER);
        contentPanel.add(createTimeAxisPanel(), BorderLayout.NORTH);

        contentPanel.setBorder(BorderFactory.createEmptyBorder(yGap, leftGap, yGap, leftGap));
    }

    private JPanel createTimeAxisPanel() {
        JPanel timeAxisPanel = new JPanel(new BorderLayout());
        timeAxisPanel.setBorder(laf.getBorderFactory().createTitledBorder(TIME_AXIS));
        final JPanel internalTimeAxisPanel = new JPanel(new GridBagLayout());
        final List<Pair<? extends JComponent, ? extends JComponent>> timeRows = Arrays.asList(
            TvSettingsUtil.createRowWithLabel(StringConstants.AGGREGATION_TYPE_LABEL, aggregationTypeCombo),
            TvSettingsUtil.createRowWithLabel(StringConstants.TIME_INTERVAL_LABEL, timeIntervalCombo),
            TvSettingsUtil.createRowWithLabel(StringConstants.AGGREGATION_PERIOD_LABEL, aggregationPeriodCombo)
        );
        // Adds the label/combo rows spaced by betweenGap.
        TvSettingsUtil.addRows(internalTimeAxisPanel, timeRows, betweenGap, true);
        internalTimeAxisPanel.setBorder(laf.getBorderFactory().createEmptyBorder(betweenGap, leftGap, leftGap, betweenGap));
        timeAxisPanel.add(internalTimeAxisPanel);
        return timeAxisPanel;
    }

    /**
     * These package-private accessors read and set the combos directly. They do not touch the
     * chart model.
     */
    ChartAggregationPeriod getAggregationPeriodSelected() {
        return (ChartAggregationPeriod) aggregationPeriodCombo.getSelectedItem();
    }

    ChartRange getChartRangeSelected() {
        return (ChartRange) timeIntervalCombo.getSelectedItem();
    }

    void selectAggregationPeriod(ChartAggregationPeriod period) {
        aggregationPeriodCombo.setSelectedItem(period);
    }

    void selectChartRange(ChartRange range) {
        timeIntervalCombo.setSelectedItem(range);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public void applySettings() {
        // Does nothing when either combo is empty. Otherwise it builds a key from the model's
        // current symbol, not from initKey, and the model fires only if the key differs.
        if (aggregationPeriodCombo.getSelectedItem() == null || timeIntervalCombo.getSelectedItem() == null) {
            return;
        }
        RegularSubscriptionKey key = new RegularSubscriptionKey(
                model.getSubscriptionKey().getSymbol(),
                (ChartAggregationPeriod) aggregationPeriodCombo.getSelectedItem(),
                (ChartRange) timeIntervalCombo.getSelectedItem());
        model.setSubscriptionKey(key);
    }

    /**
     * The range is selected first so its listener rebuilds the period list for that range. The
     * period is then looked up in the matching list; in the reverse order it could be dropped by
     * the rebuild.
     */
    private void populateUIFromKey(RegularSubscriptionKey key) {
        timeIntervalCombo.setSelectedItem(key.getRange());
        aggregationPeriodCombo.setSelectedItem(key.getPeriod());
    }

    @Override
    protected void restore() {
        populateUIFromKey(initKey);
    }

    /**
     * Only changes the combos, to a one-year range with daily periods. The model is unchanged
     * until applySettings runs.
     */
    @Override
    public void resetToDefaults() {
        timeIntervalCombo.setSelectedItem(ChartRange.YEAR1);
        aggregationPeriodCombo.setSelectedItem(ChartAggregationPeriod.DAY);
    }
}
