/*
 * Implements a modal dialog for manually correcting one chart bar. It shows the bar's original
 * open, high, low, close and volume, accepts replacement values, checks them, and turns them into
 * a regular or "remove bar" Correction that is added to a MutableCorrectionsModel. A side list
 * shows the corrections stored for the same correctable symbol and period; picking one loads it
 * through load(). The field currentCorrection is shared state: it drives the header text, the
 * read-only original fields and every validation pass in updateStatus. The constructor must build
 * currentCorrection before initDialog runs, and initDialog must create the text fields before
 * initCorrectionsList, because loading a correction writes into those fields.
 */
package com.fenvetro.toschart.correction.ui;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.gui.widgets.ListCellWithIconsRenderer;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DialogComponentFactory;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.Correction;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleSymbol;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Acts as its own listener: DocumentListener re-runs validation on every keystroke in a corrected
 * field, and ActionListener dispatches the clear, apply, close and remove-bar buttons.
 */
public class ManualCorrectorDialog extends JDialog implements DocumentListener, ActionListener {

    // @formatter:off
    private static final String VOLUME_SHORT_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.VolumeShortLabel", "V:");
    private static final String CLOSE_SHORT_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.CloseShortLabel", "C:");
    private static final String LOW_SHORT_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.LowShortLabel", "L:");
    private static final String HIGH_SHORT_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.HighShortLabel", "H:");
    private static final String OPEN_SHORT_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.OpenShortLabel", "O:");

    private static final String VOLUME_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.VolumeLabel", "Volume");
    private static final String CLOSE_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.CloseLabel", "Close");
    private static final String LOW_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.LowLabel", "Low");
    private static final String HIGH_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.HighLabel", "High");
    private static final String OPEN_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.OpenLabel", "Open");

    private static final String LABEL_TEXT_IF_NEW_VALUES_NOT_ENTERED = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.ValuesNotEnteredLabel", "Enter values for correction");

    public static final String TITLE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.Title", "Manual Corrector");
    private static final String REMOVE_CORRECTION_BUTTON = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.RemoveCorrectionButton", "Remove");

    private static final String REMOVE_THIS_BAR_BUTTON = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.RemoveThisBarButton", "Remove this bar");

    private static final String CLEAR_BUTTON = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.ClearButton", "Clear");
    private static final String CLOSE_BUTTON = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.CloseDialogButton", "Close");

    private static final String ORIGINAL_VALUES_TITLE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.OriginalValuesTitle", "Original values:");
    private static final String CORRECTED_VALUES_TITLE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.CorrectedValuesTitle", "Corrected values:");

    private static final String LIST_OF_CORRECTIONS_TITLE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.ListOfCorrectionsTitle", "List of corrections:");

    private static final String HINT_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.HintLabel", "Hint: leave a field empty to keep its original value.");
    private static final String INCORRECT_ENTERED_VALUES_LABEL = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.IncorrectEnteredValuesLabel", "Bar cannot be corrected using entered values");
    private static final String NEGATIVE_VOLUME_IS_NOT_ALLOWED = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.NegativeVolumeIsNotAllowed", "Negative V value is not allowed");
    private static final String NEGATIVE_VALUES_ARE_NOT_ALLOWED = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.NegativeValuesAreNotAllowed", "Negative values are not allowed");

    private static final String INCORRECT_VALUE_ENTERED = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.IncorrectValueEntered", "Incorrect value entered");
    /**
     * Filled through String.format with the field's display name taken from FIELD_NAMES at the
     * index of the field that failed to parse.
     */
    private static final String ILLEGAL_VALUE_ENTERED = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.IllegalValueEntered", "Illegal value for %s is entered");
    /**
     * The default-price templates take the base symbol, the aggregation period name and the
     * formatted bar time, in that order; the "Ext" variants are used only when createDescription
     * decides the bar belongs to an extended session.
     */
    private static final String DEFAULT_REMOVE_CORRECTION_TEMPLATE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.DefaultRemoveCorrectionTemplate", "Remove correction for %1$s %2$s : %3$s");
    private static final String DEFAULT_REMOVE_CORRECTION_EXT_TEMPLATE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.DefaultRemoveCorrectionExtTemplate", "Remove correction for %1$s %2$s : %3$s (extended session)");
    private static final String DEFAULT_CORRECTION_TEMPLATE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.DefaultCorrectionTemplate", "Correction for %1$s %2$s : %3$s");
    private static final String DEFAULT_CORRECTION_EXT_TEMPLATE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.DefaultCorrectionExtTemplate", "Correction for %1$s %2$s : %3$s (extended session)");
    /**
     * The non-default-price templates put the period name in parentheses as the second argument
     * and add the upper-cased CandlePrice name as the fourth, e.g. "Correction for X (1 D) <time>
     * : BID".
     */
    private static final String REMOVE_CORRECTION_TEMPLATE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.RemoveCorrectionTemplate", "Remove correction for %1$s (%2$s) %3$s : %4$s");
    private static final String REMOVE_CORRECTION_TEMPLATE_EXT = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.RemoveCorrectionTemplateExt", "Remove correction for %1$s (%2$s) %3$s : %4$s (extended session)");
    private static final String CORRECTION_TEMPLATE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.CorrectionTemplate", "Correction for %1$s (%2$s) %3$s : %4$s");
    private static final String CORRECTION_EXT_TEMPLATE = LocalizerHook.getString_u("toschart.correction.ui.ManualCorrectorDialog.CorrectionExtTemplate", "Correction for %1$s (%2$s) %3$s : %4$s (extended session)");
    // @formatter:on

    private static final String[] LABELS = {OPEN_SHORT_LABEL, HIGH_SHORT_LABEL, LOW_SHORT_LABEL, CLOSE_SHORT_LABEL, VOLUME_SHORT_LABEL};
    /**
     * Parallel to LABELS and to the order Correction.toArray receives values in (open, high, low,
     * close, volume), so index 4 is volume everywhere in this class.
     */
    private static final String[] FIELD_NAMES = {OPEN_LABEL, HIGH_LABEL, LOW_LABEL, CLOSE_LABEL, VOLUME_LABEL};

    public static final String EMPTY_TEXT = "";
    private static final String WHITESPACE = " ";

    /**
     * Used as the loop bound over LABELS and the text field arrays, so it must not exceed the five
     * entries those label arrays hold.
     */
    public static final int FIELDS_COUNT = FundamentalType.PRICE_BASE.length;

    /**
     * Read-only fields showing the bar's old values, indexed in the same
     * open/high/low/close/volume order as FIELD_NAMES.
     */
    private final JTextField[] originPrices = new JTextField[FIELDS_COUNT];
    /**
     * Editable fields; an empty field means "keep the original value" both in validation and when
     * the correction is built.
     */
    private final JTextField[] correctedPrices = new JTextField[FIELDS_COUNT];

    private final CandleSymbol symbol;
    private final ChartAggregationPeriod period;

    /**
     * Not final because initDialog replaces it with a factory-styled primary button before any
     * listener is attached.
     */
    private JButton applyButton = new JButton(StringConstants.APPLY_BUTTON);
    private final JButton clearButton = new JButton(CLEAR_BUTTON);
    private final JButton closeButton = new JButton(CLOSE_BUTTON);
    private final JButton removeBarButton = new JButton(REMOVE_THIS_BAR_BUTTON);
    private final JButton removeCorrectionButton = new JButton(REMOVE_CORRECTION_BUTTON);

    private final JLabel statusLabel = new JLabel(WHITESPACE);
    private final JLabel hintLabel = new JLabel(HINT_LABEL);

    private JLabel description;
    private JList<Correction> correctionsList;
    /**
     * A single buffer shared by all corrected fields: it holds the text a field had when it gained
     * focus, so an invalid entry can be reverted on Enter or focus loss.
     */
    private final StringBuilder oldValue = new StringBuilder();

    private final ToschartThinkScriptLafOwner lafOwner;

    private final RegularSubscriptionKey key;
    /**
     * Bar index passed to MutableCorrectionsModel.addCorrection alongside each new correction.
     */
    private final int index;

    private final MutableCorrectionsModel correctionsModel;
    private final ChartFormatter chartFormatter;

    /**
     * The correction being displayed; it starts as a correction built from the chart bar and is
     * replaced whenever a list entry is loaded.
     */
    private Correction currentCorrection;
    /**
     * Kept so the next updateStatus call can hide a still-visible error balloon before validating
     * again.
     */
    private BalloonPopup errorBalloon;

    public ManualCorrectorDialog(Window frame, ToschartThinkScriptLafOwner lafOwner, RegularSubscriptionKey key, ChartItem chartItem,
        int index, MutableCorrectionsModel correctionsModel, ChartFormatter chartFormatter)
    {
        super(frame, TITLE, ModalityType.APPLICATION_MODAL);
        this.lafOwner = lafOwner;
        this.key = key;
        this.index = index;
        this.correctionsModel = correctionsModel;
        this.chartFormatter = chartFormatter;
        // The symbol and period come from the subscription key; the chart item supplies only the
        // bar time and values.
        this.symbol = key.getSymbol().getFullSymbol();
        this.period = key.getPeriod();
        // Must run before initDialog, because the description and the original fields are filled
        // from currentCorrection.
        this.currentCorrection = createCorrectionFromItem(symbol, period.getPeriod(), chartItem);
        initDialog();
    }

    public void initDialog() {
        ComponentFactory componentFactory = lafOwner.getComponentFactory();
        DialogComponentFactory dialogComponentFactory = lafOwner.getDialogComponentFactory();
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        ChartBorderFactory borderFactory = lafOwner.getBorderFactory();
        // Field width scales with font size so the value fields keep a similar width in characters
        // at any font setting.
        int initialFieldsWidth = fontSizeConverter.convertFontSizeToPixels(6.0f);
        // Replaces the button created in the field initializer; the action listener is attached
        // only later, so it lands on this new instance.
        applyButton = componentFactory.createPrimaryActionButton(StringConstants.APPLY_BUTTON);
        Container container = getContentPane();

        statusLabel.setHorizontalAlignment(JLabel.LEFT);
        correctionsList = new JList<>(new DefaultListModel<>());
        correctionsList.setCellRenderer(new CorrectionListCellRenderer(chartFormatter, lafOwner));
        correctionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selecting an entry loads it into the fields; the remove button is enabled only while
        // something is selected.
        correctionsList.getSelectionModel().addListSelectionListener(e -> {
            boolean itemSelected = correctionsList.getSelectedIndex() > -1;
            if (itemSelected)
                selectAndLoadCorrection(correctionsList.getSelectedIndex());
            removeCorrectionButton.setEnabled(itemSelected);
        });
        initRemoveCorrectionsButton();

        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.setBorder(borderFactory.createTitledBorder(LIST_OF_CORRECTIONS_TITLE));
        // The scroll pane takes over the list's border and the list's own border is cleared, so
        // only one border is drawn around the list.
        JScrollPane scroll_pane = new JScrollPane(correctionsList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll_pane.setBorder(correctionsList.getBorder());
        correctionsList.setBorder(null);
        // Width comes from the font size; height is the list's preferred height at this point,
        // before any corrections are added.
        scroll_pane.setPreferredSize(new Dimension(fontSizeConverter.convertFontSizeToPixels(12.0f), (int)correctionsList.getPreferredSize().getHeight()));
        leftPanel.add(scroll_pane, BorderLayout.CENTER);
        leftPanel.add(removeCorrectionButton, BorderLayout.SOUTH);

        clearButton.addActionListener(this);
        applyButton.addActionListener(this);
        closeButton.addActionListener(this);
        removeBarButton.addActionListener(this);

        // Built from currentCorrection, which still describes the chart bar at this point unless a
        // list entry is loaded later.
        description = new JLabel(createDescription());

        JPanel oldPanel = new JPanel(new FlowLayout());
        oldPanel.setBorder(borderFactory.createTitledBorder(ORIGINAL_VALUES_TITLE));

        for (int i = 0; i < FIELDS_COUNT; i++) {
            JLabel label = new JLabel(LABELS[i]);
            oldPanel.add(label);
            initOriginField(initialFieldsWidth, i);
            oldPanel.add(originPrices[i]);
        }

        JPanel newFieldsPanel = new JPanel();
        JPanel correctedPanel = new JPanel(new BorderLayout());
        correctedPanel.setBorder(borderFactory.createTitledBorder(CORRECTED_VALUES_TITLE));
        correctedPanel.add(statusLabel, BorderLayout.NORTH);
        correctedPanel.add(hintLabel, BorderLayout.CENTER);
        correctedPanel.add(newFieldsPanel, BorderLayout.SOUTH);

        for (int i = 0; i < FIELDS_COUNT; i++) {
            JLabel label = new JLabel(LABELS[i]);
            newFieldsPanel.add(label);
            initCorrectedField(i);
            newFieldsPanel.add(correctedPrices[i]);
        }
        // Runs after both field loops because selecting a matching entry calls load, which writes
        // into originPrices and correctedPrices.
        initCorrectionsList();

        // Recomputes the button and status state from whatever text the corrected fields hold at
        // this point.
        updateStatus(false);

        JPanel oneButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        oneButtonPanel.add(removeBarButton);

        JPanel centerPanel = dialogComponentFactory.createDialogContentPanel();
        centerPanel.add(oldPanel, BorderLayout.NORTH);
        centerPanel.add(oneButtonPanel, BorderLayout.CENTER);
        centerPanel.add(correctedPanel, BorderLayout.SOUTH);

        JComponent header = dialogComponentFactory.createSectionHeaderBuilder()
            .withLeftContent(description)
            .withTitle("")
            .build();

        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(header, BorderLayout.NORTH);
        rightPanel.add(centerPanel, BorderLayout.CENTER);

        JPanel buttonsPanel = dialogComponentFactory.createDialogFooterBuilder()
            .withPrimaryButton(applyButton)
            .withRightButtons(closeButton)
            .withResetButton(clearButton)
            .build();

        container.setLayout(new BorderLayout());
        container.add(leftPanel, BorderLayout.WEST);
        container.add(rightPanel, BorderLayout.CENTER);
        container.add(buttonsPanel, BorderLayout.SOUTH);

        // Sizes the dialog first so getSize below returns its real size for centering.
        pack();

        // center by screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        // Example: a 1920x1080 screen and an 800x400 dialog give a location of (560, 340).
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        setResizable(false);
    }

    /**
     * Fills one read-only field from the old values of currentCorrection, formatted by the chart
     * formatter.
     */
    private void initOriginField(int initialFieldsWidth, int i) {
        originPrices[i] = new JTextField();
        originPrices[i].setEditable(false);
        originPrices[i].setPreferredSize(new Dimension(initialFieldsWidth, (int)originPrices[i].getPreferredSize().getHeight()));
        originPrices[i].setText(formatValue(currentCorrection.getOldValues()[i]));
    }

    private void initCorrectedField(int i) {
        correctedPrices[i] = new JTextField();
        // Copies the original field's size so each corrected field lines up under its original;
        // the original loop has already run for every index.
        correctedPrices[i].setPreferredSize(originPrices[i].getPreferredSize());
        correctedPrices[i].getDocument().addDocumentListener(this);
        // Negative input is accepted only for indicator symbols, and even then never for volume at
        // index 4.
        boolean allowNegative = SymbolUtil.isIndicatorSymbol(symbol.toString()) && i != 4;
        // On Enter, text that is unparseable or a disallowed negative is replaced with the text
        // the field had when it gained focus; blank text is left alone.
        correctedPrices[i].addActionListener(e -> {
            JTextField textField = (JTextField)e.getSource();
            double value = parseValue(textField.getText());
            if ((Double.isNaN(value) || value < 0 && !allowNegative) && !textField.getText().trim().isEmpty())
                textField.setText(oldValue.toString());
        });
        correctedPrices[i].addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Records the field's text on focus gain; one buffer suffices because only one
                // field can hold focus at a time.
                oldValue.setLength(0);
                oldValue.append(((JTextComponent)e.getSource()).getText());
            }

            @Override
            public void focusLost(FocusEvent e) {
                JTextField textField = (JTextField)e.getSource();
                double value = parseValue(textField.getText());
                if ((Double.isNaN(value) || value < 0 && !allowNegative) && !textField.getText().trim().isEmpty())
                    textField.setText(oldValue.toString());
            }
        });
    }

    private void initRemoveCorrectionsButton() {
        // Removes the selected entry from both the list and the corrections model, then moves the
        // selection to the entry now at that position or to the last one.
        removeCorrectionButton.addActionListener(e -> {
            int i = correctionsList.getSelectedIndex();
            if (i >= 0) {
                DefaultListModel<Correction> model = (DefaultListModel<Correction>)correctionsList.getModel();
                Correction correction = model.getElementAt(i);
                model.removeElementAt(i);
                correctionsModel.removeCorrection(correction);

                if (!model.isEmpty())
                    selectAndLoadCorrection(Math.min(i, model.size() - 1));
                else {
                    // With no corrections left there is nothing to show, so the header and all
                    // fields are cleared and the fields and action buttons are disabled.
                    correctionsList.clearSelection();
                    description.setText("  ");
                    for (int i1 = 0; i1 < correctedPrices.length; i1++) {
                        correctedPrices[i1].setText(EMPTY_TEXT);
                        originPrices[i1].setText(EMPTY_TEXT);
                        correctedPrices[i1].setEnabled(false);
                        originPrices[i1].setEditable(false);
                    }
                    applyButton.setEnabled(false);
                    removeBarButton.setEnabled(false);
                    statusLabel.setText(EMPTY_TEXT);
                }
            }
        });
        // Starts disabled; the list selection listener enables it once an entry is selected.
        removeCorrectionButton.setEnabled(false);
    }

    /**
     * Selects the entry, scrolling it into view, and loads it into the fields and header.
     */
    private void selectAndLoadCorrection(int i) {
        Correction correction = correctionsList.getModel().getElementAt(i);
        correctionsList.setSelectedValue(correction, true);
        load(correction);
    }

    /**
     * Picks one of eight templates. An extended-session suffix is used only for daily periods on
     * symbols for which isSupportThoDailyBars holds and whose session is not REGULAR. A default
     * candle price selects the templates without a price type, and a removal correction selects
     * the "Remove" wording.
     */
    private String createDescription() {
        String symbolName = symbol.getBaseSymbol();
        boolean dailyPeriod = CandlePeriodUtil.isDaily(key.getCandlePeriod());
        boolean supportDailyTho = ChartSymbolUtil.isSupportThoDailyBars(symbolName) && dailyPeriod;
        boolean extendedSession = symbol.getSession() != CandleSession.REGULAR && supportDailyTho;
        boolean defaultPrice = symbol.getPrice() == CandlePrice.DEFAULT;

        boolean removeCorrection = currentCorrection.isRemoveCorrection();

        return defaultPrice
            ? createDefaultPriceCorrectionDescription(removeCorrection, extendedSession)
            : createNonDefaultPriceCorrectionDescription(removeCorrection, extendedSession);
    }

    private String createDefaultPriceCorrectionDescription(boolean removeCorrection, boolean extendedSession) {
        // Formats the time of currentCorrection, so after load() the header describes the loaded
        // correction rather than the bar the dialog was opened on.
        String dateTime = chartFormatter.formatTime(currentCorrection.getTime());
        String template;
        if (removeCorrection)
            template = extendedSession ? DEFAULT_REMOVE_CORRECTION_EXT_TEMPLATE : DEFAULT_REMOVE_CORRECTION_TEMPLATE ;
        else
            template = extendedSession ? DEFAULT_CORRECTION_EXT_TEMPLATE : DEFAULT_CORRECTION_TEMPLATE;

        return String.format(template, symbol.getBaseSymbol(), getAggregationPeriodName(), dateTime);
    }

    private String createNonDefaultPriceCorrectionDescription(boolean removeCorrection, boolean extendedSession) {
        String dateTime = chartFormatter.formatTime(currentCorrection.getTime());
        String template;
        if (removeCorrection)
            template = extendedSession ? REMOVE_CORRECTION_TEMPLATE_EXT : REMOVE_CORRECTION_TEMPLATE ;
        else
            template = extendedSession ? CORRECTION_EXT_TEMPLATE : CORRECTION_TEMPLATE;
        // The price type is shown upper-cased as the fourth template argument.
        String priceType = symbol.getPrice().toString().toUpperCase();
        return String.format(template, symbol.getBaseSymbol(), getAggregationPeriodName(), dateTime, priceType);
    }

    private void initCorrectionsList() {
        // Rebuilds the list from scratch so it mirrors the corrections model after any add or
        // remove.
        DefaultListModel<Correction> listModel = (DefaultListModel<Correction>)correctionsList.getModel();
        listModel.removeAllElements();
        String correctableSymbol = getCorrectableSymbol();
        // Copies the model's collection into a new list so the sort below does not reorder it.
        List<Correction> corrections = new ArrayList<>(correctionsModel.getCorrections(correctableSymbol, key.getPeriod().getPeriod()));

        if (corrections.isEmpty())
            return;

        // Sorted by the natural ordering of Correction.
        Collections.sort(corrections);
        int j = -1;
        for (int i = 0; i < corrections.size(); i++) {
            listModel.add(i, corrections.get(i));
            Correction cor = corrections.get(i);
            // An entry matches when its symbol equals the correctable symbol and both time and
            // sequence equal those of currentCorrection; the last match found is selected and
            // loaded.
            if (correctableSymbol.equals(cor.getSymbol()) && currentCorrection.getTime() == cor.getTime() &&
                currentCorrection.getSequence() == cor.getSequence())
                j = i;
        }
        if (j > -1)
            selectAndLoadCorrection(j);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatch compares action commands, so each of the four buttons must carry a distinct
        // command.
        if (e.getActionCommand().equals(closeButton.getActionCommand()))
            dispose();
        else if (e.getActionCommand().equals(clearButton.getActionCommand()))
            clearCorrectedValuesFields();
        else if (e.getActionCommand().equals(applyButton.getActionCommand())) {
            // Empty fields fall back to the original values; an unparseable field shows a message
            // dialog and yields null.
            Correction newCorrectionFromFieldValues = createNewCorrectionFromFieldValues();
            assert newCorrectionFromFieldValues != null;

            // After adding, the list is rebuilt and the new correction is reselected by time and
            // sequence; apply is then disabled so the same values are not applied twice without an
            // edit.
            correctionsModel.addCorrection(newCorrectionFromFieldValues, index);
            initCorrectionsList();
            applyButton.setEnabled(false);
        } else if (e.getActionCommand().equals(removeBarButton.getActionCommand())) {
            // The removal correction keeps the bar's time, sequence, old values and extra fields,
            // so the list can still show and match it.
            Correction removeCorrection = createRemoveCorrection(symbol, period.getPeriod(), currentCorrection);
            correctionsModel.addCorrection(removeCorrection, index);
            initCorrectionsList();
        }
    }

    /**
     * Copies identity and secondary values from the given correction into a removal correction for
     * the given symbol and period.
     */
    private static Correction createRemoveCorrection(CandleSymbol symbol, CandlePeriod period, Correction currentCorrection) {
        return Correction.createRemoveCorrection(symbol, period, currentCorrection.getTime(),
            currentCorrection.getSequence(), currentCorrection.getOldValues(), currentCorrection.getImpVol(),
            currentCorrection.getOpenInt(), currentCorrection.getVWAP(), currentCorrection.getCount());
    }

    /**
     * Each setText fires a document event that already triggers validation; the final updateStatus
     * call leaves apply and clear disabled with the "enter values" prompt.
     */
    private void clearCorrectedValuesFields() {
        for (int i = 0; i < FIELDS_COUNT; i++) {
            correctedPrices[i].setText(EMPTY_TEXT);
            correctedPrices[i].setPreferredSize(originPrices[i].getPreferredSize());
        }

        updateStatus(false);
    }

    /**
     * Builds a regular correction whose new values are the parsed field texts, with the old value
     * used for each empty field. Example: old close 11.5 and an empty close field give a new close
     * of 11.5. Sign and range checks are not repeated here; apply is enabled only after
     * updateStatus accepted the same texts.
     */
    private Correction createNewCorrectionFromFieldValues() {
        double[] newValues = new double[correctedPrices.length];
        double parsed_value;
        for (int j = 0; j < FIELDS_COUNT; j++) {
            String val = correctedPrices[j].getText().trim();
            parsed_value = currentCorrection.getOldValues()[j];
            if (!val.isEmpty()) {
                parsed_value = parseValue(val);
                if (Double.isNaN(parsed_value)) {
                    JOptionPane.showMessageDialog(this, INCORRECT_VALUE_ENTERED);
                    return null;
                }
            }
            newValues[j] = parsed_value;
        }

        return  Correction.createRegularCorrection(symbol, period.getPeriod(), currentCorrection.getTime(),
            currentCorrection.getSequence(), currentCorrection.getOldValues(), newValues, currentCorrection.getImpVol(),
            currentCorrection.getOpenInt(), currentCorrection.getVWAP(), currentCorrection.getCount());
    }

    /**
     * Resolves the symbol that corrections are stored under, based on the record chosen for the
     * symbol's period; both list lookup and entry matching use it.
     */
    private String getCorrectableSymbol() {
        return ChartSymbolUtil.getRequiredSymbol(symbol,
            CandleRecordUtil.getRecordByPeriod(symbol.getPeriod()));
    }

    /**
     * Expects values ordered open, high, low, close and requires low <= open <= high and low <=
     * close <= high; volume at index 4 is not checked. Example: O=10, H=12, L=9, C=11 passes,
     * while C=13 fails because it exceeds the high.
     */
    private static boolean checkRestrictions(double... values) {
        return values[2] <= values[0] && values[0] <= values[1] &&
            values[2] <= values[3] && values[3] <= values[1];
    }

    /**
     * Every edit in any corrected field re-runs full validation.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        updateStatus(false);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateStatus(false);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateStatus(false);
    }

    /**
     * Resets the error balloon, buttons and status first, then stops at once for removal
     * corrections, which have no editable values. If all fields are blank it only shows the
     * prompt. Otherwise it merges the entered values over a copy of the old values, stops at the
     * first field that fails, and enables apply only when the merged bar passes checkRestrictions.
     */
    private void updateStatus(boolean removeCorrection) {
        if (errorBalloon != null) {
            errorBalloon.hide();
            errorBalloon = null;
        }
        applyButton.setEnabled(false);
        clearButton.setEnabled(false);
        statusLabel.setText(WHITESPACE);

        if (removeCorrection)
            return;

        if (Arrays.stream(correctedPrices).allMatch(field -> field.getText().trim().isEmpty())) {
            statusLabel.setText(LABEL_TEXT_IF_NEW_VALUES_NOT_ENTERED);
            return;
        }

        clearButton.setEnabled(true);

        // Works on a copy so the old values held by currentCorrection are not overwritten by what
        // the user typed.
        double[] values = Arrays.copyOf(currentCorrection.getOldValues(), currentCorrection.getOldValues().length);

        for (int i = 0; i < correctedPrices.length; i++) {
            JTextField currentField = correctedPrices[i];
            if (!currentField.getText().trim().isEmpty()) {
                values[i] = parseValue(currentField.getText().trim());

                if (Double.isNaN(values[i])) {
                    showErrorPopup(currentField, String.format(ILLEGAL_VALUE_ENTERED, FIELD_NAMES[i]));
                    return;
                }
                // Non-indicator symbols reject any negative value; indicator symbols reject a
                // negative value only for volume at index 4.
                if (values[i] < 0) {
                    if (!SymbolUtil.isIndicatorSymbol(symbol.toString())) {
                        showErrorPopup(currentField, NEGATIVE_VALUES_ARE_NOT_ALLOWED);
                        return;
                    }
                    if (i == 4) {
                        showErrorPopup(currentField, NEGATIVE_VOLUME_IS_NOT_ALLOWED);
                        return;
                    }
                }
            }
        }

        // Example: old O=10, H=12, L=9, C=11 with only high changed to 10.5 gives a close of 11
        // above the high, so the status text appears and apply stays disabled.
        if (!checkRestrictions(values))
            statusLabel.setText(INCORRECT_ENTERED_VALUES_LABEL);
        else
            applyButton.setEnabled(true);
    }

    /**
     * Shows a passive error balloon anchored to the offending field and stores it so the next
     * validation pass hides it.
     */
    private void showErrorPopup(JTextField owner, String msg) {
        BalloonPopupBuilder builder = this.lafOwner.getComponentFactory().createBalloonPopupBuilder();

        errorBalloon = builder.withOwner(owner)
            .withMessage(msg)
            .withType(BalloonPopupBuilder.BalloonType.ERROR)
            .passive().build();
        errorBalloon.show(3);
    }

    /**
     * Makes the given correction current and refreshes the header, the original fields and the
     * corrected fields. NaN new values are shown as blank, meaning "keep the original". Removal
     * corrections disable editing, skip validation and disable the remove-bar button.
     */
    private void load(Correction correction) {
        currentCorrection = correction;
        description.setText(createDescription());
        for(int i = 0; i < correctedPrices.length; i++) {
            originPrices[i].setText(formatValue(currentCorrection.getOldValues()[i]));
            if (!correction.isRemoveCorrection()) {
                correctedPrices[i].setText(Double.isNaN(correction.getNewValues()[i]) ? EMPTY_TEXT : formatValue(correction.getNewValues()[i]));
                correctedPrices[i].setEnabled(true);
            } else {
                correctedPrices[i].setText(EMPTY_TEXT);
                correctedPrices[i].setEnabled(false);
            }
            // Resets the size so a field keeps matching its original after new text is set.
            correctedPrices[i].setPreferredSize(originPrices[i].getPreferredSize());
        }
        updateStatus(correction.isRemoveCorrection());
        removeBarButton.setEnabled(!correction.isRemoveCorrection());
    }

    /**
     * Shows each list entry as its formatted bar time, with a right-side icon that tells removal
     * corrections from regular ones.
     */
    private static class CorrectionListCellRenderer extends ListCellWithIconsRenderer {

        private final TimeFormatter timeFormatter;
        private final ToschartThinkScriptLafOwner lafOwner;

        CorrectionListCellRenderer(TimeFormatter timeFormatter, ToschartThinkScriptLafOwner lafOwner) {
            super(null, 0);
            this.timeFormatter = timeFormatter;
            this.lafOwner = lafOwner;
        }

        @Override
        public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object object, int index, boolean isSelected, boolean cellHasFocus) {
            Component result = super.getListCellRendererComponent(list, object, index, isSelected, cellHasFocus);
            if (object instanceof Correction) {
                Correction cor = (Correction) object;
                String dateTimeString = timeFormatter.formatTime(cor.getTime());
                // Overwrites the text set by the base renderer with the correction's formatted
                // time, using the label held by the base class.
                label.setText(dateTimeString);
            }
            return result;
        }

        /**
         * Uses the delete icon for removal corrections and the edit icon for regular ones; values
         * that are not corrections get a bullet icon.
         */
        protected Icon getRightIcon(Object value) {
            if (value instanceof Correction) {
                if (((Correction) value).isRemoveCorrection())
                    return lafOwner.getBaseIconsLookAndFeel().getDeleteIcon();
                else
                    return lafOwner.getBaseIconsLookAndFeel().getEditIcon();
            } else
                return lafOwner.getBaseIconsLookAndFeel().getBulletIcon();
        }
    }

    /**
     * Callers treat a NaN result as unparseable input.
     */
    private double parseValue(String value) {
        return this.chartFormatter.parseValue(value);
    }

    private String formatValue(double v) {
        return chartFormatter.formatValue(v).getFullValue();
    }

    /**
     * Joins the range's short name and the period's localized short name with one space.
     */
    private String getAggregationPeriodName() {
        return String.join(WHITESPACE, key.getRange().getShortName(), period.getLocalizedShortName());
    }

    /**
     * Captures the bar as a regular correction with sequence 0, no new values and a count of 0.
     * The values are read through the model-side SymbolUtil keys, which are fully qualified
     * because another SymbolUtil is imported.
     */
    private static Correction createCorrectionFromItem(CandleSymbol symbol, CandlePeriod candlePeriod, ChartItem chartItem) {
        long time = chartItem.getTime();
        double sequence = 0d;

        double high = chartItem.getValue(com.fenvetro.toschart.regular.model.SymbolUtil.HIGH);
        double low = chartItem.getValue(com.fenvetro.toschart.regular.model.SymbolUtil.LOW);
        double open = chartItem.getValue(com.fenvetro.toschart.regular.model.SymbolUtil.OPEN);
        double close = chartItem.getValue(com.fenvetro.toschart.regular.model.SymbolUtil.CLOSE);
        double volume = chartItem.getValue(com.fenvetro.toschart.regular.model.SymbolUtil.VOLUME);
        double openInt = chartItem.getValue(com.fenvetro.toschart.regular.model.SymbolUtil.OPEN_INTEREST);
        double impVol = chartItem.getValue(com.fenvetro.toschart.regular.model.SymbolUtil.IMP_VOLATILITY);
        double vwap = chartItem.getValue(com.fenvetro.toschart.regular.model.SymbolUtil.VWAP);

        // The order here (open, high, low, close, volume) fixes the field indexes used throughout
        // the dialog and by checkRestrictions.
        double[] oldValues = Correction.toArray(open, high, low, close, volume);
        return Correction.createRegularCorrection(symbol, candlePeriod, time, sequence, oldValues, null, impVol, openInt, vwap, 0d);
    }

}
