/*
 * Builds a modal Swing dialog in which the user edits a pending list of the chart's studies and
 * strategies and then commits that list to the chart. The three tabs on the left pass indicators
 * to addIndicators, which places them in the AddedScriptsControl on the right; the chart itself
 * changes only in applyChanges. That method runs from OK or Apply and compares the pending
 * subgraph blocks with chart.takeIndicators, removing dropped indicators, moving kept ones and
 * adding new ones, then firing chart events. Indicators added here but not yet on the chart are
 * tracked so that remove-all and dispose can close them. The enabled state of the Apply button
 * decides whether applyChanges does anything at all.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.UpdateType;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.config.formatscript.FormatPanel;
import com.fenvetro.toschart.config.formatscript.FormatPanelFactory;
import com.fenvetro.toschart.config.formatscript.FormatScriptPanel;
import com.fenvetro.toschart.config.formatscript.FormatSwamiPanel;
import com.fenvetro.toschart.config.formatscript.StudyPropertiesPanel;
import com.fenvetro.toschart.config.formatscript.SwamiPropertiesPanel;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.addedscriptscontrol.AddedScriptsControl;
import com.fenvetro.toschart.control.addedscriptscontrol.AddedSubgraphModel;
import com.fenvetro.toschart.control.addedscriptscontrol.StudyModelItem;
import com.fenvetro.toschart.control.addedscriptscontrol.SubgraphBlock;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.regular.widgets.clickablelist.HighlightableCellComponent;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.strategies.CompiledStrategy;
import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;
import com.fenvetro.toschart.widgets.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * <p>Implements the dialog used for adding scripts to the chart and deleting them from the chart.</p>
 * <p>The dialog shows the {@link StudiesPanel}, {@link StrategiesPanel} and {@link SetsPanel} as tabs, next to the list
 * of added scripts grouped by subgraphs.</p>
 * <p>The dialog provides access to the {@link CommonStrategyPropertiesDialog} through the Global Settings button.</p>
 */
public class EditDialog extends JDialog implements FormatPanelFactory {
    /**
     * Shown by afterChanges after every change to the chart while the common "show studies" option
     * is off, so the user knows why applied studies do not appear.
     */
    public static final String HIDDEN_STUDIES_ADDED =
        LocalizerHook.getString_u("toschart.config.EditDialog.HiddenStudiesAdded",
            "Studies are applied, but not visible because option \"Show studies\" is unchecked");

    /**
     * Pixels scrolled per unit step of the vertical scrollbar of the added scripts list, for
     * example one wheel notch or one arrow click.
     */
    private static final int MOUSE_SCROLL_INCREMENT = 15;

    /**
     * Sizes below are in font-size units, which calculateDimension turns into pixels through the
     * look and feel's FontSizeConverter, so the caps grow with the font.
     */
    private static final float AVAILABLE_STUDIES_MAX_WIDTH = 24f;
    private static final float CHOSEN_STUDIES_MAX_WIDTH = 52f;
    /**
     * The right pane's preferred width is the studies tab width times this ratio: a 240 px tab
     * gives 600 px, before the CHOSEN_STUDIES_MAX_WIDTH cap is applied.
     */
    private static final double DIALOG_SIDES_WIDTH_RATIO = 2.5;
    private static final float MAX_HEIGHT = 30f;

    private static final String EDIT_STUDIES_STRATEGIES = LocalizerHook
        .getString_u("toschart.config.EditDialog.EditStudiesStrategies", "Edit Studies and Strategies");
    private static final String ADDED_STUDIES_STRATEGIES = LocalizerHook
        .getString_u("toschart.config.EditDialog.AddedStudiesStrategies", "Added studies and strategies");
    private static final String SAVE_AS_SET =
        LocalizerHook.getString_u("toschart.config.EditDialog.SaveAsSet", "Save as set...");
    private static final String SAVE_ALL_IN_STUDY_SET = LocalizerHook
        .getString_u("toschart.config.EditDialog.SaveAllStudiesStrategiesInStudySet",
            "Save all added studies and strategies in study set");
    private static final String REMOVE_ALL_BUTTON =
        LocalizerHook.getString_u("toschart.config.EditDialog.RemoveAllButton", "Remove all");

    private static final String STUDIES_TAB =
        LocalizerHook.getString_u("toschart.config.EditDialog.StudiesTab", " Studies ");
    private static final String STRATEGIES_TAB =
        LocalizerHook.getString_u("toschart.config.EditDialog.StrategiesTab", " Strategies ");
    private static final String SETS_TAB =
        LocalizerHook.getString_u("toschart.config.EditDialog.SetsTab", " Sets ");

    private static final String GLOBAL_STRATEGY_SETTINGS = LocalizerHook
        .getString_u("toschart.config.EditDialog.GlobalStrategySettings", "Global strategy settings...");
    private static final String GLOBAL_SETTINGS_BUTTON_TOOLTIP = LocalizerHook.getString_u(
        "toschart.config.EditDialog.GlobalSettingsButtonTooltip",
        "Change strategy rules, affecting all applied strategies for current chart grid only");

    private final Chart chart;
    /**
     * A separate StrategyConfiguration built from the one in the style settings; the Global
     * Settings dialog edits it, and its callback copies the values back into StyleSettings one
     * field at a time.
     */
    private final StrategyConfiguration settings;
    /**
     * Starts from the style settings, is updated by the Global Settings callback, and is passed to
     * every new CommonStrategyPropertiesDialog as that dialog's initial state.
     */
    private boolean isFplBind;

    private final StudiesPanel studiesPanel;
    private final StrategiesPanel strategiesPanel;
    private final SetsPanel setsPanel;

    /**
     * Holds the added scripts control; the highlighter also walks its component tree.
     */
    private final JScrollPane addedScriptsScrollPane;
    /**
     * The lambda reads the control when the button is clicked, so it is not affected by the field
     * being initialised before the constructor assigns addedScriptsControl. applyAll commits the
     * model's own pending state before applyChanges pushes the list to the chart.
     */
    private final JButton applyButton = DialogUtils.createButton(StringConstants.APPLY_BUTTON, e -> {
        getAddedScriptsControl().getModel().applyAll();
        applyChanges();
    });

    private final AddedScriptsControl addedScriptsControl;
    /**
     * Indicators that came in through addIndicators while not on the chart (checked by identity).
     * The list is cleared after a successful apply, and its members are closed by remove-all or
     * dispose unless they have reached the chart.
     */
    private final List<Indicator> notOnChartAddedIndicators = new ArrayList<>();
    private final FplStrategyLogic fplStrategyLogic;
    /**
     * enableApply(false) attaches this listener to the outer subgraph model and to each inner
     * subgraph model, so any later edit of the list enables Apply again and refreshes the
     * Save/Remove buttons.
     */
    private final ListDataListener addedListListener = new ListDataListener() {
        @Override
        public void intervalAdded(ListDataEvent e) {
            update();
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            update();
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            update();
        }

        private void update() {
            applyButton.setEnabled(true);
            updateButtonsEnablement();
        }
    };
    /**
     * Cells can move under a stationary cursor while the list scrolls, so on every wheel or move
     * event the whole component tree is walked and each highlightable cell recomputes its own
     * highlight.
     */
    private final MouseAdapter highlighter = new MouseAdapter() {
        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            updateHighlighting(addedScriptsScrollPane);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            updateHighlighting(addedScriptsScrollPane);
        }

        // Depth-first: a component that is both a Container and highlightable has its children
        // updated before itself.
        private void updateHighlighting(Container container) {
            for (Component component : container.getComponents()) {
                if (component instanceof Container) {
                    updateHighlighting((Container) component);
                }
                if (component instanceof HighlightableCellComponent) {
                    HighlightableCellComponent highlightable = (HighlightableCellComponent) component;
                    highlightable.updateHighlighting();
                }
            }
        }
    };
    /**
     * Created in createSaveSetAndRemoveAllPanel, which the constructor calls before any list
     * listener can fire updateButtonsEnablement.
     */
    private JButton saveSetButton;
    private JButton removeAllButton;

    /**
     * The order of steps matters. studiesPanel must exist before createTabs fixes its size,
     * createTabs must run before the scroll pane reads that fixed size, and addedScriptsControl
     * must exist before createFplStrategyLogic takes its model.
     */
    protected EditDialog(Window owner, Chart chart) {
        super(owner, EDIT_STUDIES_STRATEGIES, ModalityType.APPLICATION_MODAL);
        this.chart = chart;
        ChartContext context = chart.getContext();
        settings = new StrategyConfiguration(context.getStyleSettings().takeStrategyConfiguration());
        // Installs the Escape binding and DISPOSE_ON_CLOSE before any content is added.
        configureCloseOperation();
        setLayout(new BorderLayout());
        studiesPanel = new StudiesPanel(this, chart);
        ConfigurationProviderWrapper provider = context.getConfigurationProvider();
        addedScriptsControl = new AddedScriptsControl(chart, provider.getUserScriptsStorage());
        strategiesPanel = new StrategiesPanel(this, chart);
        setsPanel = new SetsPanel(this, chart);
        fplStrategyLogic = createFplStrategyLogic();
        isFplBind = chart.getContext().getStyleSettings().isBindFplWithStrategies();

        Container rightSide = new JPanel();
        FontSizeConverter fontSizeConverter = context.getLookAndFeel().getFontSizeConverter();
        JTabbedPane tabs = createTabs(fontSizeConverter);
        rightSide.setLayout(new BorderLayout());

        DialogSectionHeaderBuilder headerBuilder =
            context.getLookAndFeel().getDialogComponentFactory().createSectionHeaderBuilder();
        rightSide.add(headerBuilder.withTitle(ADDED_STUDIES_STRATEGIES).build(), BorderLayout.NORTH);

        // studiesPanel already has the fixed size set by createTabs, so the right pane's width
        // comes from that capped size and not from the panel's natural width.
        addedScriptsScrollPane = createAddedScriptsScrollPane(fontSizeConverter, studiesPanel);
        rightSide.add(addedScriptsScrollPane, BorderLayout.CENTER);
        // Building this panel also runs updateButtonsEnablement, so Save and Remove start disabled
        // when the chart has no scripts.
        rightSide.add(createSaveSetAndRemoveAllPanel(), BorderLayout.SOUTH);

        add(tabs, BorderLayout.WEST);
        add(rightSide, BorderLayout.EAST);
        add(createFooterPanel(), BorderLayout.SOUTH);

        // The fixed panel sizes decide the packed size, and the dialog is then made non-resizable
        // so that layout holds.
        pack();
        setLocationRelativeTo(owner);
        setResizable(false);
    }

    private JScrollPane createAddedScriptsScrollPane(FontSizeConverter fontSizeConverter,
            JComponent sizeDeterminant) {
        JScrollPane addedScriptsScrollPane =
            new JScrollPane(addedScriptsControl, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Worked case: a 240x300 px determinant gives a preferred size of 600x300, and each side
        // is then capped separately by the converted CHOSEN_STUDIES_MAX_WIDTH and MAX_HEIGHT.
        Dimension prefDimension = calculateDimensionBasedOn(sizeDeterminant, DIALOG_SIDES_WIDTH_RATIO);
        Dimension maxDimension = calculateDimension(fontSizeConverter, CHOSEN_STUDIES_MAX_WIDTH, MAX_HEIGHT);
        Dimension resultDimension = calculateResultDimension(prefDimension, maxDimension);
        addedScriptsScrollPane.setPreferredSize(resultDimension);
        addedScriptsScrollPane.setAutoscrolls(true);
        addedScriptsScrollPane.getVerticalScrollBar().setUnitIncrement(MOUSE_SCROLL_INCREMENT);
        addedScriptsScrollPane.addMouseWheelListener(highlighter);
        addedScriptsScrollPane.addMouseMotionListener(highlighter);
        return addedScriptsScrollPane;
    }

    private FplStrategyLogic createFplStrategyLogic() {
        return new FplStrategyLogic(addedScriptsControl.getModel(), chart.getContext());
    }

    /**
     * The cast truncates the scaled width: 201 px times 2.5 gives 502.5, which becomes 502.
     */
    private static Dimension calculateDimensionBasedOn(JComponent component, double widthMultiplier) {
        Dimension componentDimension = component.getPreferredSize();
        return new Dimension((int) (componentDimension.width * widthMultiplier), componentDimension.height);
    }

    /**
     * Takes the minimum of each side on its own, so a 600x300 preference against a 500x400 cap
     * gives 500x300.
     */
    private static Dimension calculateResultDimension(Dimension preferred, Dimension max) {
        int width = Math.min(preferred.width, max.width);
        int height = Math.min(preferred.height, max.height);
        return new Dimension(width, height);
    }

    private static Dimension calculateDimension(FontSizeConverter sizeConverter, float width, float height) {
        int widthPx = sizeConverter.convertFontSizeToPixels(width);
        int heightPx = sizeConverter.convertFontSizeToPixels(height);
        return new Dimension(widthPx, heightPx);
    }

    /**
     * Only CompiledStrategy instances go to the strategies tab; every other indicator is routed to
     * the studies tab.
     */
    public ScriptsPanel getScriptsPanel(Indicator indicator) {
        return indicator instanceof CompiledStrategy ? getStrategiesPanel() : getStudiesPanel();
    }

    private Component createSaveSetAndRemoveAllPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        saveSetButton = createSaveSetButton();
        removeAllButton = createRemoveAllButton();
        // In ThinkBack mode the save button is still created and enabled or disabled, but it is
        // never added to the panel, so it cannot be seen.
        boolean allowedToAddSaveSet = !chart.getContext().isThinkBackMode();
        if (allowedToAddSaveSet) {
            panel.add(saveSetButton);
        }
        panel.add(removeAllButton);
        updateAddedScriptsPaneAndButtons();
        return panel;
    }

    private JButton createSaveSetButton() {
        JButton saveSetButton = DialogUtils.createButton(SAVE_AS_SET, e -> getSetsPanel().saveSet());
        saveSetButton.setToolTipText(SAVE_ALL_IN_STUDY_SET);
        return saveSetButton;
    }

    private JButton createRemoveAllButton() {
        return DialogUtils.createButton(REMOVE_ALL_BUTTON, e -> removeAllIndicators());
    }

    public void updateAddedScriptsPaneAndButtons() {
        updateButtonsEnablement();
        updateUnfocusedRightScrollPane();
    }

    /**
     * Enabled only when at least one subgraph holds at least one item; three empty subgraph blocks
     * still leave both buttons disabled.
     */
    private void updateButtonsEnablement() {
        AddedSubgraphModel model = addedScriptsControl.getModel();
        boolean haveElements = false;
        for (int i = 0; i < model.getSize(); i++) {
            if (model.getElementAt(i).getSize() > 0) {
                haveElements = true;
                break;
            }
        }
        saveSetButton.setEnabled(haveElements);
        removeAllButton.setEnabled(haveElements);
    }

    private void updateUnfocusedRightScrollPane() {
        // Skips the revalidate and repaint while the scroll pane owns focus.
        if (addedScriptsScrollPane.isFocusOwner()) {
            return;
        }
        addedScriptsScrollPane.revalidate();
        addedScriptsScrollPane.repaint();
    }

    private JButton createHelpButton(String referenceRootUrl) {
        // With no reference URL the footer builder receives null instead of a help button.
        if (referenceRootUrl == null) {
            return null;
        }
        Icon icon = chart.getContext().getLookAndFeel().getBaseIconsLookAndFeel().getHelpIcon();
        JButton helpButton = new JButton(icon);
        helpButton.setToolTipText(StringConstants.HELP_BUTTON);
        helpButton.addActionListener(e ->
            Browser.openURL(WebReferenceHintUtilities.composeStudiesSetupUrl(referenceRootUrl)));
        return helpButton;
    }

    /**
     * Transfers the list of given indicators to the dialog list of added indicators, but does not apply the entire
     * change by clicking "OK"
     *
     * @param indicators enumerated indicators - there can be more than one
     */
    public void addIndicators(ThinkscriptBasedIndicator... indicators) {
        // Each indicator is recorded before it enters the model, and the on-chart check is done by
        // identity at that moment.
        for (Indicator indicator : indicators) {
            saveToJustAdded(indicator);
        }
        addToAddedScriptsControl(indicators);
        updateAddedScriptsPaneAndButtons();
    }

    /**
     * Removes all the scripts from the dialog list of added scripts
     */
    public void removeAllIndicators() {
        // Collects indicators from every subgraph block first. Those already on the chart are left
        // open, because only the next apply decides whether they are removed.
        List<Indicator> indicatorsToRemove = new ArrayList<>();
        for (SubgraphBlock subgraphBlock : getAddedScriptsControl().getSubgraphBlocks()) {
            indicatorsToRemove.addAll(subgraphBlock.getIndicators());
        }
        for (Indicator indicator : indicatorsToRemove) {
            closeIndicatorIfNotOnChart(indicator);
        }
        removeAllFromAddedScriptsControl();
        updateAddedScriptsPaneAndButtons();
    }

    /**
     * Closes the indicator unless it is on the chart
     *
     * @param indicator the indicator to be closed
     */
    private void closeIndicatorIfNotOnChart(Indicator indicator) {
        if (isIndicatorOnChart(indicator)) {
            return;
        }
        // Drops the indicator from the tracking list before closing it, so that dispose does not
        // close it again.
        notOnChartAddedIndicators.remove(indicator);
        indicator.close();
    }

    private void removeAllFromAddedScriptsControl() {
        addedScriptsControl.getModel().removeAllIndicators();
    }

    private void addToAddedScriptsControl(ThinkscriptBasedIndicator... indicators) {
        AddedSubgraphModel model = addedScriptsControl.getModel();
        for (ThinkscriptBasedIndicator indicator : indicators) {
            // The model chooses the subgraph for each indicator; the dialog does not pass one.
            model.addToPreferredSubgraph(indicator);
        }
    }

    private void saveToJustAdded(Indicator indicator) {
        if (!isIndicatorOnChart(indicator)) {
            notOnChartAddedIndicators.add(indicator);
        }
    }

    /**
     * Checks if the indicator is on the chart
     *
     * @param indicator the indicator to be checked
     * @return true if the indicator is on the chart according to chart.takeIndicators
     */
    private boolean isIndicatorOnChart(Indicator indicator) {
        // Compares by reference, not equals, so an equal but separate instance counts as not on
        // the chart.
        for (Indicator chartIndicator : chart.takeIndicators()) {
            if (indicator == chartIndicator) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FormatPanel<StudyPropertiesPanel, Study> createFormatScriptPanel(Study script) {
        FormatScriptPanel panel = new FormatScriptPanel(script, chart);
        // The panel is initialised here, after construction and before it is handed to the caller.
        panel.init();
        return panel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FormatPanel<SwamiPropertiesPanel, Swami> createFormatSwamiPanel(Swami swami) {
        FormatSwamiPanel panel = new FormatSwamiPanel(swami, chart);
        panel.init();
        return panel;
    }

    @Override
    public void dispose() {
        // Iterates over a copy because closeIndicatorIfNotOnChart removes entries from the list
        // being walked.
        for (Indicator indicator : new ArrayList<>(notOnChartAddedIndicators)) {
            closeIndicatorIfNotOnChart(indicator);
        }
        notOnChartAddedIndicators.clear();
        // Tab resources are released before Swing tears the window down.
        releaseResources();
        super.dispose();
    }

    private void configureCloseOperation() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JComponent rootPane = getRootPane();
        // The same action is bound under all three input-map conditions, so Escape closes the
        // dialog wherever focus is and drops any unapplied edits, just like Cancel.
        KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        String action = "esc";
        rootPane.getInputMap(JComponent.WHEN_FOCUSED).put(escKey, action);
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escKey, action);
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escKey, action);
        rootPane.getActionMap().put(action, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    /**
     * All three tabs get one size: the studies panel's preferred size capped by
     * AVAILABLE_STUDIES_MAX_WIDTH and MAX_HEIGHT, so switching tabs never changes the layout.
     */
    private JTabbedPane createTabs(FontSizeConverter fontSizeConverter) {
        JTabbedPane tabs = new JTabbedPane();
        tabs.setBorder(BorderFactory.createEmptyBorder(0, 5, 3, 0));
        Dimension maxSize = calculateDimension(fontSizeConverter, AVAILABLE_STUDIES_MAX_WIDTH, MAX_HEIGHT);
        Dimension size = calculateResultDimension(studiesPanel.getPreferredSize(), maxSize);
        setFixedSize(studiesPanel, size);
        setFixedSize(strategiesPanel, size);
        setFixedSize(setsPanel, size);
        tabs.addTab(STUDIES_TAB, studiesPanel);
        tabs.addTab(STRATEGIES_TAB, strategiesPanel);
        tabs.addTab(SETS_TAB, setsPanel);
        return tabs;
    }

    /**
     * Setting minimum, preferred, maximum and current size together stops any layout manager from
     * stretching or shrinking the component.
     */
    private static void setFixedSize(JComponent c, Dimension size) {
        c.setMinimumSize(size);
        c.setPreferredSize(size);
        c.setMaximumSize(size);
        c.setSize(size);
    }

    private Component createFooterPanel() {
        // The same reference URL controls whether a help button appears and is passed to the
        // Global Settings dialog.
        String helpRootUrl = chart.getContext().getConfigurationProvider().getThinkscriptReferenceUrl();
        return chart.getContext().getLookAndFeel().getDialogComponentFactory().createDialogFooterBuilder()
            .withPrimaryButton(createOkButton())
            .withRightButtons(applyButton, createCancelButton())
            .withHelpButton(createHelpButton(helpRootUrl))
            .withLeftButtons(createGlobalSettingsButton(helpRootUrl))
            .build();
    }

    private JButton createGlobalSettingsButton(String helpRootUrl) {
        JButton globalSettingsButton = DialogUtils.createButton(GLOBAL_STRATEGY_SETTINGS, e ->
            new CommonStrategyPropertiesDialog(this, actionEvent -> {
                // Only the enable-apply command copies the settings back; the command string is
                // compared by reference.
                if (actionEvent.getActionCommand() == UpdateType.ENABLE_APPLY_BUTTON_COMMAND) {
                    isFplBind = ((CommonStrategyPropertiesDialog) actionEvent.getSource()).isFPLBindOn();
                    ChartContext context = chart.getContext();
                    StyleSettings style = context.getStyleSettings();
                    style.setEntryOrderCount(settings.getEntryOrderCount());
                    style.setMultipleOrdersAllowed(settings.getMultipleOrdersAllowed());
                    // applyChanges reads this style flag later through isFplBindingSettingsOn, so
                    // the binding choice written here is used on the next apply.
                    style.setBindFplWithStrategies(isFplBind);
                    style.setTradeSize(settings.getTradeSize());
                    // Turning binding on puts FPL on the chart right away; turning it off changes
                    // nothing until applyChanges calls manageFplOnChart(false).
                    if (isFplBind) {
                        fplStrategyLogic.manageFplOnChart(true);
                    }
                    // Tells listeners that chart settings changed, separately from the study
                    // changes that applyChanges announces.
                    context.getEventManager()
                        .stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SETTINGS_CHANGED));
                }
            }, settings, helpRootUrl, isFplBind, chart.getContext().getLookAndFeel(),
                chart.getContext().getLookAndFeel())
        );
        globalSettingsButton.setToolTipText(GLOBAL_SETTINGS_BUTTON_TOOLTIP);
        return globalSettingsButton;
    }

    private JButton createCancelButton() {
        // Closes without applying; dispose closes every indicator added here that never reached
        // the chart.
        return DialogUtils.createButton(StringConstants.CANCEL_BUTTON, e -> dispose());
    }

    private JButton createOkButton() {
        JButton button = chart.getContext().getLookAndFeel().getComponentFactory()
            .createPrimaryActionButton(StringConstants.OK_BUTTON);
        // When Apply is disabled, applyChanges returns at once, so OK only closes the dialog.
        button.addActionListener(e -> {
            applyChanges();
            dispose();
        });
        return button;
    }

    /**
     * Updates the chart based on the information added to the GUI components.
     */
    public void applyChanges() {
        // A disabled Apply button means the list has not been edited since the last apply, because
        // the list listeners turn it back on after any edit.
        if (!applyButton.isEnabled()) {
            return;
        }
        ChartContext context = chart.getContext();
        // FPL is updated before the study changes, following the style flag and not the local
        // isFplBind field.
        fplStrategyLogic.manageFplOnChart(isFplBindingSettingsOn());
        applyStudyChanges();
        // Indicators that were pending are now on the chart, so they are dropped from tracking;
        // otherwise dispose would close them.
        notOnChartAddedIndicators.clear();
        enableApply(false);
        afterChanges(context);
    }

    /**
     * Change the status of the apply button, and add listeners that enable it
     *
     * @param enabled whether to enable the apply button
     */
    private void enableApply(boolean enabled) {
        applyButton.setEnabled(enabled);
        if (!enabled) {
            AddedSubgraphModel model = addedScriptsControl.getModel();
            // Removing before adding keeps exactly one registration on each model after repeated
            // applies; the inner models are walked again because loadIndicators may have replaced
            // them.
            model.removeListDataListener(addedListListener);
            model.addListDataListener(addedListListener);
            for (int i = 0; i < model.getSize(); i++) {
                ListModel<StudyModelItem> subgraphModel = model.getElementAt(i);
                subgraphModel.removeListDataListener(addedListListener);
                subgraphModel.addListDataListener(addedListListener);
            }
        }
    }

    private boolean isFplBindingSettingsOn() {
        StyleSettings styleSettings = chart.getContext().getStyleSettings();
        return styleSettings.isBindFplWithStrategies();
    }

    /**
     * Removes studies with the specified essence from the chart.
     *
     * @param essence script essence, which is deleted by the scripts editor
     */
    void removeDeletedStudy(ScriptEssence essence) {
        removeDeletedStudy(essence, chart, getTitle());
    }

    /**
     * We remove studies with the specified essence from the chart.
     *
     * @param essence     script essence, which is deleted by the scripts editor
     * @param chart       the chart from which the study is to be deleted
     * @param dialogTitle dialog title when showing message about studies hidden by applying
     */
    public static void removeDeletedStudy(ScriptEssence essence, Chart chart, String dialogTitle) {
        // Copies the study list because removeIndicator changes the chart while the loop runs.
        List<ChartingScript> indicators = new ArrayList<>(chart.takeStudies());
        for (ChartingScript indicator : indicators) {
            // Only compiled studies are matched; other studies with the same essence stay on the
            // chart.
            if (!(indicator instanceof CompiledStudy)) {
                continue;
            }
            ChartingScript study = indicator;
            if (study.getEssence().equals(essence)) {
                chart.removeIndicator(study);
            }
        }
        afterChanges(chart.getContext(), chart, dialogTitle);
    }

    /**
     * Removes strategies with the specified essence from the chart.
     *
     * @param essence script essence, which is deleted by the scripts editor
     */
    void removeDeletedStrategy(ScriptEssence essence) {
        for (CompiledStrategy strategy : chart.takeStrategies()) {
            // Matches by essence equality, so every strategy built from the deleted script is
            // removed.
            if (strategy.getEssence().equals(essence)) {
                chart.removeIndicator(strategy);
            }
        }
        afterChanges(chart.getContext());
    }

    private void afterChanges(ChartContext context) {
        afterChanges(context, chart, getTitle());
    }

    /**
     * Pending model events are flushed first, then the subscription change is announced and the
     * state logged; the hidden-studies message comes before the SUBGRAPHS_CHANGED event.
     */
    private static void afterChanges(ChartContext context, Chart chart, String title) {
        ChartEventManager eventManager = context.getEventManager();
        chart.getChartModel().firePendingEvents();
        eventManager.stateChanged(
            new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
        context.getCommands().logChartState();
        if (!context.getCommonStyleSettings().isShowStudies()) {
            chart.showMessageDialog(HIDDEN_STUDIES_ADDED, title);
        }
        chart.fireChartEvent(ChartEventType.SUBGRAPHS_CHANGED, null);
    }

    /**
     * Applies the added scripts from the dialog to the chart: removes the dropped ones and adds or moves the rest
     * to their subgraphs.
     */
    private void applyStudyChanges() {
        Collection<Indicator> toBeRemoved = new HashSet<>();
        Collection<Indicator> existOnChart = new HashSet<>();
        // Read-only view, so the helpers below cannot change the list of blocks they share.
        List<SubgraphBlock> subgraphBlocks =
            Collections.unmodifiableList(addedScriptsControl.getSubgraphBlocks());
        splitChartIndicators(subgraphBlocks, existOnChart, toBeRemoved);
        // Dropped indicators are removed before anything is added or moved into subgraphs.
        removeIndicatorsFromChart(toBeRemoved);
        addToChartFromEditDialogConsidering(subgraphBlocks, existOnChart);
    }

    /**
     * Adds the indicators of the dialog to the chart, or moves those already on the chart to their subgraphs.
     * Restores the previous heights of the subgraphs and reloads the indicators into the added scripts control.
     *
     * @param subgraphBlocks the subgraphBlocks  to add and maintain settings at chart
     * @param existOnChart   indicators existing in the chart before applying the changes
     */
    private void addToChartFromEditDialogConsidering(List<SubgraphBlock> subgraphBlocks,
            Collection<Indicator> existOnChart) {
        // Heights are recorded before indicators are added or moved, then restored by mapping each
        // block's original id to its current id: if block A is now B, A's old height goes to B's
        // model.
        Map<SubgraphId, Integer> heights = new HashMap<>();
        Map<SubgraphId, SubgraphStorableModel> subgraphModels = chart.getChartModel().getSubgraphModels();
        for (Map.Entry<SubgraphId, SubgraphStorableModel> entry : subgraphModels.entrySet()) {
            heights.put(entry.getKey(), entry.getValue().getHeight());
        }
        for (int i = 0; i < subgraphBlocks.size(); i++) {
            SubgraphBlock subgraphBlock = subgraphBlocks.get(i);
            addIndicatorsToChartFromBlock(existOnChart, subgraphBlock);
        }
        for (SubgraphBlock subgraphBlock : subgraphBlocks) {
            Integer oldHeight = heights.get(subgraphBlock.getOriginalId());
            if (oldHeight != null) {
                subgraphModels.get(subgraphBlock.getId()).setHeight(oldHeight);
            }
        }
        // Sorting by SUBGRAPH_ID_COMPARATOR fixes the order in which the control reloads the
        // subgraphs.
        SortedMap<SubgraphId, List<? extends Indicator>> indicators = new TreeMap<>(SubgraphId.SUBGRAPH_ID_COMPARATOR);
        for (SubgraphBlock subgraphBlock : subgraphBlocks) {
            indicators.put(subgraphBlock.getId(), subgraphBlock.getIndicators());
        }
        // Reloads the control from the applied blocks so the right pane matches the chart after
        // the apply.
        addedScriptsControl.loadIndicators(indicators,
            chart.getContext().getConfigurationProvider().getUserCandlestickChecker());
    }

    private void addIndicatorsToChartFromBlock(Collection<Indicator> existOnChart,
            SubgraphBlock subgraphBlock) {
        SubgraphId subgraphId = subgraphBlock.getId();
        List<? extends Indicator> indicators = subgraphBlock.getIndicators();
        // Indicators already on the chart are moved to index i, and new ones are added without an
        // index. For the block [X on chart, Y new, Z on chart], X goes to 0, Y is added, and Z
        // goes to 2.
        for (int i = 0; i < indicators.size(); i++) {
            Indicator indicator = indicators.get(i);
            if (existOnChart.contains(indicator)) {
                chart.moveToSubgraph(indicator, subgraphId, i);
            } else {
                chart.addIndicatorToSubgraph(indicator, subgraphId);
            }
        }
    }

    /**
     * Removes indicators from the chart.
     *
     * @param indicatorsToRemove indicators to be removed
     */
    private void removeIndicatorsFromChart(Collection<Indicator> indicatorsToRemove) {
        for (Indicator indicator : indicatorsToRemove) {
            chart.removeIndicator(indicator);
        }
    }

    /**
     * Splits chart indicators into two groups: to those that still remain on the chart, and to those that are
     * removed.
     *
     * @param subgraphBlocks original subgraphBlocks with added to them scripts
     * @param existOnChart   list to keep indicators that will remain on the chart
     * @param toBeRemoved    list to keep indicators to be removed from chart
     */
    private void splitChartIndicators(List<SubgraphBlock> subgraphBlocks, Collection<Indicator> existOnChart,
            Collection<Indicator> toBeRemoved) {
        // Membership here depends on the indicators' equals and hashCode, not on identity.
        Set<Indicator> addedInDialog = new HashSet<>();
        for (SubgraphBlock subgraphBlock : subgraphBlocks) {
            addedInDialog.addAll(subgraphBlock.getIndicators());
        }
        for (Indicator indicator : chart.takeIndicators()) {
            // Indicators not based on thinkscript are never touched by the dialog.
            if (!(indicator instanceof ThinkscriptBasedIndicator)) {
                continue;
            }
            if (indicator instanceof ChartingScript) {
                ChartingScript scriptIndicator = (ChartingScript) indicator;
                // Non-editable scripts and base studies go into neither collection, so an apply
                // never removes them.
                if (!scriptIndicator.isEditable() || SymbolHelper.isBaseStudy(indicator)) {
                    continue;
                }
            }
            // Anything on the chart that is missing from every block is removed, and the rest is
            // kept for moving.
            if (!addedInDialog.contains(indicator)) {
                toBeRemoved.add(indicator);
            } else {
                existOnChart.add(indicator);
            }
        }
    }

    /**
     * Releases the resources of the tab panels and removes all components.
     */
    private void releaseResources() {
        setsPanel.dispose();
        studiesPanel.onClose();
        strategiesPanel.onClose();
        // Clears the dialog's content after the tab panels have released their resources.
        removeAll();
    }

    /**
     * Returns the panel tab responsible for selecting studies.
     *
     * @return panel for choosing studies
     */
    public StudiesPanel getStudiesPanel() {
        return studiesPanel;
    }

    /**
     * Returns a panel tab responsible for choosing strategies.
     *
     * @return panel for choosing strategies
     */
    public StrategiesPanel getStrategiesPanel() {
        return strategiesPanel;
    }

    /**
     * Returns a panel tab responsible for choosing sets.
     *
     * @return panel for choosing studies and strategies sets
     */
    public SetsPanel getSetsPanel() {
        return setsPanel;
    }

    /**
     * Returns the component defining the studies and strategies added to the chart in the editing dialog.
     *
     * @return panel control for adding studies and strategies
     */
    public AddedScriptsControl getAddedScriptsControl() {
        return addedScriptsControl;
    }

    /**
     * Creates an editing dialog binding it to the given chart.
     *
     * @param chart chart for the dialog is bound to
     * @return an instance of the dialog binding it to the given chart
     */
    public static EditDialog createDialog(Chart chart) {
        // The dialog is owned by the chart's parent window, which also centres it.
        Window owner = chart.getParentWindow();
        return createDialog(owner, chart);
    }

    /**
     * Creates an editing dialog with the given parent window and binds it to the given chart.
     *
     * @param owner a window for the dialog to be bound to
     * @param chart chart to come to the dialog
     * @return an instance of the dialog binding it to the given chart and parent window
     */
    public static EditDialog createDialog(Window owner, Chart chart) {
        return new EditDialog(owner, chart);
    }
}
