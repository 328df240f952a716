/*
 * Builds the Scaling section of the chart context menu from a ChartContext. createMenuBlock defers
 * the work to createMenuItems through a LazyContextMenuBlock, so items are created and read the
 * current settings only when the block asks for them. The section holds an auto zoom item, an
 * autoarrange item and a submenu built from getScaleStatusMenu. That method returns a flat list in
 * which null entries stand for separators, and its callers must turn them into separators. Each
 * item copies its checked or enabled state from CommonStyleSettings when it is built, and a click
 * sends the change back through Commands or the event manager.
 */
package com.fenvetro.toschart.control.menu;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.ContextMenuUtils;
import com.fenvetro.toschart.contextmenu.LazyContextMenuBlock;
import com.fenvetro.toschart.control.settingsdialog.ChartSettingsDialog;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.regular.model.RegularContextMenuLogic;
import com.fenvetro.toschart.widgets.SettingInfo;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class ScalingMenuBlock {

    /**
     * Each label is looked up by its localization key, with the English text passed as the second
     * argument.
     */
    private static final String AUTO_SCALE_SETTINGS_LABEL = LocalizerHook.getString_u(
        "toschart.control.menu.ScalingMenuBlock.AutoScaleSettingsLabel",
        "Auto Scale Settings:"
    );
    /**
     * Attached only to the fit high/low checkbox in the auto-scale branch.
     */
    private static final String FIT_HIGH_LOW_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.menu.ScalingMenuBlock.FitHighLowTooltip",
        "Highest and lowest values for all available bars are considered"
    );

    /**
     * Both the auto and manual branches use this label, and in each case it opens the same
     * settings dialog on the price axis tab.
     */
    private static final String PRICE_AXIS_EXPANSION_MENU_ITEM = LocalizerHook.getString_u(
        "toschart.control.menu.ScalingMenuBlock.PriceAxisExpansionMenuItem",
        "Price axis expansion..."
    );
    private static final String MANUAL_SCALE_SETTINGS_MENU_ITEM = LocalizerHook.getString_u(
        "toschart.control.menu.ScalingMenuBlock.ManualScaleSettingsMenuItem",
        "Manual Scale Settings:"
    );
    private static final String AUTO_ARRANGE = LocalizerHook.getString_u(
        "toschart.control.menu.ScalingMenuBlock.AutoArrange",
        "Autoarrange"
    );

    /**
     * Not instantiable; every member is static.
     */
    private ScalingMenuBlock() {

    }

    /**
     * The lambda captures the context, so the items reflect the settings at the time the lazy
     * block builds them, not at the time this method runs.
     */
    public static ContextMenuBlock createMenuBlock(ChartContext context) {
        return new LazyContextMenuBlock("SCALING", () -> createMenuItems(context));
    }

    private static List<JMenuItem> createMenuItems(ChartContext context) {

        // The capacity matches the three entries added below.
        List<JMenuItem> menu = new ArrayList<>(3);

        JMenuItem autoZoomItem = createAutoZoomItem(context);
        // Auto zoom is the only entry marked as the default action of this block.
        RegularContextMenuLogic.markMenuItemAsDefaultAction(autoZoomItem);
        menu.add(autoZoomItem);

        menu.add(createAutoArrangeItem(context));

        menu.add(createChartScaleItem(context));

        return menu;
    }

    private static JMenuItem createAutoZoomItem(ChartContext context) {

        JMenuItem autoZoom = new JMenuItem(ActionItem.AUTO_ZOOM.getActionName());
        autoZoom.addActionListener(e -> context.getEventManager().autoZoom());
        AxisScaleMode scaleStatus = context.getCommonStyleSettings().getAxisScaleMode();
        XAxisModel xModel =  context.getBaseModel();
        // Despite its name, this flag is true when the bar count auto zoom would show differs from
        // the visible count. For example, if auto zoom would show 120 bars and 80 are visible, it
        // is true. If both counts are 120, auto zoom would not change the view and the flag is
        // false.
        boolean allBarsOnScreen = xModel.calculateAutoZoomOnScreenBarsCount() != xModel.getVisibleItemsCount();
        // In MANUAL mode the item is always enabled. In any other mode it is enabled only when the
        // bar counts differ.
        autoZoom.setEnabled(scaleStatus == AxisScaleMode.MANUAL || allBarsOnScreen);

        return autoZoom;
    }

    private static JMenuItem createAutoArrangeItem(ChartContext context) {
        JMenuItem autoArrange = new JMenuItem(AUTO_ARRANGE);
        autoArrange.addActionListener(e -> context.getCommands().getChart().resetSizesToDefault());
        // Greyed out when the chart already reports its default sizes, since resetting would
        // change nothing.
        autoArrange.setEnabled(!context.getCommands().getChart().isDefaultSizes());

        return autoArrange;
    }


    private static JMenuItem createChartScaleItem(ChartContext context) {
        AxisScaleMode scaleStatus = context.getCommonStyleSettings().getAxisScaleMode();
        // The submenu title shows the active mode in parentheses, so the menu shows the current
        // state without being opened.
        JMenu scaleStatusMenu =
            new JMenu(SettingInfo.CHART_SCALE.getShortcutTitle() + " (" + scaleStatus.getTitle() + ")");
        List<JMenuItem> items = getScaleStatusMenu(context);
        for (JMenuItem item : items) {
            // null entries mark separators
            if (item == null) {
                scaleStatusMenu.addSeparator();
                continue;
            }
            scaleStatusMenu.add(item);
        }
        return scaleStatusMenu;
    }

    /**
     * Returns radio items for every AxisScaleMode, then a null, then a mode-specific block, then a
     * null, then four checkboxes shown in every mode. It is public so other menus can reuse it,
     * and any caller must handle the null separator entries itself.
     */
    public static List<JMenuItem> getScaleStatusMenu(final ChartContext context) {
        List<JMenuItem> list = new ArrayList<>();
        // Grouping the radio items makes selecting one mode deselect the others.
        ButtonGroup group = new ButtonGroup();
        CommonStyleSettings commonStyleSettings = context.getCommonStyleSettings();
        YAxisLookAndFeel yAxisLaf = context.getLookAndFeel().getYAxisLookAndFeel();

        for (final AxisScaleMode scaleMode : AxisScaleMode.values()) {
            final JRadioButtonMenuItem item = new JRadioButtonMenuItem(scaleMode.getTitle());
            group.add(item);
            item.setIcon(scaleMode.getIcon(yAxisLaf));
            item.addActionListener(e -> context.getCommands().setScaleStatus(scaleMode, false));
            // The active mode is both selected and drawn in bold.
            if (scaleMode == commonStyleSettings.getAxisScaleMode()) {
                item.setSelected(true);
                item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
            }
            list.add(item);
        }
        // Separator between the mode choices and the options that follow.
        list.add(null);

        // The title includes the current interval formatted in the symbol's price format, for
        // example "<title> (0.25)". The shared listener matches on this same string, so the title
        // and the dispatch check stay consistent within one menu build.
        final String customPriceTitle = SettingInfo.USE_CUSTOM_PRICE_INTERVAL.getShortcutTitle() + " (" +
            context.getExtendedSymbol().getPriceFormat().
                format(commonStyleSettings.getManualAxisRegulator().getInterval()) + ")";

        // All checkboxes share this one listener, which picks a command by comparing the event's
        // action command to each title. No explicit action command is set, so Swing uses the
        // item's text. Renaming a title changes the dispatch, and two items with the same text
        // would trigger the same branch. For any source that is not a JCheckBoxMenuItem, selected
        // is false.
        ActionListener listener = e -> {
            Commands commands = context.getCommands();
            String actionCommand = e.getActionCommand();
            boolean selected = e.getSource() instanceof JCheckBoxMenuItem &&
                ((AbstractButton) e.getSource()).isSelected();

            // An action command that matches none of the titles falls through every branch and
            // does nothing.
            if (SettingInfo.FIT_HIGH_LOW_TO_SCREEN.getShortcutTitle().equals(actionCommand)) {
                commands.setFitHighLowToScreen(selected);
            } else if (SettingInfo.FIT_ORDERS_TO_SCREEN.getShortcutTitle().equals(actionCommand)) {
                commands.setFitOrdersToScreen(selected);
            } else if (SettingInfo.FIT_ALERTS_TO_SCREEN.getShortcutTitle().equals(actionCommand)) {
                commands.setFitAlertsToScreen(selected);
            } else if (SettingInfo.FIT_STUDIES_TO_SCREEN.getShortcutTitle().equals(actionCommand)) {
                commands.setFitStudyToScreen(selected);
            } else if (SettingInfo.FIT_ARROWS_TO_SCREEN.getShortcutTitle().equals(actionCommand)) {
                commands.setFitArrowsToScreen(selected);
            } else if (customPriceTitle.equals(actionCommand)) {
                commands.setUseCustomPriceInterval(selected);
            } else if (SettingInfo.PERCENTAGE_VIEW.getShortcutTitle().equals(actionCommand)) {
                commands.setPercentageView(selected);
            } else if (SettingInfo.PERCENTAGE_BUBBLES.getShortcutTitle().equals(actionCommand)) {
                commands.setPercentageBubbles(selected);
            } else if (SettingInfo.USE_LOG_SCALE.getShortcutTitle().equals(actionCommand)) {
                commands.setLogScale(selected);
            } else if (SettingInfo.KEEP_PRICE_ZOOM.getShortcutTitle().equals(actionCommand)) {
                commands.setKeepPriceZoom(selected);
            } else if (SettingInfo.FIT_PATTERNS_TO_SCREEN.getShortcutTitle().equals(actionCommand)) {
                commands.setFitPatternsToScreen(selected);
            } else if (SettingInfo.FIT_PREDICTED_RANGE_TO_SCREEN.getShortcutTitle().equals(actionCommand)) {
                commands.setFitPredictedRangeToScreen(selected);
            }
        };

        // Each click creates a new settings dialog and opens it on the price axis tab.
        ActionListener openDlgListener = e -> {
            ChartSettingsDialog settingsDialog = ChartSettingsDialog.createDialog(context);
            settingsDialog.showDialog(ChartSettingsDialog.TabInfo.PRICE_AXIS_TAB.getCaption());
        };
        // Only AUTO mode gets the fit-to-screen options. MANUAL and any other mode take the else
        // branch.
        if (commonStyleSettings.getAxisScaleMode() == AxisScaleMode.AUTO) {
            JMenuItem label = new JMenuItem(AUTO_SCALE_SETTINGS_LABEL);
            // A disabled item serves as a non-clickable section header.
            label.setEnabled(false);
            JCheckBoxMenuItem fitHighLowItem =
                new JCheckBoxMenuItem(SettingInfo.FIT_HIGH_LOW_TO_SCREEN.getShortcutTitle());
            fitHighLowItem.setToolTipText(FIT_HIGH_LOW_TOOLTIP);

            fitHighLowItem.addActionListener(listener);
            fitHighLowItem.setSelected(commonStyleSettings.isFitHighLowToScreen());

            JCheckBoxMenuItem fitOrdersItem =
                new JCheckBoxMenuItem(SettingInfo.FIT_ORDERS_TO_SCREEN.getShortcutTitle());
            fitOrdersItem.addActionListener(listener);
            fitOrdersItem.setSelected(commonStyleSettings.isFitOrdersToScreen());

            JCheckBoxMenuItem fitAlertsItem =
                new JCheckBoxMenuItem(SettingInfo.FIT_ALERTS_TO_SCREEN.getShortcutTitle());
            fitAlertsItem.addActionListener(listener);
            fitAlertsItem.setSelected(commonStyleSettings.isFitAlertsToScreen());

            JCheckBoxMenuItem fitStudiesItem =
                new JCheckBoxMenuItem(SettingInfo.FIT_STUDIES_TO_SCREEN.getShortcutTitle());
            fitStudiesItem.addActionListener(listener);
            fitStudiesItem.setSelected(commonStyleSettings.isFitStudiesToScreen());

            JCheckBoxMenuItem fitArrowsItem =
                new JCheckBoxMenuItem(SettingInfo.FIT_ARROWS_TO_SCREEN.getShortcutTitle());
            fitArrowsItem.addActionListener(listener);
            fitArrowsItem.setSelected(commonStyleSettings.isFitArrowsToScreen());

            JCheckBoxMenuItem fitPatterns =
                new JCheckBoxMenuItem(SettingInfo.FIT_PATTERNS_TO_SCREEN.getShortcutTitle());
            fitPatterns.addActionListener(listener);
            fitPatterns.setSelected(commonStyleSettings.isFitPatterns());

            JCheckBoxMenuItem fitPredictedRange =
                new JCheckBoxMenuItem(SettingInfo.FIT_PREDICTED_RANGE_TO_SCREEN.getShortcutTitle());
            fitPredictedRange.addActionListener(listener);
            fitPredictedRange.setSelected(commonStyleSettings.isFitPredictedRange());

            JMenuItem setPriceExpansionsItem =
                new JMenuItem(PRICE_AXIS_EXPANSION_MENU_ITEM);
            // Opens the dialog instead of toggling a setting, so it uses the dialog listener
            // rather than the shared one.
            setPriceExpansionsItem.addActionListener(openDlgListener);
            list.add(label);
            list.add(fitHighLowItem);
            list.add(fitOrdersItem);
            list.add(fitAlertsItem);
            list.add(fitStudiesItem);
            list.add(fitArrowsItem);
            list.add(fitPatterns);
            list.add(fitPredictedRange);
            list.add(setPriceExpansionsItem);
        } else {
            // Header for the block shown in every mode except AUTO.
            JMenuItem label = new JMenuItem(MANUAL_SCALE_SETTINGS_MENU_ITEM);
            label.setEnabled(false);

            JCheckBoxMenuItem keepPriceZoomItem =
                new JCheckBoxMenuItem(SettingInfo.KEEP_PRICE_ZOOM.getShortcutTitle());
            keepPriceZoomItem.addActionListener(listener);

            keepPriceZoomItem.setSelected(commonStyleSettings.isKeepPriceZoom());

            JMenuItem setPriceLimitsItem = new JMenuItem(PRICE_AXIS_EXPANSION_MENU_ITEM);
            setPriceLimitsItem.addActionListener(openDlgListener);
            list.add(label);
            list.add(keepPriceZoomItem);
            list.add(setPriceLimitsItem);
        }
        // Second separator, placed before the options shown regardless of mode.
        list.add(null);
        JCheckBoxMenuItem customPriceInterval = new JCheckBoxMenuItem(customPriceTitle);
        customPriceInterval.addActionListener(listener);
        // Its checked state comes from the manual axis regulator, the same object whose interval
        // appears in the title.
        customPriceInterval.setSelected(commonStyleSettings.getManualAxisRegulator().isUseCustomInterval());

        JCheckBoxMenuItem percentageAxisItem =
            new JCheckBoxMenuItem(SettingInfo.PERCENTAGE_VIEW.getShortcutTitle());
        percentageAxisItem.addActionListener(listener);
        percentageAxisItem.setSelected(commonStyleSettings.isPercentageView());

        JCheckBoxMenuItem percentageBubblesItem =
            new JCheckBoxMenuItem(SettingInfo.PERCENTAGE_BUBBLES.getShortcutTitle());
        percentageBubblesItem.addActionListener(listener);
        // Bubbles can be toggled only while percentage view is on. The checkbox still shows its
        // stored value when disabled.
        percentageBubblesItem.setEnabled(commonStyleSettings.isPercentageView());
        percentageBubblesItem.setSelected(commonStyleSettings.isPercentageBubbles());

        JCheckBoxMenuItem useLogScaleItem = new JCheckBoxMenuItem(SettingInfo.USE_LOG_SCALE.getShortcutTitle());
        useLogScaleItem.addActionListener(listener);
        useLogScaleItem.setSelected(commonStyleSettings.isLogScale());

        // These are added after the mode-specific block, so they always come last in the list.
        list.add(customPriceInterval);
        list.add(percentageAxisItem);
        list.add(percentageBubblesItem);
        list.add(useLogScaleItem);

        return list;
    }
}
