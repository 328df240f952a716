/*
 * Builds the expanded Monkey Bars settings panel for any MonkeyProfileTypePalette: a row-height
 * mode combo with a custom-height spinner, an emphasize-first-digit checkbox, and rows for the
 * Monkey Bar, the Playground fill with its percentage, open price and close price, each with a
 * show checkbox and a color chooser. The constructor stores two caller listeners, builds the
 * widgets through initView, which calls initCommonInMonkey, and only then attaches the change
 * listener in addListeners. restoreValues copies a palette into the widgets and applyTypePallete
 * copies them back, building a new RowHeightModel that also carries whether the mode combo has
 * fired since initCommonInMonkey.
 */
package com.fenvetro.toschart.control.settingsdialog.appearance;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.settingsdialog.UIElementsCreator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.MonkeyProfileTypePalette;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.monkeybars.api.RowHeightModel;
import com.fenvetro.toschart.monkeybars.api.RowHeightModel.RowHeightMode;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

/**
 * MonkeyBarsExpanded chart options view.
 */
public class MonkeyBarsExpandedTypePanel<T extends MonkeyProfileTypePalette> extends ChartTypePanel<T> {

    /**
     * Localized captions and tooltips for the rows built in initView and initCommonInMonkey.
     */
    private static final String ROW_HEIGHT_LABEL = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel.RowHeightLabel", "Row height:");
    private static final String PROFILE_LABEL = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel.ProfileLabel", "Profile:");
    private static final String SELECT_ROW_HEIGHT_MODE_TOOLTIP = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel.SelectRowHeightModeTooltip", "Select row height mode");
    private static final String ROW_HEIGHT_SPINNER_TOOLTIP = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel.RowHeightSpinnerTooltip", "Custom row height");

    private static final String DISPLAY_MONKEY_BAR_CHECKBOX_TOOLTIP = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel.MonkeyBarCheckboxTooltip", "Display Monkey Bar");

    private static final String MONKEY_BAR_LABEL = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel.MonkeyBarLabel", "Monkey Bar");
    private static final String PLAYGROUND_FILL_LABEL = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel.PlaygroundFillLabel", "The Playground fill:");
    private static final String PLAYGROUND_PERCENTAGE_TOOLTIP = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel.PlaygroundPercentageTooltip", "The Playground percentage");

    private static final String OPEN_PRICE_LABEL = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel.OpenPriceLabel", "Open price");
    private static final String CLOSE_PRICE_LABEL = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel.ClosePriceLabel", "Close price");

    /**
     * applyTypePallete combines the combo and spinner values into one RowHeightModel; the combo's
     * own listener keeps the spinner visible only while CUSTOM is selected.
     */
    protected JComboBox<RowHeightMode> rowHeightCombo;
    protected JSpinner rowHeightSpinner;
    /**
     * Reset to false in initCommonInMonkey and set true each time the combo fires an action;
     * applyTypePallete passes its negation as the third RowHeightModel argument.
     */
    protected boolean changedRowHeight;

    /**
     * The poc widgets drive the palette's point-of-control settings, shown as the Monkey Bar row;
     * the va widgets drive the value-area settings, shown as the Playground fill row with its
     * percentage.
     */
    protected JCheckBox pocColorCheckBox;
    protected ColorChooser pocColorButton;
    protected JLabel pocColorLabel;
    protected JCheckBox vaColorCheckBox;
    protected ColorChooser vaColorButton;
    protected JLabel vaColorLabel;
    protected JLabel vaPercentageLabel;
    protected JSpinner vaPercentage;

    protected JCheckBox openPriceColorCheckBox;
    protected ColorChooser openPriceColorButton;
    protected JLabel openPriceColorLabel;
    protected JCheckBox closePriceColorCheckBox;
    protected ColorChooser closePriceColorButton;
    protected JLabel closePriceColorLabel;

    protected JCheckBox markFirstCheckBox;

    /**
     * Supplied by the caller: actionListener is added to the row-height combo and
     * spinnerModelChangeListener to both spinner models.
     */
    protected ActionListener actionListener;
    protected ChangeListener spinnerModelChangeListener;

    public MonkeyBarsExpandedTypePanel(T palette, UIElementsCreator uiElementsCreator,
                                       ChartColorUpdateListener formatPanelListener, ChartContext context,
                                       ActionListener actionListener,
                                       ChangeListener spinnerModelChangeListener) {
        super(palette, uiElementsCreator, formatPanelListener, context);
        this.actionListener = actionListener;
        this.spinnerModelChangeListener = spinnerModelChangeListener;
        // initView must come before addListeners, which reads the spinners that initCommonInMonkey
        // creates.
        initView();
        addListeners();
    }

    protected void initView() {
        // The checkbox and its shortcut are built from the same EMPHASIZE_FIRST_DIGIT_MP_EXPANDED
        // setting and share the Profile row.
        markFirstCheckBox = createCheckBox(SettingInfo.EMPHASIZE_FIRST_DIGIT_MP_EXPANDED);
        ShortcutCheckbox emphasizeDigitShortcut = createShortcutCheckbox(SettingInfo.EMPHASIZE_FIRST_DIGIT_MP_EXPANDED);

        // Must run before the addRow calls below, which lay out the combo, spinners, checkboxes
        // and choosers it creates.
        initCommonInMonkey();

        addRow(ROW_HEIGHT_LABEL, DialogUtils.joinComponentsIntoRow(rowHeightCombo, rowHeightSpinner));
        addRow(PROFILE_LABEL, markFirstCheckBox, emphasizeDigitShortcut);
        addRow("", DialogUtils.joinComponentsIntoRow(pocColorCheckBox, pocColorButton.getButton(), pocColorLabel));
        addRow("", DialogUtils.joinComponentsIntoRow(vaColorCheckBox, vaColorButton.getButton(), vaColorLabel,
                vaPercentage, vaPercentageLabel));

        addRow("", DialogUtils.joinComponentsIntoRow(openPriceColorCheckBox, openPriceColorButton.getButton(), openPriceColorLabel));
        addRow("", DialogUtils.joinComponentsIntoRow(closePriceColorCheckBox, closePriceColorButton.getButton(), closePriceColorLabel));
    }

    /**
     * Protected, so an overriding initView can create the shared widgets through it and arrange
     * them differently; it also resets changedRowHeight.
     */
    protected void initCommonInMonkey() {
        changedRowHeight = false;
        rowHeightCombo = new JComboBox<>(RowHeightMode.values());
        // The renderer replaces the label text with each mode's getGuiName() instead of the enum's
        // toString.
        rowHeightCombo.setRenderer(new GenerifiedBaseListCellRenderer<RowHeightMode>() {
            @Override
            public JLabel getListCellRendererComponent(JList<? extends RowHeightMode> jList, RowHeightMode value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = super.getListCellRendererComponent(jList, value, index, isSelected, cellHasFocus);
                label.setText(value.getGuiName());
                return label;
            }
        });

        // Two listeners: the caller's, and one that records the change and updates spinner
        // visibility.
        rowHeightCombo.addActionListener(actionListener);
        rowHeightCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changedRowHeight = true;
                // getSelectedItem returns Object, hence the cast; a null selection compares
                // unequal to CUSTOM and hides the spinner.
                RowHeightMode selected = (RowHeightMode) rowHeightCombo.getSelectedItem();
                rowHeightSpinner.setVisible(selected == RowHeightMode.CUSTOM);
            }
        });
        rowHeightCombo.setToolTipText(SELECT_ROW_HEIGHT_MODE_TOOLTIP);

        // Row height starts at 0.0, ranges from 0 to Double.MAX_VALUE and steps by 0.01;
        // restoreValues then sets the palette's value.
        SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(0.d, 0.d, Double.MAX_VALUE, 0.01);
        rowHeightSpinner = Utils.createDecimalSpinner(spinnerNumberModel, Utils.DOUBLE_INPUT_FORMAT, true);
        rowHeightSpinner.setToolTipText(ROW_HEIGHT_SPINNER_TOOLTIP);

        // Only this show checkbox gets a tooltip; the others below pass null, and each one's
        // caption comes from the adjacent label.
        pocColorCheckBox = createCheckBox("", DISPLAY_MONKEY_BAR_CHECKBOX_TOOLTIP);
        pocColorLabel = new JLabel(MONKEY_BAR_LABEL);
        pocColorButton = createColorButton();

        vaColorCheckBox = createCheckBox("", null);
        vaColorLabel = new JLabel(PLAYGROUND_FILL_LABEL);
        // The Playground percentage is an integer from 0 to 100 in steps of 1, starting at 0.
        SpinnerNumberModel spinnerNumberModel1 = new SpinnerNumberModel(0, 0, 100, 1);
        vaPercentage = Utils.createIntegerSpinner(spinnerNumberModel1, true);
        vaPercentageLabel = new JLabel("%");
        vaColorButton = createColorButton();

        // The percentage spinner and its % label share one tooltip.
        setToolTips(PLAYGROUND_PERCENTAGE_TOOLTIP, vaPercentage, vaPercentageLabel);

        openPriceColorCheckBox = createCheckBox("", null);
        openPriceColorLabel = new JLabel(OPEN_PRICE_LABEL);
        openPriceColorButton = createColorButton();

        closePriceColorCheckBox = createCheckBox("", null);
        closePriceColorLabel = new JLabel(CLOSE_PRICE_LABEL);
        closePriceColorButton = createColorButton();
    }

    /**
     * Only the two spinner models get the caller's change listener; checkboxes and color choosers
     * are not wired to it here.
     */
    protected void addListeners() {
        rowHeightSpinner.getModel().addChangeListener(spinnerModelChangeListener);
        vaPercentage.getModel().addChangeListener(spinnerModelChangeListener);
    }

    @Override
    public void restoreValues(MonkeyProfileTypePalette palette) {
        vaColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getVaColor()));
        // Setting values through the spinners updates their models, which notify
        // spinnerModelChangeListener when the value actually changes.
        vaPercentage.setValue(palette.getVaPercentage());
        // Height is set before the mode; selecting the mode can fire the combo's listeners, which
        // set changedRowHeight and update the spinner's visibility.
        rowHeightSpinner.setValue(palette.getRowHeightModel().getRowHeight());
        rowHeightCombo.setSelectedItem(palette.getRowHeightModel().getRowHeightMode());
        pocColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getPocColor()));
        pocColorCheckBox.setSelected(palette.isShowPointOfControl());
        vaColorCheckBox.setSelected(palette.isShowValueArea());
        openPriceColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getOpenPriceColor()));
        openPriceColorCheckBox.setSelected(palette.isShowOpenPrice());
        closePriceColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getClosePriceColor()));
        closePriceColorCheckBox.setSelected(palette.isShowClosePrice());

        markFirstCheckBox.setSelected(palette.isEmphasizeFirstDigit());
    }

    @Override
    public void applyTypePallete(MonkeyProfileTypePalette palette) {
        palette.setShowPointOfControl(pocColorCheckBox.isSelected());
        palette.setShowValueArea(vaColorCheckBox.isSelected());
        palette.setPocColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(pocColorButton.getColor()));
        palette.setVaColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(vaColorButton.getColor()));
        // Spinner values are read as Number and narrowed, so the percentage becomes an int and the
        // row height a double.
        palette.setVaPercentage(((Number) vaPercentage.getModel().getValue()).intValue());

        double rowHeight = ((Number) rowHeightSpinner.getModel().getValue()).doubleValue();
        RowHeightMode rowHeightMode = (RowHeightMode) rowHeightCombo.getSelectedItem();
        // Example: if the combo never fired after initCommonInMonkey, changedRowHeight is false
        // and the model receives true as its third argument; after any combo action it receives
        // false.
        palette.setRowHeightModel(new RowHeightModel(rowHeight, rowHeightMode, !changedRowHeight));

        palette.setShowOpenPrice(openPriceColorCheckBox.isSelected());
        palette.setOpenPriceColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(openPriceColorButton.getColor()));
        palette.setShowClosePrice(closePriceColorCheckBox.isSelected());
        palette.setClosePriceColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(closePriceColorButton.getColor()));

        palette.setEmphasizeFirstDigit(markFirstCheckBox.isSelected());
    }
}
