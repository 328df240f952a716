/*
 * A modal chart-settings dialog that puts one settings panel on each tab and applies the panels'
 * edits to the chart held by a shared ChartContext. init creates the panels in a fixed order and
 * records each one in tabPanels in the same order as its tab index. Each panel reports edits
 * through tabChanged, which turns Apply on or off. Apply and OK first validate every panel, then
 * merge the change-event types the panels return and fire each type once through the context's
 * event manager. Reset loads a default style into every panel, and Help opens a reference page
 * keyed by the selected tab.
 */
package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.DialogScrollPaneLayout;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.chartsets.StyleSet;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.properties.GeneralChartsProperties;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.widgets.ScreenSizeUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NonNls;

/**
 * Acts as the listener for its own buttons through actionPerformed and for every panel's edits
 * through tabChanged; create instances with createDialog.
 */
public class ChartSettingsDialog extends JDialog implements ActionListener, TabListener {
    /**
     * Step, in scroll-bar units, that one wheel notch or arrow click moves the vertical scroll bar
     * of each scrolled tab.
     */
    private static final int MOUSE_SCROLL_INCREMENT = 15;

    /**
     * Captions are looked up once, when the class is initialized, by localization key; the second
     * argument is the text used when no localized entry exists.
     */
    private static final String APPEARANCE_TAB_TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.AppearanceTabTitle", "Appearance");
    private static final String PRICE_AXIS_TAB_TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.PriceAxisTabTitle", "Price axis");
    private static final String TIME_AXIS_TAB_TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.TimeAxisTabTitle", "Time axis");
    private static final String GENERAL_TAB_TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.GeneralTabTitle", "General");
    private static final String FOREX_TAB_TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.ForexTabTitle", "Forex");
    private static final String FUTURES_TAB_TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.FuturesTabTitle", "Futures");
    private static final String OPTIONS_TAB_TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.OptionsTabTitle", "Options");
    private static final String EQUITIES_TAB_TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.EquitiesTabTitle", "Equities");
    private static final String QUICK_TIME_FRAMES_TAB_TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.QuickTimeFramesTabTitle", "Favorite time frames");
    private static final String TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.Title", "Chart Settings");

    /**
     * Fixed, unlocalized action command for OK, so matching it in actionPerformed does not depend
     * on the button's label.
     */
    @NonNls
    private static final String OK_COMMAND = "OK_COMMAND";

    /**
     * Also used as the Reset button's action command by createButton, so actionPerformed matches
     * on this localized label.
     */
    private static final String RESTORE_DEFAULTS =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.RestoreDefaultsButton", "Reset to chart default");
    private static final String RESTORE_DEFAULTS_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.ChartSettingsDialog.RestoreDefaultsButtonTooltip",
                    "Reset all style settings and added studies to current default settings and default studies");
    /**
     * Shared with every panel; it supplies the look-and-feel, the configuration provider and the
     * event manager that receives applied changes.
     */
    private ChartContext context;

    private JTabbedPane settingsTabbedPane;
    private JButton okButton;
    private JButton applyButton;
    /**
     * Kept apart from tabPanels so tabChanged can pass appearance edits on to the time-axis panel.
     */
    private TimeAxisSettingsPanel timeAxisPanel;
    private AppearanceSettingsPanel appearancePanel;

    /**
     * key is a lowercase id used to build the help URL; caption is the tab title. Declaration
     * order here differs from the order init adds the tabs.
     */
    public enum TabInfo {
        APPEARENCE_TAB("appearance", APPEARANCE_TAB_TITLE),
        PRICE_AXIS_TAB("priceaxis", PRICE_AXIS_TAB_TITLE),
        TIME_AXIS_TAB("timeaxis", TIME_AXIS_TAB_TITLE),
        GENERAL_TAB("general", GENERAL_TAB_TITLE),
        FOREX_TAB("forex", FOREX_TAB_TITLE),
        FUTURES_TAB("futures", FUTURES_TAB_TITLE),
        OPTIONS_TAB("options", OPTIONS_TAB_TITLE),
        EQUITIES_TAB("equities", EQUITIES_TAB_TITLE),
        QUICK_TIME_FRAMES_TAB("favoritetimeframes", QUICK_TIME_FRAMES_TAB_TITLE),;

        private final String key;
        private final String caption;

        TabInfo(@NonNls String key, String caption) {
            // Checked only when JVM assertions are enabled; help URLs rely on lowercase keys.
            assert key.equals(key.toLowerCase());
            this.key = key;
            this.caption = caption;
        }

        public String getKey() { return key; }
        public String getCaption() { return caption; }
    }

    /**
     * Same order as the tabs in settingsTabbedPane, so list index i is tab index i, which showHelp
     * relies on. The capacity covers all nine TabInfo values, but only eight tabs are added when
     * the quick-time-frames tab is skipped.
     */
    private final List<SettingsTabPanel> tabPanels = new ArrayList<>(TabInfo.values().length);

    /**
     * Private so callers go through createDialog, which finds the owner window; APPLICATION_MODAL
     * blocks input to the application's other windows while the dialog is open.
     */
    private ChartSettingsDialog(Window owner, ChartContext context) {
        super(owner, TITLE, Dialog.ModalityType.APPLICATION_MODAL);
        init(owner, context);
    }

    private void init(Window owner, ChartContext context) {
        // Closing the window disposes it without applying anything, the same as Cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        // The maximum size is the usable screen area, which getPreferredSize then enforces.
        Dimension availableSize = ScreenSizeUtils.calculateScreenBounds(getGraphicsConfiguration()).getSize();
        setMaximumSize(availableSize);

        this.context = context;

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        settingsTabbedPane = new JTabbedPane();


        // The order of these calls fixes both the tab indices and the tabPanels order.
        addTab(settingsTabbedPane, TabInfo.GENERAL_TAB.getCaption(), createGeneralPanel());
        addTab(settingsTabbedPane, TabInfo.PRICE_AXIS_TAB.getCaption(), createPriceAxisPanel());
        addTab(settingsTabbedPane, TabInfo.TIME_AXIS_TAB.getCaption(), timeAxisPanel = createTimeAxisPanel());
        // The favorite-time-frames tab is left out when the context reports alerts or thinkBack
        // mode, which shifts every later tab index down by one.
        if (!context.isAlertsOrThinkBackMode())
            addTab(settingsTabbedPane, TabInfo.QUICK_TIME_FRAMES_TAB.getCaption(), createQuickPeriodsPanel());
        // The appearance panel is added without a scroll pane, unlike the others.
        addTabWithoutScroll(settingsTabbedPane, TabInfo.APPEARENCE_TAB.getCaption(), appearancePanel = createAppearancePanel());
        addTab(settingsTabbedPane, TabInfo.EQUITIES_TAB.getCaption(), createEquitiesPanel());
        addTab(settingsTabbedPane, TabInfo.OPTIONS_TAB.getCaption(), createOptionsPanel());
        addTab(settingsTabbedPane, TabInfo.FUTURES_TAB.getCaption(), createFuturesPanel());
        addTab(settingsTabbedPane, TabInfo.FOREX_TAB.getCaption(), createForexPanel());

        contentPane.add(settingsTabbedPane, BorderLayout.CENTER);
        contentPane.add(createButtonPanel(), BorderLayout.SOUTH);

        // pack uses the clamped size from getPreferredSize, so the dialog never packs larger than
        // the screen area.
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Clamps the natural size between the minimum and maximum sizes, with the maximum winning if
     * they conflict. Example: preferred 900x1200, maximum 1920x1040 and a smaller minimum give
     * 900x1040.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension minSize = getMinimumSize();
        Dimension maxSize = getMaximumSize();
        Dimension prefferedSize = super.getPreferredSize();
        prefferedSize.width = Math.min(Math.max(prefferedSize.width, minSize.width), maxSize.width);
        prefferedSize.height = Math.min(Math.max(prefferedSize.height, minSize.height), maxSize.height);
        return prefferedSize;
    }

    /**
     * Registers the panel before adding its tab so that list and tab indices stay aligned, and
     * wraps the panel so a tall panel scrolls.
     */
    private void addTab(JTabbedPane pane, String title, SettingsTabPanel tab) {
        tabPanels.add(tab);
        pane.addTab(title, createScrollPane(tab));
    }

    private void addTabWithoutScroll(JTabbedPane pane, String title, SettingsTabPanel tab) {
        tabPanels.add(tab);
        pane.addTab(title, tab);
    }

    private JScrollPane createScrollPane(Component content) {
        JScrollPane scrollPane = new JScrollPane(content,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Replaces the default scroll-pane layout with one that takes the look-and-feel's font
        // size converter.
        scrollPane.setLayout(new DialogScrollPaneLayout(context.getLookAndFeel().getFontSizeConverter()));
        scrollPane.setAutoscrolls(true);
        scrollPane.getVerticalScrollBar().setUnitIncrement(MOUSE_SCROLL_INCREMENT);
        return scrollPane;
    }

    /**
     * Matches activeTabId against tab titles, which are the localized captions, not the TabInfo
     * keys. If nothing matches, the current selection is kept before the dialog is shown.
     */
    public void showDialog(String activeTabId) {
        for (int i = 0; i < settingsTabbedPane.getTabCount(); i++)
            if (settingsTabbedPane.getTitleAt(i).equals(activeTabId)) {
                settingsTabbedPane.setSelectedIndex(i);
                break;
            }
        showDialog();
    }

    public void showDialog() {
        Dialogs.showDialog(this);
    }

    /**
     * Each create method builds its panel on the shared context and registers this dialog as the
     * change listener, so the panel's edits reach tabChanged.
     */
    private GeneralSettingsPanel createGeneralPanel() {
        GeneralSettingsPanel generalSettingsPanel = new GeneralSettingsPanel(context);
        generalSettingsPanel.setChangeListener(this);
        return generalSettingsPanel;
    }

    private PriceAxisSettingsPanel createPriceAxisPanel() {
        PriceAxisSettingsPanel priceAxisPanel = new PriceAxisSettingsPanel(context);
        priceAxisPanel.setChangeListener(this);
        return priceAxisPanel;
    }

    private TimeAxisSettingsPanel createTimeAxisPanel() {
        TimeAxisSettingsPanel timeAxisPanel = new TimeAxisSettingsPanel(context);
        timeAxisPanel.setChangeListener(this);
        return timeAxisPanel;
    }

    private QuickTimeFramesPanel createQuickPeriodsPanel() {
        // This panel starts from the global favorite time frames in GeneralChartsProperties, not
        // from the chart context.
        QuickTimeFramesPanel quickPeriodsPanel = new QuickTimeFramesPanel(context, GeneralChartsProperties.getInstance().getQuickTimeFrames());
        quickPeriodsPanel.setChangeListener(this);
        return quickPeriodsPanel;
    }

    private AppearanceSettingsPanel createAppearancePanel() {
        AppearanceSettingsPanel appearancePanel = new AppearanceSettingsPanel(context);
        appearancePanel.setChangeListener(this);
        return appearancePanel;
    }

    private ForexSettingsPanel createForexPanel() {
        ForexSettingsPanel forexPanel = new ForexSettingsPanel(context);
        forexPanel.setChangeListener(this);
        return forexPanel;
    }

    private FuturesSettingsPanel createFuturesPanel() {
        FuturesSettingsPanel futurePanel = new FuturesSettingsPanel(context);
        futurePanel.setChangeListener(this);
        return futurePanel;
    }

    private OptionsSettingsPanel createOptionsPanel() {
        OptionsSettingsPanel optionsPanel = new OptionsSettingsPanel(context);
        optionsPanel.setChangeListener(this);
        return optionsPanel;
    }

    private EquitiesSettingsPanel createEquitiesPanel() {
        EquitiesSettingsPanel equitiesPanel = new EquitiesSettingsPanel(context);
        equitiesPanel.setChangeListener(this);
        return equitiesPanel;
    }

    /**
     * OK uses the factory's primary-action button and the fixed OK_COMMAND. Apply, Cancel and
     * Reset get their label text as their action command.
     */
    private JPanel createButtonPanel() {
        JButton restoreDefaults = createButton(RESTORE_DEFAULTS, this);
        restoreDefaults.setToolTipText(RESTORE_DEFAULTS_BUTTON_TOOLTIP);
        final DialogComponentFactoryOwner factoryOwner = context.getLookAndFeel();
        okButton = factoryOwner.getComponentFactory().createPrimaryActionButton();
        okButton.setText(StringConstants.OK_BUTTON);
        okButton.setActionCommand(OK_COMMAND);
        okButton.addActionListener(this);
        applyButton = createButton(StringConstants.APPLY_BUTTON,this);
        // Apply stays disabled until refreshButtons finds a changed tab.
        applyButton.setEnabled(false);
        JButton cancelButton = createButton(StringConstants.CANCEL_BUTTON,this);

        // createHelpButton may return null when no reference URL is configured, and that null is
        // passed to withHelpButton.
        return factoryOwner.getDialogComponentFactory()
                .createDialogFooterBuilder()
                .withPrimaryButton(okButton)
                .withRightButtons(applyButton)
                .withRightButtons(cancelButton)
                .withResetButton(restoreDefaults)
                .withHelpButton(createHelpButton())
                .build();
    }

    /**
     * The help button's action command is the HELP_BUTTON text, the same string used as its
     * tooltip.
     */
    private JButton createHelpButton() {
        if (getReferenceRootUrl() == null)
            return null;
        JButton helpButton = new JButton(context.getLookAndFeel().getBaseIconsLookAndFeel().getHelpIcon());
        helpButton.setToolTipText(StringConstants.HELP_BUTTON);
        helpButton.addActionListener(this);
        helpButton.setActionCommand(StringConstants.HELP_BUTTON);
        return helpButton;
    }

    /**
     * Because the action command is the label, actionPerformed identifies these buttons by their
     * localized text.
     */
    private static JButton createButton(String buttonText, ActionListener listener) {
        JButton button = new JButton(buttonText);
        button.setActionCommand(buttonText);
        button.addActionListener(listener);
        return button;
    }

    /**
     * Apply is enabled when at least one tab reports a change; OK is enabled every time.
     */
    private void refreshButtons() {
        boolean changed = false;
        for (SettingsTabPanel tab : tabPanels) {
            if (tab.isChanged()) {
                changed = true;
                break;
            }
        }
        applyButton.setEnabled(changed);
        okButton.setEnabled(true);
    }

    /**
     * Checks tabs in tab order and stops at the first invalid one, showing its message in an error
     * box. An invalid result with a null message returns false without showing any message.
     */
    private boolean validateSettings() {
        String message = null;
        boolean valid = true;
        for (SettingsTabPanel tab : tabPanels) {
            SettingsTabPanel.ValidationResult validationResult = tab.validateValues();
            if (!validationResult.isValid()) {
                valid = false;
                message = validationResult.getMessageToShow();
                break;
            }
        }
        if (message != null) {
            JOptionPane.showMessageDialog(this, message, StringConstants.ERROR_DIALOG_TITLE, JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            return valid;
        }
    }

    /**
     * Every tab applies its edits first; the EnumSet merges the returned types, so a type returned
     * by two tabs fires only once, and events fire in enum declaration order.
     */
    private void applyChanges() {
        EnumSet<ChartChangeEvent.ChartChangeEventType> events = EnumSet.noneOf(ChartChangeEvent.ChartChangeEventType.class);
        for (SettingsTabPanel tab : tabPanels) {
            events.addAll(tab.applyChanges());
        }
        // Apply is disabled before the events fire, after all tabs have applied.
        applyButton.setEnabled(false);
        for (ChartChangeEvent.ChartChangeEventType eventType : events)
            context.getEventManager().stateChanged(new ChartChangeEvent(eventType));
    }

    /**
     * Uses the "DEF_X_STYLE" style set when it is listed and found, otherwise new StyleSettings().
     * This only resets the panel values; the chart changes only after Apply or OK.
     */
    private void restoreDefaults() {
        List<String> strings = Arrays.asList(context.getConfigurationProvider().getStyleSettingList());
        StyleSettings styleSetting;
        if (strings.contains("DEF_X_STYLE")) {
            StyleSet defaultStyleSet = context.getConfigurationProvider().getStyleSet("DEF_X_STYLE");
            styleSetting = defaultStyleSet == null ? new StyleSettings() : defaultStyleSet.getStyleSettings();
        } else {
            styleSetting = new StyleSettings();
        }
        for (SettingsTabPanel tab : tabPanels)
            tab.restoreValues(styleSetting);
        // Updates Apply from whether the tabs now report changes after the reset.
        refreshButtons();
    }

    private void showHelp() {
        // Maps the selected tab index straight into tabPanels, which works because addTab and
        // addTabWithoutScroll record panels in tab order.
        SettingsTabPanel tabPanel = tabPanels.get(settingsTabbedPane.getSelectedIndex());
        Browser.openURL(WebReferenceHintUtilities.composeSettingsTabHintUrl(getReferenceRootUrl(), tabPanel.getTabInfo().getKey()));
    }

    private String getReferenceRootUrl() {
        return context.getConfigurationProvider().getThinkscriptReferenceUrl();
    }

    /**
     * Apply keeps the dialog open after applying; OK applies and closes only when validation
     * passes. Cancel closes without applying, but anything already applied through Apply stays
     * applied.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (StringConstants.CANCEL_BUTTON.equals(actionCommand)) {
            dispose();
        } else if (StringConstants.APPLY_BUTTON.equals(actionCommand)) {
            if (validateSettings()) {
                applyChanges();
                refreshButtons();
            }
        } else if (OK_COMMAND.equals(actionCommand)) {
            if (validateSettings()) {
                applyChanges();
                dispose();
            }
        } else if (RESTORE_DEFAULTS.equals(actionCommand)) {
            restoreDefaults();
        } else if (StringConstants.HELP_BUTTON.equals(actionCommand)) {
            showHelp();
        }
    }

    /**
     * Every panel edit updates the buttons; appearance edits also update the time-axis panel from
     * the appearance preview chart's context.
     */
    @Override
    public void tabChanged(SettingsTabPanel tab) {
        refreshButtons();
        if (tab == appearancePanel)
            timeAxisPanel.fixTimeFramePanel(appearancePanel.getChartPreview().getChartContext());
    }

    /**
     * The owner is the chart's parent window, which the new dialog is centered on.
     */
    public static ChartSettingsDialog createDialog(ChartContext context) {
        Chart chart = context.getEventManager().getChart();
        Window owner = chart.getParentWindow();
        return new ChartSettingsDialog(owner, context);
    }
}
