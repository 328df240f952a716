package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.StyleSettingsHelper;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;
import com.fenvetro.toschart.widgets.renderers.CandlePriceListCellRenderer;
import com.fenvetro.toschart.widgets.validation.BaseDocumentFilter;
import com.fenvetro.toschart.widgets.validation.StateChangeListener;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * One tab of the chart settings dialog. The tab loads its widgets from style settings
 * (restoreValues, resetValues), writes them back on apply (applyChanges) and tells its
 * {@link TabListener} whenever the user edits a value, so the dialog can enable Apply.
 * Widgets made here report edits through {@link #actionListener}; the shortcut boxes made here
 * are remembered by setting id, for {@link #initShortcutsValues} and {@link #applyShortcuts}.
 */
public abstract class SettingsTabPanel extends JPanel
        implements UIElementsCreator, StateChangeListener, FormatPanelListener {

    protected static final String DISPLAY_LABEL_TITLE = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.SettingsTabPanel.DisplayLabelTitle", "Display:");
    private static final String DEFAULT_HEADER_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.SettingsTabPanel.DefaultHeaderLabel",
            "Settings with a checked shortcut box are also shown on the \"Style\" menu");
    private static final String RESET_BUTTON_TEXT = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.SettingsTabPanel.ResetButton", "Reset");

    protected final ChartContext context;
    /**
     * Every widget of the tab reports its edits here.
     */
    protected final ActionListener actionListener = e -> formatActionPerformed(FormatActionEvent.create(e));
    /**
     * True while the tab holds values not applied yet.
     */
    protected boolean changed;

    private final Map<String, ShortcutCheckbox> shortcuts = new LinkedHashMap<>();
    private TabListener changeListener;

    protected SettingsTabPanel(ChartContext context) {
        super(new BorderLayout());
        this.context = context;
    }

    public abstract ChartSettingsDialog.TabInfo getTabInfo();

    /**
     * Loads the widgets from the given settings, or from the chart's current settings when null.
     */
    public abstract void restoreValues(StyleSettings settings);

    /**
     * Loads the widgets from the values last applied.
     */
    public abstract void resetValues();

    /**
     * Writes the widgets back; subclasses add the events their changes need.
     *
     * @return a modifiable set of the events to fire
     */
    public Set<ChartChangeEventType> applyChanges() {
        changed = false;
        return EnumSet.noneOf(ChartChangeEventType.class);
    }

    protected ValidationResult validateValues() {
        return ValidationResult.NO_ERROR;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChangeListener(TabListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void fireStateChanged() {
        changed = true;
        if (changeListener != null) {
            changeListener.tabChanged(this);
        }
    }

    @Override
    public void formatActionPerformed(FormatActionEvent e) {
        fireStateChanged();
    }

    // ============== Headers ==============

    protected void addDefaultHeader(boolean withGap) {
        addCustomHeader(withGap, DEFAULT_HEADER_LABEL);
    }

    protected void addCustomHeader(boolean withGap, String text) {
        addHeader(withGap, new JLabel(text), null);
    }

    protected void addHeaderWithButton(boolean withGap, AbstractButton button) {
        addHeader(withGap, new JLabel(DEFAULT_HEADER_LABEL), button);
    }

    private void addHeader(boolean withGap, JComponent text, AbstractButton button) {
        JPanel header = new JPanel(new BorderLayout());
        int gap = withGap ? 8 : 4;
        header.setBorder(BorderFactory.createEmptyBorder(4, 4, gap, 4));
        header.add(text, BorderLayout.CENTER);
        if (button != null) {
            header.add(button, BorderLayout.EAST);
        }
        add(header, BorderLayout.NORTH);
    }

    protected static JPanel createPanelWithTitle(ChartLookAndFeel laf, String title, JComponent content) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(laf.getDialogComponentFactory().createSectionHeaderBuilder().withTitle(title).build(),
                BorderLayout.NORTH);
        panel.add(content, BorderLayout.CENTER);
        return panel;
    }

    // ============== Widgets ==============

    /**
     * A null setting gives a box with no text, for rows whose caption is a separate label.
     */
    @Override
    public JCheckBox createCheckBox(SettingInfo setting) {
        return setting == null ? createCheckBox("", null) : createCheckBox(setting.getTitle(), setting.getTooltip());
    }

    @Override
    public JCheckBox createCheckBox(String label, String tooltip) {
        JCheckBox checkBox = new JCheckBox(label);
        checkBox.setToolTipText(tooltip);
        checkBox.addActionListener(actionListener);
        return checkBox;
    }

    protected JRadioButton createRadioButton(String label, String tooltip) {
        JRadioButton radioButton = new JRadioButton(label);
        radioButton.setToolTipText(tooltip);
        radioButton.addActionListener(actionListener);
        return radioButton;
    }

    /**
     * The box is remembered under the setting's id; a second box for the same setting replaces
     * the first.
     */
    @Override
    public ShortcutCheckbox createShortcutCheckbox(SettingInfo setting) {
        ShortcutCheckbox checkbox = new ShortcutCheckbox(context.getLookAndFeel().getBaseIconsLookAndFeel());
        checkbox.addActionListener(actionListener);
        shortcuts.put(setting.getId(), checkbox);
        return checkbox;
    }

    /**
     * Checks each shortcut box whose setting is on in the map. A missing entry means off, except
     * for the chart type, whose shortcut shows unless turned off.
     */
    protected void initShortcutsValues(HashMap<String, Boolean> shortCuts) {
        for (Map.Entry<String, ShortcutCheckbox> entry : shortcuts.entrySet()) {
            Boolean value = shortCuts == null ? null : shortCuts.get(entry.getKey());
            boolean selected = value != null ? value : SettingInfo.CHART_TYPE.getId().equals(entry.getKey());
            entry.getValue().setSelected(selected);
        }
    }

    protected void applyShortcuts(HashMap<String, Boolean> shortCuts) {
        for (Map.Entry<String, ShortcutCheckbox> entry : shortcuts.entrySet()) {
            shortCuts.put(entry.getKey(), entry.getValue().isSelected());
        }
    }

    protected AbstractButton createResetButton() {
        JButton button = new JButton(RESET_BUTTON_TEXT, context.getLookAndFeel().getBaseIconsLookAndFeel().getResetIcon());
        button.setFocusPainted(false);
        return button;
    }

    protected JComboBox<CandlePrice> createPriceTypeCombo() {
        JComboBox<CandlePrice> comboBox = new JComboBox<>(StyleSettingsHelper.ORDINAL_PRICE_TYPES);
        comboBox.setRenderer(new CandlePriceListCellRenderer());
        comboBox.setToolTipText(SettingInfo.PRICE_TYPE.getTooltip());
        comboBox.addActionListener(actionListener);
        return comboBox;
    }

    /**
     * The combo followed by its label, e.g. "[10] % Up".
     */
    protected JPanel createExpansionComboPanel(JComboBox<Integer> combo, String label) {
        return DialogUtils.joinComponentsIntoRow(combo, new JLabel(label));
    }

    protected void setDocumentFilter(JTextComponent textComponent, DocumentFilter filter) {
        BaseDocumentFilter.setDocumentFilter(textComponent, filter);
    }

    /**
     * Outcome of checking a tab's values before they are applied.
     */
    public static final class ValidationResult {
        public static final ValidationResult NO_ERROR = new ValidationResult(true, null);
        public static final ValidationResult ERROR_WITHOUT_MESSAGE = new ValidationResult(false, null);

        private final boolean valid;
        private final String messageToShow;

        private ValidationResult(boolean valid, String messageToShow) {
            this.valid = valid;
            this.messageToShow = messageToShow;
        }

        public static ValidationResult error(String message) {
            return new ValidationResult(false, message);
        }

        /**
         * No message means no error.
         */
        public static ValidationResult ofNullable(String errorMessage) {
            return errorMessage == null ? NO_ERROR : error(errorMessage);
        }

        public boolean isValid() {
            return valid;
        }

        public String getMessageToShow() {
            return messageToShow;
        }
    }
}
