/*
 * Lets the user edit how a fibonacci pattern is displayed, with a titled table of level curves at
 * the top and a row of trend line colour, style and width controls below it. The colour chooser,
 * both combo boxes and the curve table model each forward any change to the given
 * PatternChangeListener. loadDisplayParameters pushes a FibonacciDisplayParameters into these
 * widgets, and extractDisplayParameters builds a new one from their current state. Trend line
 * style and width are kept as 1-based numbers and mapped to 0-based combo box indexes in both
 * directions.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.widgets.icons.CurveStyleIcon;
import com.fenvetro.toschart.config.formatdrawing.CurveTable;
import com.fenvetro.toschart.config.formatdrawing.DefaultCurveTableModel;
import com.fenvetro.toschart.config.formatdrawing.FormatDrawingDialog;
import com.fenvetro.toschart.drawings.FibonacciCurve;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.FibonacciDisplayParameters;
import com.fenvetro.toschart.regular.laf.PaletteLafBuilder;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel will show display parameters of a fibonacci pattern.
 */
public class DisplayFibonacciPatternPanel extends JPanel implements PatternDisplayParametersStorable<FibonacciDisplayParameters> {

    /**
     * Localized labels are looked up once, when the class loads, with the English text as the
     * fallback.
     */
    private static final String LEVELS_PANEL_TITLE =
            LocalizerHook.getString_u("toschart.patterns.dialog.DisplayFibonacciPatternPanel.LevelsPanelTitle", "Levels");
    private static final String STYLE_LABEL =
            LocalizerHook.getString_u("toschart.patterns.dialog.DisplayFibonacciPatternPanel.StyleLabel", "Style:");
    private static final String WIDTH_LABEL =
            LocalizerHook.getString_u("toschart.patterns.dialog.DisplayFibonacciPatternPanel.WidthLabel", "Width:");
    private static final String PATTERN_LINE_TITLE =
            LocalizerHook.getString_u("toschart.patterns.dialog.DisplayFibonacciPatternPanel.PatternLineTitle", "Pattern line");

    /* Gap used in the empty borders around the panels. */
    public static final float GAP = 1f;

    /**
     * All four widgets are created in the constructor before the panels are laid out, because
     * createTopPanel and createCenterPanel place these fields.
     */
    private final ColorChooser trendLineColor;
    private final JComboBox<CurveStyleIcon> curveStyle;
    private final JComboBox<Integer> curveWidth;
    private final DefaultCurveTableModel<FibonacciCurve> defaultCurveTableModel;

    public DisplayFibonacciPatternPanel(FibonacciDisplayParameters displayParameters,
                                        PatternsLafOwner lafOwner,
                                        PatternChangeListener listener) {

        super(new BorderLayout());

        // The widgets must exist before createTopPanel and createCenterPanel run, and loading
        // comes last. Their listeners are attached before loadDisplayParameters runs, so the
        // selection changes made during loading may already reach the listener.
        this.trendLineColor = createColorButton(listener, lafOwner);
        this.curveStyle = createCurveStyleChooser(listener);
        this.curveWidth = createCurveWidthChooser(listener);
        this.defaultCurveTableModel = createFibonacciCurveTableModel(listener);

        JPanel topPanel = createTopPanel(lafOwner);
        JPanel centerPanel = createCenterPanel(lafOwner);

        add(topPanel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);

        loadDisplayParameters(displayParameters);
    }

    @Override
    public void loadDisplayParameters(FibonacciDisplayParameters displayParameters) {
        // A null colour from the conversion leaves the chooser's current colour in place. On the
        // first load this is the chooser's own starting colour.
        ChartColor color = ThinkscriptUiIntegrationUtil.convertToChartColor(displayParameters.getTrendlineColor());
        trendLineColor.setColor(color == null ? trendLineColor.getColor() : color);

        // The stored values are 1-based, so a style of 1 selects index 0 and a width of 3 selects
        // index 2. Each value must lie between 1 and the number of items in its combo box, because
        // setSelectedIndex rejects any other index except -1.
        curveStyle.setSelectedIndex(displayParameters.getTrendlineStyle() - 1);
        curveWidth.setSelectedIndex(displayParameters.getTrendlineWidth() - 1);

        FibonacciCurve[] curves = displayParameters.getFibonacciCurves();
        // The curve array goes to the table model, and the curve table in the top panel renders it
        // from there.
        defaultCurveTableModel.setData(FormatDrawingDialog.copyFibCurves, curves);
    }

    private JPanel createTopPanel(PatternsLafOwner lafOwner) {

        final ChartBorderFactory borderFactory = lafOwner.getBorderFactory();

        final JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        // The outer empty border adds GAP on the left, bottom and right but nothing on top. The
        // titled border sits inside it.
        topPanel.setBorder(borderFactory.createCompoundBorder(
                borderFactory.createEmptyBorder(0, GAP, GAP, GAP),
                borderFactory.createTitledBorder(LEVELS_PANEL_TITLE)));

        final CurveTable curveTable = new CurveTable(
                lafOwner.getPaletteLookAndFeel(),
                lafOwner.getFontSizeConverter(),
                defaultCurveTableModel,
                PaletteLafBuilder.SIMPLE_PALETTE);

        // The table is not wrapped in a scroll pane, so its header has to be added by hand,
        // stacked above the table by the vertical BoxLayout.
        topPanel.add(curveTable.getTableHeader());
        topPanel.add(curveTable);
        return topPanel;
    }

    private JPanel createCenterPanel(PatternsLafOwner lafOwner) {
        final ChartBorderFactory borderFactory = lafOwner.getBorderFactory();

        // This panel fills the CENTER region under the levels panel and uses the same border
        // scheme.
        final JPanel bottomPanel = new JPanel(new GridBagLayout());
        bottomPanel.setBorder(borderFactory.createCompoundBorder(
                borderFactory.createEmptyBorder(0, GAP, GAP, GAP),
                borderFactory.createTitledBorder(PATTERN_LINE_TITLE)));

        // panel with colors:
        final JPanel colorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // panel with styles:
        final JPanel stylePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // panel with width:
        final JPanel widthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // create labels:
        final JLabel colorLabel = new JLabel(StringConstants.COLOR_LABEL);
        final JLabel styleLabel = new JLabel(STYLE_LABEL);
        final JLabel widthLabel = new JLabel(WIDTH_LABEL);

        // add everything to bottomPanel:
        final GridBagConstraints gbc = new GridBagConstraints();
        // A single constraints object is reused for all three panels. Its default relative gridx
        // places them left to right in one row, and a weightx of 1 for each shares the extra width
        // evenly.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        bottomPanel.add(colorPanel, gbc);
        bottomPanel.add(stylePanel, gbc);
        bottomPanel.add(widthPanel, gbc);

        // Each small FlowLayout panel pairs a label with its control, and the panels stay
        // left-aligned within their grid cells.
        colorPanel.add(colorLabel);
        colorPanel.add(trendLineColor.getButton());
        stylePanel.add(styleLabel);
        stylePanel.add(curveStyle);
        widthPanel.add(widthLabel);
        widthPanel.add(curveWidth);

        return bottomPanel;
    }

    private static ColorChooser createColorButton(PatternChangeListener changeListener,
                                                  PatternsLafOwner lafOwner) {
        // The selected colour passed to the callback is ignored, and the listener is only told
        // that something changed. The colour itself is read back later through getColor.
        return new ColorChooserBuilder(lafOwner.getPaletteLookAndFeel())
                .withListener(selectedColor -> changeListener.onChange())
                .build();
    }

    private static JComboBox<CurveStyleIcon> createCurveStyleChooser(PatternChangeListener changeListener) {

        JComboBox<CurveStyleIcon> styleChooser = FormatDrawingDialog.createStyleCombo();
        // Every action event from the combo box signals a change, including those caused by
        // setSelectedIndex during loading.
        styleChooser.addActionListener(e -> changeListener.onChange());
        return styleChooser;
    }

    private static JComboBox<Integer> createCurveWidthChooser(PatternChangeListener changeListener) {

        JComboBox<Integer> widthChooser = FormatDrawingDialog.createWidthCombo();
        widthChooser.addActionListener(e -> changeListener.onChange());
        return widthChooser;
    }

    private static DefaultCurveTableModel<FibonacciCurve> createFibonacciCurveTableModel(PatternChangeListener changeListener) {

        DefaultCurveTableModel<FibonacciCurve> model = DefaultCurveTableModel.getFibonacciCurveTableModel(false, true);
        // Every table model event signals a change, so both cell edits and data reloads notify the
        // listener.
        model.addTableModelListener(e -> changeListener.onChange());
        return model;
    }

    @Override
    public FibonacciDisplayParameters extractDisplayParameters() {

        // This mirrors loadDisplayParameters: index 2 in the style combo becomes style 3, and the
        // chooser colour is converted back to a CustomColor.
        CustomColor trendlineColor = ThinkscriptUiIntegrationUtil.convertToCustomColor(this.trendLineColor.getColor());
        int style = curveStyle.getSelectedIndex() + 1;
        int width = curveWidth.getSelectedIndex() + 1;

        // The array returned by the model goes straight into the new parameters object.
        FibonacciCurve[] curveData = defaultCurveTableModel.getData();

        return new FibonacciDisplayParameters(trendlineColor, style, width, curveData);
    }
}
