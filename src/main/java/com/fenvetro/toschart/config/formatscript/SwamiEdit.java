/*
 * Builds the editor for a Swami's settings. It has a plot combo, a combo of integer inputs with a
 * min/max spinner pair for that input's range, two extreme-point rows (each with a color, an
 * auto/user checkbox and a value spinner), and a strip that previews the colors between the two
 * extremes. The constructor reads the current swami model and creates the sub-controls; init()
 * must run afterwards to fill the combos, lay out the panel and attach the web-hint loader. Edits
 * are reported to the parent FormatSwamiPanel through itemStateChanged or formatActionPerformed.
 * createSwamiModel then builds a new model from the controls, starting from the original model.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.tos.thinkscript.gui.UpdateType;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.thinkscript.description.OneInputDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptInputsDescription;
import com.fenvetro.toschart.thinkscript.model.ExtremePointModel;
import com.fenvetro.toschart.thinkscript.model.ExtremePointModelBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptSwamiModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptSwamiModelBuilder;
import com.fenvetro.toschart.thinkscript.painter.SwamiPainter;
import com.fenvetro.toschart.view.ImageBuffer;
import com.fenvetro.toschart.view.Renderable;
import com.fenvetro.toschart.widgets.MinMaxPairOfJSpinners;
import com.fenvetro.toschart.widgets.WebHintControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Displays a chooser of parameters used in the Swami.
 */
public final class SwamiEdit {

    /**
     * Formats extreme values with at most four fraction digits, no grouping and a '.' separator
     * whatever the locale. For example, 1234.56789 is shown as "1234.5679".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("###0.####") {
        private static final long serialVersionUID = -5054769717447242658L;

        {
            setGroupingUsed(false);
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            setDecimalFormatSymbols(dfs);
        }
    };

    /**
     * Spacing in font-size units; the look-and-feel's FontSizeConverter turns these into pixels,
     * so the spacing scales with the font.
     */
    private static final float INSET = 1.5f;
    private static final float GAP = 1.f;

    private static final String PLOT_LABEL =
        LocalizerHook.getString_u("toschart.config.formatscript.SwamiEdit.PlotLabel", "Plot:");
    private static final String INPUT_LABEL =
        LocalizerHook.getString_u("toschart.config.formatscript.SwamiEdit.InputLabel", "Input:");
    private static final String TO_LABEL =
        LocalizerHook.getString_u("toschart.config.formatscript.SwamiEdit.ToLabel", "to");
    private static final String VALUES_LABEL =
        LocalizerHook.getString_u("toschart.config.formatscript.SwamiEdit.ValuesLabel", "Values:");
    private static final String CHANGE_PLOT_TOOLTIP =
        LocalizerHook.getString_u("toschart.config.formatscript.SwamiEdit.ChangePlotTooltip", "Change plot");
    private static final String CHANGE_INPUT_TOOLTIP =
        LocalizerHook.getString_u("toschart.config.formatscript.SwamiEdit.ChangeInputTooltip", "Change input");

    private final FormatSwamiPanel parent;
    private final String referenceUrl;

    private final Swami swami;
    private final ThinkscriptSwamiModel swamiModel;
    private final JComponent mainPanel;
    private final JComboBox<String> plotsCombo = new JComboBox<>();
    private final JComboBox<String> inputCombo = new JComboBox<>();
    private final SwamiExtremePointPanel minPlot;
    private final SwamiExtremePointPanel maxPlot;
    private final WebHintControl webHint;
    private final WebHintControl swamiModeWebHint;
    /**
     * Raw input identifiers, kept in the same order as the readable names in inputCombo, so a
     * combo index maps back to the identifier the model stores.
     */
    private final List<String> originalInputNames = new ArrayList<>();
    private final ChartLookAndFeel laf;
    private final MinMaxPairOfJSpinners<Integer> minMax;

    public SwamiEdit(
        FormatSwamiPanel parent,
        ChartLookAndFeel laf,
        String referenceUrl,
        Swami swami,
        VisibleChartData visibleChartData)
    {
        this.parent = parent;
        this.referenceUrl = referenceUrl;

        FontSizeConverter fontSizeConverter = laf.getFontSizeConverter();
        int inset = fontSizeConverter.convertFontSizeToPixels(INSET);
        int gap = fontSizeConverter.convertFontSizeToPixels(GAP);
        String layoutConstraints = String.format("insets %d", inset);
        // The first column never shrinks, and the converted gap in pixels separates it from the
        // second.
        mainPanel = new JPanel(new MigLayout(layoutConstraints, String.format("[shrink 0]%d[]", gap)));
        webHint = new WebHintControl(laf);
        swamiModeWebHint = new WebHintControl(laf);

        this.swami = swami;
        this.laf = laf;

        // Kept as the base for createSwamiModel; fields this editor does not touch are copied from
        // it.
        swamiModel = swami.getIndicatorModel().getUiSettings().getSwamiModel();
        minPlot = new SwamiExtremePointPanel(parent, swamiModel.getMinExtremePoint(), visibleChartData, laf);
        maxPlot = new SwamiExtremePointPanel(parent, swamiModel.getMaxExtremePoint(), visibleChartData, laf);
        // The input range may span the whole int range in steps of 1, starting from the model's
        // stored bounds.
        minMax = new MinMaxPairOfJSpinners<>(
            swamiModel.getMinInputValue(),
            swamiModel.getMaxInputValue(),
            Integer.MIN_VALUE, Integer.MAX_VALUE, 1, null,
            true,
            laf);
        // Any change to either bound asks the parent to refresh the plot panel element.
        minMax.addChangeListeners(new SpinnerModelChangeListener());
    }

    /**
     * Fills both combos first, so their items and initial selections exist before they are placed
     * and before their listeners can fire.
     */
    public void init() {
        JLabel plotLabel = new JLabel(PLOT_LABEL);
        plotLabel.setVerticalAlignment(SwingConstants.CENTER);
        JLabel inputLabel = new JLabel(INPUT_LABEL);
        inputLabel.setVerticalAlignment(SwingConstants.CENTER);
        JLabel toLabel = new JLabel(TO_LABEL);
        toLabel.setVerticalAlignment(SwingConstants.CENTER);
        JLabel valuesLabel = new JLabel(VALUES_LABEL);
        valuesLabel.setVerticalAlignment(SwingConstants.CENTER);

        initPlotCombo();
        initInputCombo();

        // Six columns: label, combo, lower spinner, "to", upper spinner, and a trailing push
        // column.
        JPanel controlsPanel = new JPanel(new MigLayout("insets 6 10 0 0",
            "[][shrink 0]5px[shrink 0]10px[shrink 0]10px[][]push"));
        // The controls take at most 65% of the width and the mode help hint at most 30%.
        mainPanel.add(controlsPanel, "wmax min(pref, 65%)");
        mainPanel.add(swamiModeWebHint.getComponent(), "wmax min(pref, 30%), growy");

        controlsPanel.add(plotLabel);
        controlsPanel.add(plotsCombo, "wmax 30%, wrap");

        controlsPanel.add(inputLabel);
        controlsPanel.add(inputCombo, "wmax 30%");
        controlsPanel.add(minMax.getBottomComponent(), "gap 5px, growx");

        controlsPanel.add(toLabel);
        controlsPanel.add(minMax.getTopComponent(), "wrap");

        controlsPanel.add(valuesLabel);
        controlsPanel.add(new GradientPanel(minPlot.colorChooser, maxPlot.colorChooser), "span 4 1, grow, wrap");

        // "skip 1" leaves the label column empty; the min row is left-aligned and the max row
        // right-aligned, so they sit under the gradient's west and east color buttons.
        controlsPanel.add(minPlot.getCheckboxWithValueChooser(), "skip 1, span 2, align left");
        controlsPanel.add(maxPlot.getCheckboxWithValueChooser(), "span 2, align right, wrap");
        controlsPanel.add(webHint.getComponent(), "span 6 1, gapbottom 5px, grow");

        // Web content is loaded only when the panel enters a visible hierarchy and is dropped when
        // it leaves.
        mainPanel.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                updateWebHint();
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                // Without a reference URL nothing was loaded, so there is nothing to clear.
                if (referenceUrl == null) {
                    return;
                }
                webHint.clearWebContent();
                swamiModeWebHint.clearWebContent();
            }
        });
    }

    /**
     * The plot hint depends on the selected plot index, so it is recomposed each time the plot
     * selection changes; the mode help URL depends only on referenceUrl.
     */
    private void updateWebHint() {
        if (referenceUrl == null) {
            return;
        }
        String plotUrl = WebReferenceHintUtilities.composePlotPath(
            swami.getEssence(), referenceUrl, plotsCombo.getSelectedIndex());
        webHint.updateWebContent(plotUrl);
        swamiModeWebHint.updateWebContent(WebReferenceHintUtilities.composeThermoModeHelpUrl(referenceUrl));
    }

    private void initPlotCombo() {
        ThinkscriptIndicatorUISettings uiSettings =
            swami.getIndicatorModel().getUiSettings();
        List<ThinkscriptPlotModel> plots = uiSettings.getPlots();
        for (ThinkscriptPlotModel plot : plots) {
            plotsCombo.addItem(plot.getName());
        }
        // The stored target index is selected before the listener is attached, so this initial
        // selection does not notify the parent.
        plotsCombo.setSelectedIndex(swami.getIndicatorModel().getUiSettings().getSwamiModel().getTargetPlotIndex());
        plotsCombo.addItemListener(e -> {
            // A selection change fires DESELECTED for the old item and SELECTED for the new one;
            // acting only on SELECTED updates the hint and the parent once per change.
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            updateWebHint();
            parent.itemStateChanged(e);
        });
        plotsCombo.setToolTipText(CHANGE_PLOT_TOOLTIP);
    }

    /**
     * Lists only inputs whose description has type INTEGER, because the range spinners hold ints.
     * Inputs with no description are skipped, and the combo shows readable names while
     * originalInputNames keeps the raw ones.
     */
    private void initInputCombo() {
        ThinkscriptInputsDescription inputsDescription = extractInputDescriptions();
        List<String> orderedInputNames = inputsDescription.getOrderedInputNames();
        Map<String, OneInputDescription> inputTypes = inputsDescription.getInputTypes();
        String targetInputName =
            swami.getIndicatorModel().getUiSettings().getSwamiModel().getTargetInputName();
        for (String input : orderedInputNames) {
            OneInputDescription inputDescription = inputTypes.get(input);
            if (inputDescription == null || inputDescription.getType() != InputType.INTEGER) {
                continue;
            }
            originalInputNames.add(input);
            String readableName = IdentifierUtils.convertInputNameToReadableName(input);
            inputCombo.addItem(readableName);
            // Compared on raw names. If no input matches, the combo keeps the first item that
            // addItem put into the empty combo.
            if (targetInputName.equals(input)) {
                inputCombo.setSelectedItem(readableName);
            }
        }
        // On a change, the DESELECTED event carries the old item, which differs from the new
        // selection, so the work below runs. The SELECTED event's item equals the selection and
        // returns early, so each change is handled once.
        inputCombo.addItemListener(e -> {
            String oldInput = (String) e.getItem();
            String newInput = (String) inputCombo.getSelectedItem();
            if (oldInput == null || oldInput.equals(newInput) || newInput == null) {
                return;
            }
            // The range is reset to bounds the parent computes for the newly chosen input, given
            // by its readable name.
            minMax.setValues(parent.calcMinInputValue(newInput), parent.calcMaxInputValue(newInput));
            parent.itemStateChanged(e);
        });
        inputCombo.setToolTipText(CHANGE_INPUT_TOOLTIP);
    }

    /**
     * Descriptions are looked up by the id in the indicator's calculate settings.
     */
    private ThinkscriptInputsDescription extractInputDescriptions() {
        ThinkscriptDescriptionStorage storage = parent.getContext().getConfigurationProvider().getDescriptionStorage();
        String id = swami.getIndicatorModel().getCalculateSettings().getId();
        return storage.getDescription(id).getInputDescriptions();
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * Returns null when there are no integer inputs; otherwise it maps the combo's selected index
     * to the raw identifier at the same position.
     */
    public String getSelectedInputName() {
        if (originalInputNames.isEmpty()) {
            return null;
        }
        return originalInputNames.get(inputCombo.getSelectedIndex());
    }

    public int getMinInputValue() {
        return minMax.getBottomValue();
    }

    public int getMaxInputValue() {
        return minMax.getTopValue();
    }

    /**
     * Starts from the original swamiModel, so untouched fields carry over. The plot index falls
     * back to the stored one when nothing is selected (index -1), and the target input stays
     * unchanged when there are no integer inputs.
     */
    public ThinkscriptSwamiModel createSwamiModel() {
        String input = getSelectedInputName();
        int selectedPlotIndex = plotsCombo.getSelectedIndex();
        int targetPlotIndex = selectedPlotIndex == -1 ? swamiModel.getTargetPlotIndex() : selectedPlotIndex;
        Integer minInput = minMax.getBottomValue();
        Integer maxInput = minMax.getTopValue();
        ThinkscriptSwamiModelBuilder builder = ThinkscriptSwamiModelBuilder.from(swamiModel)
            .withTargetPlotIndex(targetPlotIndex)
            .withMinExtremePoint(minPlot.calcExtremePoint())
            .withMaxExtremePoint(maxPlot.calcExtremePoint())
            .withMinInputValue(minInput)
            .withMaxInputValue(maxInput);
        if (input != null) {
            builder.withTargetInputName(input);
        }
        return builder.build();
    }

    private class SpinnerModelChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // The event's source is this listener, not the spinner that changed.
            parent.formatActionPerformed(new FormatActionEvent(this, UpdateType.UPDATE_PLOT_PANEL_ELEMENT_COMMAND));
        }
    }

    /**
     * Holds the controls for one extreme (min or max): a color, a checkbox that is ticked when a
     * user value is used, and the value spinner.
     */
    private class SwamiExtremePointPanel implements ItemListener {

        final ColorChooser colorChooser;
        final JCheckBox userModeCheckbox = new JCheckBox();
        final JSpinner valueChooser;

        final ExtremePointModel extremePoint;

        protected SwamiExtremePointPanel(
            FormatPanelListener listener,
            ExtremePointModel extremePoint,
            VisibleChartData visibleChartData,
            ChartLookAndFeel laf)
        {
            this.extremePoint = extremePoint;
            ChartColor color = extremePoint.getColor();
            this.colorChooser = new ColorChooserBuilder(laf.getPaletteLookAndFeel())
                .withInitialColor(color)
                .withListener(new ScriptColorChangeListener(listener))
                .build();

            // The spinner starts at the extreme that SwamiPainter computes over the chart's
            // currently visible items, not at a stored user value.
            double extremeValue = SwamiPainter.getExtremeValue(extremePoint, visibleChartData.getVisibleItems());
            SpinnerNumberModel spinnerNumberModel =
                new SpinnerNumberModel(extremeValue, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0);
            JSpinner spinner = Utils.createDecimalSpinner(spinnerNumberModel, FORMAT, true);
            spinner.addChangeListener(new SpinnerModelChangeListener());
            this.valueChooser = spinner;

            // The spinner is enabled only in user mode. The item listener is attached last, so
            // setting the initial checkbox state does not notify the parent.
            boolean autoMode = extremePoint.isUseAutoValue();
            colorChooser.setColor(color);
            userModeCheckbox.setSelected(!autoMode);
            valueChooser.setValue(extremeValue);
            valueChooser.setEnabled(userModeCheckbox.isSelected());
            userModeCheckbox.addItemListener(this);
        }

        /**
         * The row is measured with the spinner enabled, and the spinner's state is then restored.
         * That size is fixed as both minimum and maximum, so the row has the same size whichever
         * state the checkbox is in.
         */
        public JPanel getCheckboxWithValueChooser() {
            JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            boolean enabled = valueChooser.isEnabled();
            valueChooser.setEnabled(true);
            result.add(userModeCheckbox);
            result.add(valueChooser);
            Dimension preferredSize = result.getPreferredSize();
            valueChooser.setEnabled(enabled);
            result.setMaximumSize(preferredSize);
            result.setMinimumSize(preferredSize);
            return result;
        }

        /**
         * The spinner value is stored as the user value even in auto mode; the auto flag is the
         * inverse of the checkbox.
         */
        public ExtremePointModel calcExtremePoint() {
            Double value = (Double) valueChooser.getValue();
            boolean autoMode = !userModeCheckbox.isSelected();
            return ExtremePointModelBuilder.from(extremePoint)
                .withUserValue(value)
                .withUseAutoValue(autoMode)
                .withColor(colorChooser.getColor())
                .build();
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Toggling the checkbox enables or disables the spinner, then forwards the event to
            // the parent.
            valueChooser.setEnabled(userModeCheckbox.isSelected());
            parent.itemStateChanged(e);
        }
    }

    /**
     * Places the min and max color buttons at the west and east edges and paints the gradient
     * between them. It listens to both choosers so that any color change repaints it; the call at
     * the end of the constructor requests the first paint.
     */
    private class GradientPanel extends JPanel implements FormatPanelListener {

        private static final long serialVersionUID = -1428468176138382679L;

        private final ColorChooser min;
        private final ColorChooser max;
        private final ImageBuffer imageBuffer;
        private final SwamiGradient renderable;

        public GradientPanel(ColorChooser min, ColorChooser max) {
            super(new BorderLayout(0, 0));

            this.add(min.getButton(), BorderLayout.WEST);
            this.add(max.getButton(), BorderLayout.EAST);

            this.min = min;
            this.max = max;

            imageBuffer = ImageBuffer.createSystemDefaultBuffer(1);
            renderable = new SwamiGradient(imageBuffer);

            ScriptColorChangeListener listener = new ScriptColorChangeListener(this);
            min.addListener(listener);
            max.addListener(listener);
            formatActionPerformed(null);
        }

        /**
         * The gradient spans from the min button's right edge to the max button's left edge. For
         * example, a 200-px panel with two 24-px buttons gives x1 = 24 and width 152. The buffer
         * is re-rendered only when its size or either color changed; otherwise the cached image is
         * painted again.
         */
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            Graphics2D g2 = (Graphics2D) g;

            Rectangle bounds = getBounds();
            int x1 = min.getButton().getWidth();
            int x2 = bounds.width - max.getButton().getWidth();
            int width = x2 - x1;

            // Colors are resolved through the enclosing editor's palette, so the preview matches
            // the palette in use.
            PaletteLookAndFeel palette = laf.getPaletteLookAndFeel();
            Color minColor = min.getColor().getColor(palette);
            Color maxColor = max.getColor().getColor(palette);

            if (bounds.height != imageBuffer.getHeight() || width != imageBuffer.getWidth() ||
                !minColor.equals(renderable.minColor) || !maxColor.equals(renderable.maxColor))
            {
                imageBuffer.setSize(width, bounds.height);
                renderable.setMinColor(minColor);
                renderable.setMaxColor(maxColor);

                imageBuffer.renderToBuffer(g2.getDeviceConfiguration(), renderable);
            }

            imageBuffer.paintBuffer(g2, renderable, x1, 0);
        }

        @Override
        public void formatActionPerformed(FormatActionEvent e) {
            repaint();
        }

    }

    /**
     * Renders the gradient into the shared ImageBuffer as one vertical line per pixel column. The
     * mix ratio is i / width, running from 0 at column 0 to 1 at column width; for width 152,
     * column 76 gets 0.5. width is a double so that the ratio is not integer division.
     */
    private static class SwamiGradient implements Renderable {

        private Color minColor;
        private Color maxColor;
        private final ImageBuffer imageBuffer;

        public SwamiGradient(ImageBuffer imageBuffer) {
            this.imageBuffer = imageBuffer;
        }

        @Override
        public void render(Graphics2D g) {
            // The buffer's current size is read on each render, so the gradient follows the size
            // last set by GradientPanel.paint.
            int height = imageBuffer.getHeight();
            double width = imageBuffer.getWidth();

            for (int i = 0; i <= width; i++) {
                g.setColor(SwamiPainter.calcMixedColor(maxColor, minColor, i / width));
                g.drawLine(i, 0, i, height);
            }
        }

        @Override
        public boolean isReadyForRendering() {
            return true;
        }

        /**
         * The colors are set by GradientPanel.paint just before a re-render; the values also serve
         * as the cache key for comparison.
         */
        public void setMinColor(Color minColor) {
            this.minColor = minColor;
        }

        public void setMaxColor(Color maxColor) {
            this.maxColor = maxColor;
        }

    }
}
