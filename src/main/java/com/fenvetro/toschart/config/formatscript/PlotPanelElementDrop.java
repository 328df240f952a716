/*
 * Builds the editing panel for one plot of a study, with combo boxes for painting type, painting
 * strategy, curve style and line width, a color panel, three show/hide checkboxes and an optional
 * web hint. Builders are seeded from the incoming plot model in the constructor, and
 * createPlotModel later reads the current widget states back into them to produce an updated
 * model. User edits are forwarded to the owning FormatScriptPanel through stateChanged, item
 * listeners or formatActionPerformed. When the painting strategy changes, the style and width
 * combo boxes are switched to match it.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.UpdateType;
import com.fenvetro.toschart.config.formatscript.preview.PaintingStrategyComboBox;
import com.fenvetro.toschart.config.formatscript.preview.PaintingStrategyControl;
import com.fenvetro.toschart.config.formatscript.preview.PaintingStrategyIcon;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Plot;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModelBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettingsBuilder;
import com.fenvetro.toschart.widgets.WebHintControl;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.DefaultCaret;

import net.miginfocom.swing.MigLayout;

/**
 * Panel containing editable elements for a single plot. Allows to choose plot colors and style.
 */
public class PlotPanelElementDrop extends JPanel {

    private static final float INSET_CHECKBOX = 1;
    private static final float GAP_BETWEEN_COLUMNS = 1;
    private static final float INSET = 1.5f;
    /**
     * Localized captions and tooltips are resolved once, when the class loads, with the English
     * text as the fallback.
     */
    private static final String SHOW_TITLE_CHECKBOX =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.ShowTitle", "Show title");
    private static final String SHOW_BUBBLE_CHECKBOX =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.ShowBubble", "Show bubble");
    private static final String SHOW_PLOT_CHECKBOX =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.ShowPlot", "Show plot");
    private static final String CHANGE_PLOT_COLOR_TOOLTIP =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.ChangePlotColorTooltip",
                    "Change plot color");
    private static final String CHOOSE_CURVE_STYLE_TOOLTIP =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.ChooseCurveStyleTooltip",
                    "Choose curve style");
    private static final String SELECT_PLOT_LINE_WIDTH_TOOLTIP =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.SelectPlotLineWidthTooltip",
                    "Select width of the plot line");
    private static final String VALUES_LABEL =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.ValuesLabel", "Values:");
    private static final String DRAW_AS_LABEL =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.DrawAsLabel", "Draw as:");
    private static final String STYLE_LABEL =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.StyleLabel", "Style:");
    private static final String WIDTH_LABEL =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.WidthLabel", "Width:");
    private static final String SHOW_CURRENT_PLOT_TOOLTIP =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.ShowCurrentPlotTooltip",
                    "Show current plot");
    private static final String SHOW_BUBBLE_ON_YAXIS_TOOLTIP =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop.ShowPlotBubbleOnYaxisTooltip",
                    "Show plot last value bubble on Y-axis");
    private static final String SHOW_PLOTINFO_SUBGRAPH_TITLE_TOOLTIP =
            LocalizerHook.getString_u("toschart.config.formatscript.PlotPanelElementDrop." +
                            "ShowPlotinfoInSubgraphTitleTooltip",
                    "Show plot information in subgraph title");

    private final FormatScriptPanel parent;
    private final Plot plot;
    // We need to know when the plot is added for a first time to make some initialization.
    private final boolean newPlot;

    private final ColorPanel colorFormat;
    private final PaintingStrategyControl paintingStrategyControl;
    private final CurveStyleComboBox styleFormat;
    private final LineWidthComboBox widthFormat;
    private final JCheckBox showPlot = new JCheckBox(SHOW_PLOT_CHECKBOX);
    private final JCheckBox showBubble = new JCheckBox(SHOW_BUBBLE_CHECKBOX);
    private final JCheckBox showPlotValue = new JCheckBox(SHOW_TITLE_CHECKBOX);
    private final WebHintControl plotHint;
    private final String hintUrl;
    /**
     * Both builders start as copies of the incoming model and are reused by every createPlotModel
     * call, so each call overwrites the fields it sets and keeps the rest.
     */
    private final ThinkscriptPlotModelBuilder builder;
    private final ThinkscriptPlotPaintingSettingsBuilder settingsBuilder;

    public PlotPanelElementDrop(FormatScriptPanel parent, Plot plot,
                                ThinkscriptPlotModel plotModel, boolean fake,
                                ChartLookAndFeel laf, String hintUrl) {
        this.builder = ThinkscriptPlotModelBuilder.from(plotModel);
        this.settingsBuilder = ThinkscriptPlotPaintingSettingsBuilder.from(plotModel.getPaintingSettings());
        this.hintUrl = hintUrl;
        this.parent = parent;
        this.plot = plot;
        // Short-circuit evaluation means a fake plot never triggers the chart scan in isNewPlot.
        // The flag must be set here, before createCheckBoxPanel runs initShowBubble.
        this.newPlot = !fake && isNewPlot();

        this.colorFormat = new ColorPanel(parent, plot, laf, CHANGE_PLOT_COLOR_TOOLTIP);
        this.paintingStrategyControl = new PaintingStrategyControl(plotModel);
        JComponent paintingTypeComboBox = this.paintingStrategyControl.getPaintingTypeCombobox();
        PaintingStrategyComboBox paintingStrategyFormat = this.paintingStrategyControl.getPaintingStrategyCombobox();
        PaintingStrategyIcon icon = this.paintingStrategyControl.getPaintingStrategyIcon();
        this.styleFormat = new CurveStyleComboBox(plot);
        this.styleFormat.setToolTipText(CHOOSE_CURVE_STYLE_TOOLTIP);
        this.widthFormat = new LineWidthComboBox(plot);
        this.widthFormat.setToolTipText(SELECT_PLOT_LINE_WIDTH_TOOLTIP);

        // Combo boxes fire a DESELECTED event for the old item and a SELECTED event for the new
        // one. Only the SELECTED event is handled, so style and width are updated and the parent
        // notified once per change. The icon is fetched again from the control so that the current
        // strategy is used.
        paintingStrategyFormat.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            this.handlePaintingStrategyChange(paintingStrategyControl.getPaintingStrategyIcon());
            parent.stateChanged();
        });
        // Runs once at construction so the style and width combos start out matching the plot's
        // initial strategy; it has to follow the creation of styleFormat and widthFormat.
        this.handlePaintingStrategyChange(icon);
        styleFormat.addItemListener(parent);
        widthFormat.addItemListener(parent);
        final int gap = laf.getFontSizeConverter().convertFontSizeToPixels(GAP_BETWEEN_COLUMNS);
        final int inset = laf.getFontSizeConverter().convertFontSizeToPixels(INSET);
        // Three columns: labels, editors, and a pushed checkbox column. With a converted gap of 3
        // the column spec becomes "[]3[]push[]".
        setLayout(new MigLayout("insets " + inset, String.format("[]%d[]push[]", gap)));

        JLabel strategyTypeLabel = new JLabel(VALUES_LABEL);
        JLabel colorLabel = new JLabel(StringConstants.COLOR_LABEL);
        JLabel typeLabel = new JLabel(DRAW_AS_LABEL);
        JLabel styleLabel = new JLabel(STYLE_LABEL);
        JLabel widthLabel = new JLabel(WIDTH_LABEL);

        alignLabel(colorLabel);
        alignLabel(typeLabel);
        alignLabel(styleLabel);
        alignLabel(widthLabel);

        // First row  – painting strategy type and checkboxes.
        add(strategyTypeLabel, "align right");
        add(paintingTypeComboBox, "grow");
        JPanel checkBoxes = createCheckBoxPanel(laf.getFontSizeConverter());
        // Right-hand padding that widens the checkbox column to the common properties width. For
        // example, a width of 200 with checkboxes 150 pixels wide gives "gapright 50px".
        int gapRight = FormatPanel.calulcatePropertiesWidth(laf) - checkBoxes.getPreferredSize().width;
        // The checkbox panel fills the third column across the first four rows, beside the type,
        // strategy, style and width rows.
        add(checkBoxes, "span 1 4, wrap, gapright " + gapRight + "px, align left");

        // Second row  – painting strategy.
        add(typeLabel, "align right");
        add(paintingStrategyFormat, "grow, wrap");

        // Third row  – style.
        add(styleLabel, "align right");
        add(styleFormat, "grow, wrap");

        // Forth row  – width.
        add(widthLabel, "align right");
        add(widthFormat, "grow, wrap");

        // Fifth row  – color.
        add(colorLabel, "align right");
        // The color editor spans both the editor and checkbox columns. "wrap 0" leaves no gap
        // before the optional hint row.
        add(colorFormat, "grow, span 2 1, wrap 0");

        if (hintUrl != null) {
            plotHint = new WebHintControl(laf);
            plotHint.setCaretUpdatePolicy(DefaultCaret.NEVER_UPDATE);
            add(plotHint.getComponent(), "span 3 1, grow");
            // The hint's web content is loaded only while the panel is in a displayed hierarchy
            // and is cleared when the panel is removed.
            addAncestorListener(new AncestorListener() {
                @Override
                public void ancestorAdded(AncestorEvent event) {
                    plotHint.updateWebContent(PlotPanelElementDrop.this.hintUrl);
                }

                @Override
                public void ancestorRemoved(AncestorEvent event) {
                    plotHint.clearWebContent();
                }

                @Override
                public void ancestorMoved(AncestorEvent event) {
                }
            });
        } else {
            plotHint = null;
        }
    }

    private static void alignLabel(JLabel label) {
        label.setVerticalAlignment(JLabel.CENTER);
    }

    /**
     * Stacks the show-plot, show-bubble and show-title checkboxes vertically, with a rigid spacer
     * of the converted inset between them. Each box is initialised from the plot's current flags.
     */
    private JPanel createCheckBoxPanel(FontSizeConverter fontSizeConverter) {
        int insetHeight = fontSizeConverter.convertFontSizeToPixels(INSET_CHECKBOX);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(showPlot);
        showPlot.setToolTipText(SHOW_CURRENT_PLOT_TOOLTIP);
        showPlot.setSelected(!plot.isHiding());
        showPlot.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                parent.formatActionPerformed(new FormatActionEvent(this, UpdateType.UPDATE_PLOT_PANEL_ELEMENT_COMMAND));
            }
        });

        panel.add(Box.createRigidArea(new Dimension(0, insetHeight)));
        // Has to run before showBubble is configured, because for a new plot it updates the bubble
        // hiding that isHiddenLast then reports.
        initShowBubble();
        panel.add(showBubble);
        showBubble.setToolTipText(SHOW_BUBBLE_ON_YAXIS_TOOLTIP);
        showBubble.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A bubble toggle is forwarded only while the plot itself is shown; otherwise the
                // checkbox state changes silently and is read only later by createPlotModel.
                if (showPlot.isSelected()) {
                    parent.formatActionPerformed(new FormatActionEvent(this, UpdateType.UPDATE_PLOT_PANEL_ELEMENT_COMMAND));
                }
            }
        });
        // The checkbox stays in the layout even when hidden, so the spacing around it is unchanged
        // for plots that allow no bubble.
        showBubble.setVisible(plot.isBubbleAllowed());

        panel.add(Box.createRigidArea(new Dimension(0, insetHeight)));
        panel.add(showPlotValue);
        showPlotValue.setToolTipText(SHOW_PLOTINFO_SUBGRAPH_TITLE_TOOLTIP);
        showPlotValue.setSelected(!plot.isTitleHidden());
        showPlotValue.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                parent.formatActionPerformed(new FormatActionEvent(this, UpdateType.UPDATE_PLOT_PANEL_ELEMENT_COMMAND));
            }
        });

        return panel;
    }

    private void handlePaintingStrategyChange(PaintingStrategyIcon icon) {
        int paintingStrategy = icon.getPaintingStrategy();
        styleFormat.selectPaintingStrategy(paintingStrategy);
        widthFormat.selectPaintingStrategy(paintingStrategy);
    }

    /**
     * For a new plot the parent is flagged as changed and the plot's last-bubble hiding is updated
     * before the checkbox reflects it. An existing plot keeps its current setting.
     */
    private void initShowBubble() {
        if (newPlot) {
            parent.setChanged(true);
            plot.updateLastBubbleHiding();
        }
        showBubble.setSelected(!plot.isHiddenLast());
    }

    /**
     * Identity comparison against every plot of every study on the parent's chart. A plot not
     * found there counts as new, which also holds when the chart has no studies.
     */
    private boolean isNewPlot() {
        for (ChartingScript indicator : parent.getChart().takeStudies()) {
            for (Plot aPlot : indicator.providePlots()) {
                if (aPlot == plot) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the current widget states into a new model. The inverted checkboxes map "show" to the
     * model's hidden and title-hidden flags.
     */
    public ThinkscriptPlotModel createPlotModel() {
        PaintingStyle paintingStyle;
        // With auto style, the painting style is derived from the plot's current painting strategy
        // rather than from the combo selection.
        if (this.paintingStrategyControl.isAutoStyleSelected()) {
            paintingStyle = ThinkscriptUiIntegrationUtil.getByLineTypeId(plot.takeCurrentPaintingStrategy());
        } else {
            paintingStyle = this.paintingStrategyControl.getPaintingStyle();
        }
        ColorChooser singleColorChooser = this.colorFormat.getSingleColorChooser();
        // When the color panel offers no single chooser, the default color keeps whatever the
        // settings builder already holds, initially the incoming model's color.
        if (singleColorChooser != null) {
            this.settingsBuilder.withDefaultColor(singleColorChooser.getColor());
        }
        ThinkscriptPlotPaintingSettings paintingSettings = this.settingsBuilder
                .withLineStyle(this.styleFormat.getCurveStyle())
                .withLineWeight(this.widthFormat.getLineWidth())
                .withPaintingStyle(paintingStyle)
                .withAutoStyleSelected(this.paintingStrategyControl.isAutoStyleSelected())
                .withDefinedColors(this.colorFormat.getDefinedColors())
                .withPixelOffset(plot.getPixelOffset())
                .build();
        return this.builder
                .withHiddenStatic(!this.showPlot.isSelected())
                .withShowBubble(this.showBubble.isSelected())
                .withTitleHidden(!this.showPlotValue.isSelected())
                .withSettings(paintingSettings)
                .build();
    }
}
