/*
 * Display tab of the classic pattern dialog. It holds a predicted-range selector, three colour
 * choosers for the trendline, bullish range and bearish range, and a live preview.
 * loadDisplayParameters converts the stored colours into chart colours for the choosers.
 * extractDisplayParameters converts them back and builds a new PatternDisplayParameters. A single
 * colour listener repaints the preview and then notifies the dialog. The combo box notifies the
 * dialog directly. The preview reads the choosers' current colours on every paint, so it needs no
 * copy of its own.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.PatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.PatternDisplayParameters.ShowPredictedRange;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;
import com.fenvetro.toschart.widgets.renderers.RendererOfNamedCell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.toschart.GraphicsUtils.enableAntialiasing;
import static com.fenvetro.toschart.patterns.dialog.BasePatternSettingsDialog.createHintButton;
import static com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil.convertToChartColor;
import static com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil.convertToCustomColor;
import static java.awt.RenderingHints.KEY_STROKE_CONTROL;
import static java.awt.RenderingHints.VALUE_STROKE_PURE;

public class DisplayClassicPatternPanel extends JPanel
                implements PatternDisplayParametersStorable<PatternDisplayParameters>
{
    private static final String COLORS_PANEL_TITLE =
            getString_u("toschart.patterns.dialog.DisplayClassicPatternPanel.ColorsPanelTitle", "Colors");
    private static final String TRENDLINE_COLOR_LABEL =
            getString_u("toschart.patterns.dialog.DisplayClassicPatternPanel.TrendlineColorLabel", "Trendline color:");
    private static final String BULLISH_RANGE_LABEL =
            getString_u("toschart.patterns.dialog.DisplayClassicPatternPanel.BullishRangeLabel", "Bullish range:");
    private static final String BEARISH_RANGE_LABEL =
            getString_u("toschart.patterns.dialog.DisplayClassicPatternPanel.BearishRangeLabel", "Bearish range:");
    private static final String SHOW_PREDICTED_RANGE_LABEL =
            getString_u("toschart.patterns.dialog.DisplayClassicPatternPanel.ShowPredictedRangeLabel", "Show predicted range:");

    private final JComboBox<ShowPredictedRange> showPredictedRangeComboBox =
            new JComboBox<>(ShowPredictedRange.values());

    private final ColorChooser trendLineColor;
    private final ColorChooser bullishRangeColor;
    private final ColorChooser bearishRangeColor;

    private final PatternsLafOwner lafOwner;
    private final PreviewComponent previewComponent;

    /**
     * Border inset, in the units used by ChartBorderFactory, applied to the left, bottom and right
     * of the colours box; its top inset is 0.
     */
    public static final float GAP = 1f;

    public DisplayClassicPatternPanel(PatternDisplayParameters displayParameters,
                                      String tlcUrl,
                                      PatternChangeListener listener,
                                      PatternsLafOwner lafOwner) {
        super(new BorderLayout());

        this.lafOwner = lafOwner;

        // The top panel adds the combo box, so the combo box must already exist, which the field
        // initializer guarantees.
        VerticalFlowPanel topPanel = createTopPanel(tlcUrl, lafOwner);

        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        ChartBorderFactory borderFactory = lafOwner.getBorderFactory();

        VerticalFlowPanel bottomPanel = new VerticalFlowPanel(fontSizeConverter);
        bottomPanel.setBorder(
                borderFactory.createCompoundBorder(
                        borderFactory.createEmptyBorder(0, GAP, GAP, GAP),
                borderFactory.createTitledBorder(COLORS_PANEL_TITLE))
        );

        VerticalFlowPanel colorPanel = new VerticalFlowPanel(fontSizeConverter);
        // One listener instance is shared by all three choosers, so a change to any colour
        // repaints the preview and calls onChange.
        ChartColorUpdateListener colorUpdateListener = new ColorUpdateListener(listener);
        trendLineColor = createColorButton(colorUpdateListener, lafOwner);
        bullishRangeColor = createColorButton(colorUpdateListener, lafOwner);
        bearishRangeColor = createColorButton(colorUpdateListener, lafOwner);
        colorPanel.addRow(TRENDLINE_COLOR_LABEL, trendLineColor.getButton());
        colorPanel.addRow(BULLISH_RANGE_LABEL, bullishRangeColor.getButton());
        colorPanel.addRow(BEARISH_RANGE_LABEL, bearishRangeColor.getButton());

        // The preview sits to the right of the colour rows in the same flow row.
        previewComponent = createPreviewPanel(lafOwner);

        bottomPanel.addRow(colorPanel, previewComponent);

        add(topPanel, BorderLayout.NORTH);
        add(bottomPanel, BorderLayout.CENTER);

        // The combo box listener is attached only after the initial load, so construction does not
        // call onChange. Later loadDisplayParameters calls do notify the dialog, because JComboBox
        // fires an action event on setSelectedItem.
        loadDisplayParameters(displayParameters);

        showPredictedRangeComboBox.addActionListener(e -> listener.onChange());
    }

    /**
     * Each stored CustomColor is converted to a ChartColor because the choosers work with
     * ChartColor values; extractDisplayParameters performs the reverse conversion.
     */
    @Override
    public void loadDisplayParameters(PatternDisplayParameters displayParameters) {
        showPredictedRangeComboBox.setSelectedItem(displayParameters.getShowPredictedRange());
        trendLineColor.setColor(convertToChartColor(displayParameters.getTrendlineColor()));
        bullishRangeColor.setColor(convertToChartColor(displayParameters.getBullishRange()));
        bearishRangeColor.setColor(convertToChartColor(displayParameters.getBearishRange()));
    }

    private VerticalFlowPanel createTopPanel(String tlcUrl, PatternsLafOwner lafOwner) {
        VerticalFlowPanel topPanel = new VerticalFlowPanel(lafOwner.getFontSizeConverter());
        // A horizontal gap of 5 and a vertical gap of 0 keep the help button close to the combo
        // box without adding row height.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        panel.add(showPredictedRangeComboBox);
        panel.add(createHintButton(tlcUrl,
                ClassicParameterWithHint.SHOW_PREDICTED_RANGE.getTitle(), "Classic-Patterns", lafOwner));
        showPredictedRangeComboBox.setRenderer(new RendererOfNamedCell<>());
        topPanel.addRow(new JLabel(SHOW_PREDICTED_RANGE_LABEL), panel);
        return topPanel;
    }

    /**
     * The size scales with the font's line height. For a height of 15 px, 6.66 × 15 = 99.9, which
     * truncates to 99, giving a 198×99 preview. Minimum, preferred and maximum sizes are all set
     * to that value, so layouts cannot stretch or shrink it.
     */
    private PreviewComponent createPreviewPanel(PatternsLafOwner lafOwner) {
        PreviewComponent previewComponent = new PreviewComponent();

        previewComponent.setBorder(BorderFactory.createLineBorder(lafOwner.getThinkScriptLaf().getBorderColor()));

        int height = (int) (6.66 * getFontMetrics(lafOwner.getFontLookAndFeel().getFont()).getHeight());
        Dimension dimension = new Dimension(2 * height, height);
        previewComponent.setMinimumSize(dimension);
        previewComponent.setPreferredSize(dimension);
        previewComponent.setMaximumSize(dimension);
        return previewComponent;
    }


    /**
     * Every chooser is built from the same palette look-and-feel that the preview later uses to
     * resolve colours.
     */
    private static ColorChooser createColorButton(ChartColorUpdateListener formatPanelListener,
                                                  PatternsLafOwner lafOwner) {
        return new ColorChooserBuilder(lafOwner.getPaletteLookAndFeel())
                .withListener(formatPanelListener)
                .build();
    }

    /**
     * Repaints before notifying, so the preview shows the new colour even if onChange does further
     * work.
     */
    private class ColorUpdateListener implements ChartColorUpdateListener {

        private final PatternChangeListener listener;

        public ColorUpdateListener(PatternChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onColorUpdate(ChartColor selectedColor) {
            previewComponent.repaint();
            listener.onChange();
        }
    }


    /**
     * The cast is safe because the combo box model holds only ShowPredictedRange constants.
     */
    @Override
    public PatternDisplayParameters extractDisplayParameters() {
        CustomColor trendlineColor = convertToCustomColor(trendLineColor.getColor());
        CustomColor bullishRange = convertToCustomColor(bullishRangeColor.getColor());
        CustomColor bearishRange = convertToCustomColor(bearishRangeColor.getColor());
        return new PatternDisplayParameters((ShowPredictedRange) showPredictedRangeComboBox.getSelectedItem(),
                trendlineColor, bullishRange, bearishRange);
    }


    // Sample rendering: trendlines on the left half, bullish and bearish ranges on the right half.
    private class PreviewComponent extends JComponent {
        /**
         * Paints on a copy of the Graphics so that the colour and rendering hints set here do not
         * leak into other painting. Indents are 5% of each side. For a 198×99 preview, xIndent is
         * 9 and yIndent is 4. The upper line runs from (9,4) to (90,45) and the lower from (9,95)
         * to (90,53), so the lines converge toward the centre. The bullish box is drawn at x 108,
         * y 4, size 81×41, and the bearish box at y 53 with the same size.
         */
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            Graphics2D g2 = (Graphics2D) g.create();

            int h = getHeight();
            int w = getWidth();
            int yIndent = (int) (0.05 * h);
            int xIndent = (int) (0.05 * w);

            // The background is filled first so that the translucent boxes blend over the chart
            // background colour rather than the dialog colour.
            g2.setColor(lafOwner.getBackgroundLookAndFeel().getBackgroundColor());
            g2.fillRect(0, 0, w, h);

            g2.setColor(trendLineColor.getColor().getColor(lafOwner.getPaletteLookAndFeel()));
            enableAntialiasing(g2);
            g2.setRenderingHint(KEY_STROKE_CONTROL, VALUE_STROKE_PURE);
            g2.drawLine(xIndent, yIndent, w / 2 - xIndent, h / 2 - yIndent);
            g2.drawLine(xIndent, h - yIndent, w / 2 - xIndent, h / 2 + yIndent);

            Color color = bullishRangeColor.getColor().getColor(lafOwner.getPaletteLookAndFeel());
            // An alpha of 100 out of 255 makes the range boxes translucent, keeping only the RGB
            // of each chosen colour.
            int alpha = 100;
            g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
            g2.fillRect(w / 2 + xIndent, yIndent, w / 2 - 2 * xIndent, h / 2 - 2 * yIndent);

            color = bearishRangeColor.getColor().getColor(lafOwner.getPaletteLookAndFeel());
            g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
            g2.fillRect(w / 2 + xIndent, h / 2 + yIndent, w / 2 - 2 * xIndent, h / 2 - 2 * yIndent);

            g2.dispose();
        }
    }
}
