/*
 * Builds the FRED chart's price axis. wrapSubgraph places the subgraph in the center of a border
 * layout, with an overlay panel on its east side that stacks a scale-mode settings button over the
 * axis component. Grid color follows the painting settings through the controller, and the
 * horizontal grid painter is replaced by one that honors the show-grid setting. Dragging the axis
 * scales it by hand, while a double click on the axis or chart, or any subscription event, resets
 * the base scale mode.
 */
package com.fenvetro.toschart.fred.ui.chart.axis;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.fred.chart.model.FredIndicatorModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredSubscriptionProvider;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartPaintingSettings;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsProvider;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.yaxis.DefaultYAxisFormatterLogic;
import com.fenvetro.toschart.yaxis.DefaultYAxisPainter;
import com.fenvetro.toschart.yaxis.ManualScaleMouseHandler;
import com.fenvetro.toschart.yaxis.TickSizeBasedYAxisCalculator;
import com.fenvetro.toschart.yaxis.YAxis;
import com.fenvetro.toschart.yaxis.YAxisMixin;
import com.fenvetro.toschart.yaxis.api.YAxisRuntimeModel;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;
import com.fenvetro.toschart.yaxis.painter.HorizontalScaleLinesPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.OverlayLayout;

import org.jetbrains.annotations.NotNull;

public class FredYAxisMixin extends YAxisMixin<FredIndicatorModel, FredLookAndFeel> {
    /**
     * Looked up once per class load by key, with the English text as the fallback.
     */
    private static final String PRICE_AXIS_SETTINGS_TOOLTIP = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.axis.FredYAxisMixin.PriceAxisSettingsTooltip",
        "Price Axis Settings");

    private final FredPaintingSettingsProvider settingsProvider;
    private final FredSubscriptionProvider subscriptionProvider;

    public FredYAxisMixin(FredLookAndFeel laf, BufferTrigger bufferTrigger, CurrentTickSize tickSizeProvider,
        FredPaintingSettingsProvider settingsProvider, FredSubscriptionProvider subscriptionProvider) {
        // Axis levels come from a calculator driven by the current tick size, while painting and
        // label formatting use the framework defaults.
        super(new TickSizeBasedYAxisCalculator(tickSizeProvider), new DefaultYAxisPainter(false),
            new DefaultYAxisFormatterLogic(),
            laf, bufferTrigger);
        this.settingsProvider = settingsProvider;
        this.subscriptionProvider = subscriptionProvider;
    }

    @Override
    public CloseableValue<JComponent> wrapSubgraph(JComponent subgraph, SubgraphModel<FredIndicatorModel> subgraphModel,
        @Deprecated ConvertersAndFormatters converters, FredLookAndFeel laf) {
        // Applies the grid color now, then registers a listener so each settings change recolors
        // this subgraph; each wrapped subgraph adds its own listener.
        updateGridColorSettings(subgraphModel, laf, settingsProvider.getPaintingSettings());
        settingsProvider
            .addPaintingSettingsListener(paintingSettings -> updateGridColorSettings(subgraphModel, laf,
                paintingSettings));

        JPanel axisContainer = new JPanel(null);
        LayoutManager overlay = new OverlayLayout(axisContainer);
        // OverlayLayout needs its target container at construction, so the panel starts with no
        // layout and gets the overlay afterwards.
        axisContainer.setLayout(overlay);

        JComponent settings = createSettingsButton(laf, subgraphModel);
        // Added before the axis, so it takes index 0, which Swing paints last, keeping the button
        // visible on top of the axis.
        axisContainer.add(settings);

        YAxis<FredIndicatorModel> yAxis = createYAxis(subgraphModel, converters, laf);
        initScaling(subgraphModel, yAxis);
        axisContainer.add(yAxis);

        JPanel result = new JPanel(new BorderLayout());
        result.add(subgraph, BorderLayout.CENTER);
        // The axis column sits east of the subgraph, and the subgraph takes the remaining space.
        result.add(axisContainer, BorderLayout.EAST);
        return new CloseableValue<>(result);
    }

    private void initScaling(SubgraphModel<FredIndicatorModel> subgraphModel, YAxis<FredIndicatorModel> yAxis) {
        yAxis.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        // Registered for both click and motion events, since a drag needs press, drag and release
        // to change the scale through the controller.
        ManualScaleMouseHandler<FredIndicatorModel> mouseProcessor =
            new ManualScaleMouseHandler<>(subgraphModel, getController(), getSubgraphModelKey());
        yAxis.addMouseListener(mouseProcessor);
        yAxis.addMouseMotionListener(mouseProcessor);

        yAxis.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any click count above one resets, so a triple click does too, while a single
                // click leaves a manual scale in place.
                if (e.getClickCount() > 1) {
                    getController().resetBaseScaleMode(subgraphModel);
                }
            }
        });

        // Every subscription event resets the base scale mode, whatever the event carries.
        subscriptionProvider.addSubscriptionListener(event -> getController().resetBaseScaleMode(subgraphModel));
    }

    private JComponent createSettingsButton(FredLookAndFeel laf, SubgraphModel<FredIndicatorModel> subgraphModel) {
        ComponentFactory componentFactory = laf.getComponentFactory();
        YAxisLookAndFeel yAxisLaf = laf.getYAxisLookAndFeel();
        // Fetched once and captured by the icon listener below, so the icon follows this model's
        // scale mode.
        YAxisRuntimeModel runtimeModel = getBaseRuntimeModel(subgraphModel);

        final JButton button = componentFactory.createFlatButton();
        button.setFocusPainted(false);
        button.setBackground(laf.getBackgroundLookAndFeel().getBackgroundColor());
        button.setAlignmentX(0);
        button.setAlignmentY(0);
        button.setToolTipText(PRICE_AXIS_SETTINGS_TOOLTIP);
        button.addActionListener(e -> {
            JPopupMenu popupMenu = createSettingsPopup(subgraphModel);
            // The popup is rebuilt on each click so its selection reflects the current mode.
            // Shifting x left by the popup's preferred width aligns its right edge with the
            // button's right edge, just below the button.
            popupMenu.show(button, button.getWidth() - popupMenu.getPreferredSize().width, button.getHeight());
        });
        button.setIcon(runtimeModel.getScaleMode().getIcon(yAxisLaf));
        // Every runtime-model event refreshes the icon, not only scale-mode changes.
        runtimeModel.addListener(e -> button.setIcon(runtimeModel.getScaleMode().getIcon(yAxisLaf)));
        return button;
    }

    @NotNull
    private JPopupMenu createSettingsPopup(SubgraphModel<FredIndicatorModel> subgraphModel) {
        YAxisRuntimeModel runtimeModel = getBaseRuntimeModel(subgraphModel);
        JPopupMenu popupMenu = new JPopupMenu();
        ButtonGroup group = new ButtonGroup();
        // One radio item per AxisScaleMode constant, and the button group allows at most one
        // selected. Choosing an item only asks the controller to set that mode.
        for (final AxisScaleMode scaleMode : AxisScaleMode.values()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(scaleMode.getTitle());
            group.add(item);
            item.addActionListener(e -> getController().setBaseScaleMode(subgraphModel, scaleMode));
            // Preselects the mode current when the popup was built; if none matches, no item is
            // selected.
            if (scaleMode == runtimeModel.getScaleMode())
                item.setSelected(true);
            popupMenu.add(item);
        }
        return popupMenu;
    }

    @Override
    public Prioritized<List<Action>> getClickActions(FredLookAndFeel lafOwner,
        SubgraphModel<FredIndicatorModel> subgraphModel, ClickEventType eventType, MouseEvent mouseEvent,
        VisibleChartData visibleData, ConvertersAndFormatters converters) {
        // Only a double left click yields an action, and every other event type returns null.
        if (eventType == ClickEventType.DOUBLE_LEFT_CLICK) {
            Action resetScaleAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getController().resetBaseScaleMode(subgraphModel);
                }
            };
            // The single reset action is wrapped with priority -1.
            return new Prioritized<>(-1, Collections.<Action>singletonList(resetScaleAction));
        }
        return null;
    }

    @Override
    protected HorizontalScaleLinesPainter<FredIndicatorModel> createHorizontalLinesPainter(
        SubgraphModel<FredIndicatorModel> subgraphModel,
        KeyPair.Key<YAxisSubgraphModel> roKey) {
        // Replaces the framework's grid painter so horizontal lines are skipped while the
        // show-grid setting is off.
        return new FredHorizontalScaleLinesPainter(subgraphModel, roKey, settingsProvider);
    }

    private YAxisRuntimeModel getBaseRuntimeModel(SubgraphModel<FredIndicatorModel> subgraphModel) {
        // Reads this mixin's y-axis model from the subgraph's runtime model under its key, then
        // returns that model's base runtime model.
        YAxisSubgraphModel yAxisSubgraphModel = subgraphModel.getRuntimeModel().getValue(getSubgraphModelKey());
        return yAxisSubgraphModel.getBaseRuntimeModel();
    }

    private void updateGridColorSettings(SubgraphModel<FredIndicatorModel> subgraphModel, FredLookAndFeel laf,
        FredChartPaintingSettings settings) {
        // The color is set through the controller for this subgraph, unlike the x axis, which
        // writes it into its own mutable model.
        getController().setScaleLinesColor(subgraphModel, chooseGridColor(settings, laf));
    }

    private static Color chooseGridColor(FredChartPaintingSettings settings, FredLookAndFeel laf) {
        return settings.getGridColor().getColor(laf.getPaletteLookAndFeel());
    }
}
