/*
 * Builds the format dialog body for a thinkScript study. initInternal fills four tabbed panes
 * (plots, orders, alerts and global colors) from the study's UI settings. It keeps only the panes
 * that received at least one tab and adds each as a section. applyChanges returns early unless
 * inputs or settings changed; otherwise it reads a model back out of every tab component, in pane
 * order, into the shared uiSettingsBuilder. It then assigns a new indicator model built from the
 * calculate settings, the built UI settings and new data box settings. The plot, order and alert
 * panes are created only by initInternal, which must run before applyChanges reads them.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModel;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.tos.thinkscript.widgets.StudyInputPanelEdit;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.Plot;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.model.AlertModel;
import com.fenvetro.toschart.thinkscript.model.DataBoxSettings;
import com.fenvetro.toschart.thinkscript.model.InputTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.OrderName;
import com.fenvetro.toschart.thinkscript.model.PlotTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.ui.integration.UiPublicApi;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for formatting thinkScript studies.
 */
public class FormatScriptPanel extends FormatPanel<StudyPropertiesPanel, Study> {
    /**
     * Hint shown above the global color editor in the Colors tab.
     */
    private static final String GLOBAL_COLORS_HINT_LABEL = LocalizerHook.getString_u(
        "toschart.config.formatscript.FormatScriptPanel.GlobalColorsHintLabel",
        "These colors override those set on the Appearance tab of the Chart Settings dialog.");
    private static final String CHANGE_STUDY_COLOR_TOOLTIP = LocalizerHook.getString_u(
        "toschart.config.formatscript.FormatScriptPanel.ChangeStudyColorTooltip", "Change study color");

    private final static String PLOTS_TAB = LocalizerHook.getString_u("toschart.config.formatscript.FormatScriptPanel.PlotsTab", "Plots");
    private final static String ORDERS_TAB = LocalizerHook.getString_u("toschart.config.formatscript.FormatScriptPanel.OrdersTab","Orders");
    private final static String ALERTS_TAB = LocalizerHook.getString_u("toschart.config.formatscript.FormatScriptPanel.AlertsTab","Alerts");
    private final static String GLOBALS_TAB = LocalizerHook.getString_u("toschart.config.formatscript.FormatScriptPanel.GlobalsTab","Globals");
    /**
     * Format strings whose %d is filled with a 1-based position, so the second alert is titled
     * "Alert 2".
     */
    private static final String ALERT_TAB = LocalizerHook.getString_u("toschart.config.formatscript.FormatScriptPanel.AlertTab", "Alert %d");
    private static final String CONDITIONAL_ORDER_TAB = LocalizerHook.getString_u(
        "toschart.config.formatscript.FormatScriptPanel.ConditionalOrderTab", "Order %d (Name is conditional)");
    private static final String UNDEFINED_ORDER_TAB = LocalizerHook.getString_u(
        "toschart.config.formatscript.FormatScriptPanel.UndefinedOrderTab", "Order %d");

    /**
     * JTabbedPane of plots colleges.
     */
    private JTabbedPane plotPanels;

    /**
     * JTabbedPane of order colleges.
     */
    private JTabbedPane orderPanels;

    /**
     * JTabbedPane that holds global settings panel(e.g, color-palette)
     */
    private JTabbedPane globalPanels;

    /**
     * JTabbedPane of alert colleges.
     */
    private JTabbedPane alertPanels;

    /**
     * Title of the single tab that initGlobalPanels may place in the globals pane.
     */
    private static final String COLORS = LocalizerHook.getString_u("toschart.config.formatscript.FormatScriptPanel.ColorsTab", "Colors");

    private static final String TAB_NAME_TRUNCATION_ENDING = "...";
    /**
     * Titles longer than this many characters are cut to it and get the ending above, so a
     * 20-character plot name becomes a 19-character title.
     */
    private static final int TAB_NAME_MAX_LENGTH = 16;

    /**
     * Seeded once in the constructor from the study's current UI settings; each apply step
     * overwrites only its own part, so any part a step skips keeps its previous value when build
     * runs.
     */
    private final ThinkscriptIndicatorUiSettingsBuilder uiSettingsBuilder;

    /**
     * Stays null unless the script is valid and its palette is non-empty; applyGlobalDefinedColors
     * treats null as nothing to write.
     */
    private ColorPanel globalColorsPanel;

    public FormatScriptPanel(Study study, Chart chart) {
        super(study, chart);

        // Stores whether the study prefers the base subgraph in the inherited onBaseSubgraph
        // field.
        onBaseSubgraph = study.getPreferredIndicatorLocation() == IndicatorLocation.BASE;
        uiSettingsBuilder = ThinkscriptIndicatorUiSettingsBuilder.from(study.getIndicatorModel().getUiSettings());
    }

    @Override
    protected StudyInputPanelEdit createInputsPanel() {
        Study indicator = getIndicator();
        ThinkscriptIndicatorModel indicatorModel = indicator.getIndicatorModel();
        ConfigurationProviderWrapper configurationProvider = getContext().getConfigurationProvider();
        String id = indicatorModel.getCalculateSettings().getId();
        // The script essence and its description are both looked up by the id held in the
        // calculate settings, so they describe the same script the model computes.
        ScriptDefinition essence = configurationProvider.getAllScriptsReadonlyStorage().findById(id).getEssence();
        ThinkscriptDescription description = configurationProvider.getDescriptionStorage().getDescription(id);

        // The table model sees the inputs through a UiPublicApi that combines the indicator model,
        // the description and the essence.
        FormatStudyTableModel model = new FormatStudyTableModel(new UiPublicApi(indicatorModel, description, essence), getFont());
        return new StudyInputPanelEdit(this, model, null, getWebReferencePath(), getLookAndFeel());
    }

    @Override
    public String toString() {
        // Returns the study description, with input names included only while the base properties
        // panel has show input names set.
        return getDescription(basePropertiesPanel.isShowInputNames());
    }

    @Override
    public StudyPropertiesPanel createBasePropertiesPanel() {
        return new StudyPropertiesPanel(getIndicator(), this, getLookAndFeel());
    }

    private void initPlotPanels(Study study) {
        // The minimum size is taken per dimension as the smaller of minimum and preferred, so a
        // minimum of 300x200 with a preferred size of 250x220 yields 250x200.
        plotPanels = new JTabbedPane(JTabbedPane.TOP) {
            @Override
            public Dimension getMinimumSize() {
                Dimension minimum = super.getMinimumSize();
                Dimension preferred = getPreferredSize();
                return new Dimension(
                    Math.min(preferred.width, minimum.width),
                    Math.min(preferred.height, minimum.height));
            }
        };

        // An invalid script leaves the pane without tabs, and initInternal then leaves out the
        // Plots section.
        if (study.isInvalidScript()) {
            // nothing to init
            return;
        }

        List<Plot> plots = study.providePlots();
        List<ThinkscriptPlotModel> plotModels = study.getIndicatorModel().getUiSettings().getPlots();
        // Plots and plot models are paired by index, so the UI settings need at least as many plot
        // models as the study provides plots.
        for (int i = 0; i < plots.size(); i++) {
            Plot plot = plots.get(i);
            ThinkscriptPlotModel plotModel = plotModels.get(i);
            ScriptEssence essence = study.getEssence();
            // Each plot's help link is built from the script essence and the plot's index.
            String plotHintUrl = WebReferenceHintUtilities.composePlotPath(essence, getWebReferencePath(), i);
            PlotPanelElementDrop tab = new PlotPanelElementDrop(this, plot, plotModel, false, getLookAndFeel(), plotHintUrl);

            String plotName = plot.getName();
            String tabName = createTabName(plotName);
            // The full plot name becomes the tooltip because the visible title may be truncated.
            plotPanels.addTab(tabName, null, tab, plotName);
        }
    }

    /**
     * Truncates tab's title to fit {@link FormatScriptPanel#TAB_NAME_MAX_LENGTH} and adding truncation sign
     *
     * @param plotName title to truncate
     * @return truncated title or original if its length are less than {@link FormatScriptPanel#TAB_NAME_MAX_LENGTH}
     */
    private static String createTabName(String plotName) {
        String tabName = plotName;
        // The test is strictly greater, so a name of exactly 16 characters is kept unchanged.
        if (plotName.length() > TAB_NAME_MAX_LENGTH) {
            tabName = tabName.substring(0, TAB_NAME_MAX_LENGTH) + TAB_NAME_TRUNCATION_ENDING;
        }
        return tabName;
    }

    private void initOrderPanels(Study study) {
        orderPanels = new JTabbedPane(JTabbedPane.TOP) {
            @Override
            public Dimension getMinimumSize() {
                Dimension minimum = super.getMinimumSize();
                Dimension preferred = getPreferredSize();
                return new Dimension(
                    Math.min(preferred.width, minimum.width),
                    Math.min(preferred.height, minimum.height));
            }
        };
        if (study.isInvalidScript()) {
            // nothing to init
            return;
        }

        List<OrderModel> orders = study.getIndicatorModel().getUiSettings().getOrders();
        if (orders.isEmpty()) {
            // strategy may not have orders
            return;
        }
        for (int i = 0; i < orders.size(); i++) {
            OrderModel order = orders.get(i);
            // Titles use a 1-based position, so the first order is numbered 1.
            String title = chooseTitle(order.getName(), i + 1);
            orderPanels.addTab(title, new OrderPanelElementDrop(this, order, getLookAndFeel()));
        }
    }

    /**
     * A constant order name is used as the title unchanged; conditional and undefined names get a
     * numbered title, e.g. a conditional third order gives "Order 3 (Name is conditional)"; any
     * other type throws.
     */
    private static String chooseTitle(OrderName orderName, int orderIndex) {
        switch (orderName.getType()) {
            case CONSTANT:
                return orderName.getName();
            case CONDITIONAL:
                return String.format(CONDITIONAL_ORDER_TAB, orderIndex);
            case UNDEFINED:
                return String.format(UNDEFINED_ORDER_TAB, orderIndex);
            default:
                throw new IllegalStateException("Unknown order name type: " + orderName.getName());
        }
    }

    private void initGlobalPanels(Study study) {
        globalPanels = new JTabbedPane(JTabbedPane.TOP);
        // The Colors tab is added only for a valid script with a non-empty palette; otherwise the
        // pane stays empty and globalColorsPanel stays null.
        if (!study.isInvalidScript() && !study.getPaletteRO().isEmpty()) {
            FontSizeConverter fontSizeConverter = getLookAndFeel().getFontSizeConverter();
            // The inset is converted from a font-relative size of 1.5 to pixels, so it scales with
            // the look-and-feel font.
            int inset = fontSizeConverter.convertFontSizeToPixels(1.5f);
            // One growing column holds the hint label and, after a 10-pixel wrap gap, the color
            // editor below it.
            JPanel colorPanel = new JPanel(new MigLayout("insets " + inset, "[grow]"));
            JLabel info = new JLabel(GLOBAL_COLORS_HINT_LABEL);
            colorPanel.add(info, "grow, wrap 10");
            globalColorsPanel = new ColorPanel(this, study, getLookAndFeel(), CHANGE_STUDY_COLOR_TOOLTIP);
            colorPanel.add(globalColorsPanel, "grow");
            colorPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
            globalPanels.addTab(COLORS, colorPanel);
        }
    }

    @Override
    protected void initInternal() {
        Study study = getIndicator();

        // All four panes must exist before the array below is built, because each FormatScriptTab
        // keeps a reference to its pane.
        initPlotPanels(study);
        initOrderPanels(study);
        initGlobalPanels(study);
        initAlertPanels(study);

        // The array order fixes the order of the sections in the dialog.
        FormatScriptTab[] allTabs = new FormatScriptTab[] {
            new FormatScriptTab(PLOTS_TAB, plotPanels, false),
            // Order tab is expanded by default only for strategies.
            new FormatScriptTab(ORDERS_TAB, orderPanels, study.isStrategy()),
            new FormatScriptTab(ALERTS_TAB, alertPanels, false),
            new FormatScriptTab(GLOBALS_TAB, globalPanels, false)
        };

        List<FormatScriptTab> tabsToAdd = new ArrayList<>(allTabs.length);
        for (FormatScriptTab tab : allTabs) {
            // Panes with no tabs are left out, so an invalid script or a study without orders,
            // alerts or palette gets fewer sections.
            if (tab.getPane().getTabCount() != 0) {
                tabsToAdd.add(tab);
            }
        }
        addTabs(tabsToAdd);
    }

    /**
     * If there are no tabs that expanded by default, expands the first available tab.
     *
     * @param tabsToAdd tabs to add
     */
    private void addTabs(List<FormatScriptTab> tabsToAdd) {
        JPanel panel = new JPanel(null);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Becomes true if any section to add is expanded by default.
        boolean haveTabsExpandedByDefault = false;
        for (FormatScriptTab tab : tabsToAdd) {
            haveTabsExpandedByDefault |= tab.isExpanded();
        }
        for (int i = 0; i < tabsToAdd.size(); i++) {
            FormatScriptTab tab = tabsToAdd.get(i);
            // When no section is expanded by default, the first one is forced open; for example,
            // an indicator with plots and alerts opens Plots, while a strategy with orders opens
            // Orders and leaves Plots collapsed.
            if (i == 0 && !haveTabsExpandedByDefault) {
                addSection(tab.getTitle(), tab.getPane(), true);
            } else {
                addSection(tab.getTitle(), tab.getPane(), tab.isExpanded());
            }
        }
    }

    private void initAlertPanels(Study study) {
        alertPanels = new JTabbedPane(JTabbedPane.TOP);

        if (study.isInvalidScript()) {
            // nothing to init
            return;
        }

        List<AlertModel> alerts = study.getIndicatorModel().getUiSettings().getAlerts();
        if (alerts.isEmpty()) {
            // study may not have alerts
            return;
        }
        for (int i = 0; i < alerts.size(); i++) {
            AlertModel alert = alerts.get(i);
            // Alert titles are numbered from 1 in list order.
            String tabTitle = String.format(ALERT_TAB, i + 1);
            alertPanels.addTab(tabTitle, new AlertPanelElementDrop(this, alert, getContext()));
        }
    }

    @Override
    public void applyChanges() {
        Study indicator = getIndicator();
        ThinkscriptIndicatorModel indicatorModel = indicator.getIndicatorModel();
        // Returns without touching the study when neither the inputs nor any other setting has
        // changed.
        if (!isInputsChanged() && !isChanged()) {
            return;
        }
        // Every apply step writes into uiSettingsBuilder, so all of them must run before
        // uiSettingsBuilder.build() below.
        ThinkscriptCalculateSettings calculateSettings = applyInputs();
        applyPlots();
        applyGlobalDefinedColors();
        applyOrders();
        applyAlerts();
        DataBoxSettings dataBoxSettings = applyBaseProperties();

        // The indicator type is carried over from the current model; the other three parts are
        // replaced.
        indicator.assignIndicatorModel(new ThinkscriptIndicatorModel(
            indicatorModel.getType(),
            calculateSettings,
            uiSettingsBuilder.build(),
            dataBoxSettings));

        // Only the general change flag is cleared here.
        setChanged(false);
    }

    private DataBoxSettings applyBaseProperties() {
        // The left axis setting and the hidden flag (the inverse of show study) come from the base
        // properties panel.
        uiSettingsBuilder
            .withLeftAxis(basePropertiesPanel.isLeftAxis())
            .withHidden(!basePropertiesPanel.isShowStudy());

        InputTextRepresentation oldInputRepresentation = getIndicator().getIndicatorModel().getDataBoxSettings().getInputRepresentation();
        // An existing NONE representation stays NONE whatever the checkbox says; otherwise the
        // show input names checkbox chooses between names with values and values only.
        boolean hideInputs = oldInputRepresentation == InputTextRepresentation.NONE;
        InputTextRepresentation inputRepresentation =
            hideInputs
                ? InputTextRepresentation.NONE
                : basePropertiesPanel.isShowInputNames()
                ? InputTextRepresentation.NAMES_AND_VALUES
                : InputTextRepresentation.ONLY_VALUES;
        // Plot names appear in the data box only while show plot names is set.
        PlotTextRepresentation plotRepresentation = basePropertiesPanel.isShowPlotNames() ? PlotTextRepresentation.VALUES_AND_NAMES : PlotTextRepresentation.ONLY_VALUES;
        return new DataBoxSettings(plotRepresentation, inputRepresentation);
    }

    private void applyGlobalDefinedColors() {
        // A null panel means no Colors tab was built, so the defined colors in the builder keep
        // their seeded values.
        if (globalColorsPanel == null) return;
        uiSettingsBuilder.withDefinedColors(globalColorsPanel.getDefinedColors());
    }

    private void applyPlots() {
        // Each tab component is cast to the plot editor that initPlotPanels added; with no plot
        // tabs an empty list is written.
        Component[] plotComponents = plotPanels.getComponents();
        List<ThinkscriptPlotModel> plotModels = new ArrayList<ThinkscriptPlotModel>(plotComponents.length);
        for (int i = 0; i < plotComponents.length; i++) {
            Component c = plotComponents[i];
            PlotPanelElementDrop plotEditor = (PlotPanelElementDrop) c;
            plotModels.add(plotEditor.createPlotModel());
        }

        uiSettingsBuilder.withPlots(plotModels);
    }

    private void applyAlerts() {
        Study indicator = getIndicator();
        // An invalid script or a missing indicator leaves the alerts in the builder as seeded.
        if (indicator == null || indicator.isInvalidScript()) {
            // nothing to apply, do not touch existing alerts
            return;
        }
        Component[] alertSettingsPanels = alertPanels.getComponents();
        int alertsAmount = alertSettingsPanels.length;
        // With no alert tabs the seeded alerts are kept rather than replaced by an empty list.
        if (alertsAmount == 0) {
            return;
        }
        List<AlertModel> alertModels = new ArrayList<AlertModel>(alertsAmount);
        for (Component c : alertSettingsPanels) {
            AlertModel alertModel = ((AlertPanelElementDrop) c).createModel();
            alertModels.add(alertModel);
        }
        uiSettingsBuilder.withAlerts(alertModels);
    }

    private void applyOrders() {
        Component[] orderComponents = orderPanels.getComponents();
        // With no order tabs the seeded orders are kept in the builder.
        boolean hasOrders = orderComponents.length != 0;
        if (!hasOrders) {
            return;
        }

        List<OrderModel> orderModels = new ArrayList<OrderModel>(orderComponents.length);
        for (Component c : orderComponents) {
            orderModels.add(((OrderPanelElementDrop) c).createModel());
        }

        uiSettingsBuilder.withOrders(orderModels);
    }

    @Override
    public void updateSubgraphPlacement(boolean onBaseSubgraph) {
        // Only marks the panel changed so that the next applyChanges rebuilds the model.
        setChanged(true);
    }

    @Override
    public void updateStudyLeftAxisSetting(boolean leftAxis) {
        // Mirrors the new setting into the base properties panel, which applyBaseProperties later
        // reads.
        basePropertiesPanel.updateLeftAxis(leftAxis);
        setChanged(true);
    }

    /**
     * One candidate section: its title, the tabbed pane it shows, and whether it starts expanded.
     */
    private static class FormatScriptTab {
        private final String title;
        private final JTabbedPane pane;
        private final boolean expanded;

        public FormatScriptTab(String title, JTabbedPane pane, boolean expanded) {
            this.title = title;
            this.pane = pane;
            this.expanded = expanded;
        }

        public String getTitle() {
            return title;
        }

        public JTabbedPane getPane() {
            return pane;
        }

        public boolean isExpanded() {
            return expanded;
        }
    }
}
