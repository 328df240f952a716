/*
 * Builds the body of a time-frame popup with three rows: the current time frame with a favorite
 * toggle on top, a scrollable list of the other quick time frames in the middle, and a customize
 * entry at the bottom. The constructor adds these rows; the customize row is added only when quick
 * time frames are editable. Clicking an enabled row first runs closeCallback and then asks the
 * chart commands to apply that aggregation. Outside code keeps the list in step through
 * addFavoriteItem and removeFavoriteItem. Both read currentSelectedSettings and the toggle button,
 * which createCurrentTimeFramePanel sets while the constructor runs.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.central.rangebars.PriceRange;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.control.laf.RangeBarsLookAndFeel;
import com.fenvetro.toschart.control.settingsdialog.ChartSettingsDialog;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModeConfiguration;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.PriceRangeAggregationSettings;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.utils.FavoriteTimeFrames;
import com.fenvetro.toschart.widgets.ScrollablePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

class FavoriteTimeFramesPanel extends JPanel {

    private static final String CUSTOMIZE_LIST_MENU_ITEM = LocalizerHook.getString_u(
        "toschart.control.FavoriteTimeFramesPanel.CustomizeListMenuItem", "Customize list...");

    private static final float ICON_TEXT_GAP = 0.7f;
    private static final float BORDER_WIDTH = 0.4f;

    private final ChartContext context;
    private final ChartLookAndFeel laf;
    /**
     * Maps each listed row's settings to its row component, for disabled rows too, so
     * removeFavoriteItem can find and drop any of them.
     */
    private final Map<TimeFrameAggregationSettings, Component> settingComponents = new HashMap<>();
    private final Runnable closeCallback;
    /**
     * Run after the toggle button adds or removes the current time frame in FavoriteTimeFrames.
     */
    private final List<Runnable> stateChangedListenersHolder  = new ArrayList<>();

    /**
     * Set by createFavoritesPanel and later changed in place by addFavoriteItem and
     * removeFavoriteItem.
     */
    private JPanel favoritesPanel;
    private TimeFrameAggregationSettings currentSelectedSettings;
    /**
     * Stays null in seasonality mode, which the null check in
     * FavoritesButton.updateFavoritesButton allows for.
     */
    private JButton addCurrentToFavoritesButton;

    public FavoriteTimeFramesPanel(ChartContext context, Runnable closeCallback) {
        super(new BorderLayout());
        this.context = context;
        this.closeCallback = closeCallback;
        this.laf = context.getLookAndFeel();

        boolean quickTimeFramesEditable = context.isQuickTimeFramesEditable();

        add(createCurrentTimeFramePanel(), BorderLayout.NORTH);
        add(createFavoritesPanel(), BorderLayout.CENTER);
        if (quickTimeFramesEditable) {
            add(createCustomizeItem(), BorderLayout.SOUTH);
        }
    }

    private Container createFavoritesPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // The list is copied so that removing the current time frame leaves the context's own list
        // unchanged; List.remove drops only the first entry equal to it.
        List<TimeFrame> favoriteTimeFrames = new ArrayList<>(context.getQuickCustomTimeFrames());
        favoriteTimeFrames.remove(context.takeCurrentAggregationSettings().toTimeFrame());

        panel.add(new JSeparator(), BorderLayout.NORTH);

        ChartModeConfiguration modeConfiguration = context.getChartMode().getConfiguration();
        favoritesPanel = new JPanel();

        favoritesPanel.setLayout(new BoxLayout(favoritesPanel, BoxLayout.Y_AXIS));
        // Rows the chart mode does not allow are still listed, but built as disabled rows.
        for (TimeFrame quickPeriod : favoriteTimeFrames) {
            TimeFrameAggregationSettings settings = createTimeFrameSettings(quickPeriod);
            boolean allowedTimeFrame = isTimeFrameAllowed(modeConfiguration, settings);

            favoritesPanel.add(createFavouritesMenuItem(settings, allowedTimeFrame));
        }
        // Horizontal scrolling is turned off, so when there are many favorites only the vertical
        // scroll bar can appear.
        ScrollablePanel scrollablePanel = new ScrollablePanel(new BorderLayout(), false, true);
        scrollablePanel.add(favoritesPanel, BorderLayout.CENTER);
        JScrollPane scrollPane = new JScrollPane(scrollablePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    /**
     * A time frame is allowed when its aggregation type is in the mode's allowed list; monkey
     * modes also bound the length of its time period.
     */
    private static boolean isTimeFrameAllowed(ChartModeConfiguration conf, TimeFrameAggregationSettings settings) {
        List<ChartAggregationType> allowedTypes = Arrays.asList(conf.getAggregationTypesAllowed());
        if (!allowedTypes.contains(settings.getType())) {
            return false;
        }
        if (!conf.isMonkey()) {
            return true;
        }
        return isTimeFrameAllowedForMonkeyBars(conf, settings);
    }

    /**
     * Rejects ChartRange.MAX and allows a zero-length range. Any other range must not be longer
     * than the limit times 365 days; with a limit of 2 that is 730 days, so a three-year range is
     * disabled.
     */
    private static boolean isTimeFrameAllowedForMonkeyBars(ChartModeConfiguration conf,
                                                           TimeFrameAggregationSettings settings)
    {
        ChartRange range = settings.getTimePeriod();
        if (range.equals(ChartRange.MAX)) {
            return false;
        }
        if (range.getLength() == 0) {
            return true;
        }
        // the limit is given in 365-day years
        return ChartRangeHelper.calculateRangeLengthMillis(range)
                <= TimeUnit.DAYS.toMillis(365) * conf.getTimeFrameLengthLimit();
    }

    private static boolean isPriceAggregationSettings(TimeFrameAggregationSettings settings) {
        return settings.getType() == ChartAggregationType.PRICE_RANGE;
    }

    /**
     * Price-range favorites take the range type from the chart's current price aggregation style,
     * so the row shows and applies the range type in use now, not a stored one.
     */
    private TimeFrameAggregationSettings createTimeFrameSettings(TimeFrame period) {
        TimeFrameAggregationSettings settings = TimeFrameAggregationSettings.createFromTimeFrame(period);
        if (isPriceAggregationSettings(settings)) {
            PriceRangeAggregationSettings priceSettings = (PriceRangeAggregationSettings) settings;
            RangeType currentRangeType = context.getStyleSettings()
                    .getChartAggregationSettings().getPriceAggregationSettings().getRangeType();
            priceSettings.setRangeType(currentRangeType);
        }
        return settings;
    }

    /**
     * Sets currentSelectedSettings, which the toggle button and the add and remove methods then
     * compare against. No toggle button is made in seasonality mode.
     */
    private Component createCurrentTimeFramePanel() {
        currentSelectedSettings = context.takeCurrentAggregationSettings();
        TimeFrame selectedFrame = currentSelectedSettings.toTimeFrame();
        if (!context.getChartMode().getConfiguration().isSeasonality()) {
            addCurrentToFavoritesButton = createAddToFavoritesButton(selectedFrame);
            updateAddToFavoritesButton();
        }

        return createCurrentTimeFrameMenuItem(currentSelectedSettings, addCurrentToFavoritesButton);
    }

    /**
     * The listener captures selectedFrame when the button is built, and each click flips that
     * frame's membership in FavoriteTimeFrames. It then redraws the button before telling the
     * state listeners.
     */
    private JButton createAddToFavoritesButton(TimeFrame selectedFrame) {
        JButton button = FavoritesButton.createFavoritesButton(laf);
        button.addActionListener(e -> {
            if (!FavoriteTimeFrames.contains(selectedFrame)) {
                FavoriteTimeFrames.addToFavorites(selectedFrame);
            } else {
                FavoriteTimeFrames.removeFromFavorites(selectedFrame);
            }
            updateAddToFavoritesButton();
            stateChangedListenersHolder.forEach(Runnable::run);
        });
        return button;
    }

    private void updateAddToFavoritesButton() {
        FavoritesButton.updateFavoritesButton(addCurrentToFavoritesButton, currentSelectedSettings,
                TimeDef.CHART_DATA.getTimeZone(), laf.getAggregationLookAndFeel());
    }

    /**
     * The toggle state is refreshed before the early return, so it stays correct even when the
     * current time frame itself is the one being added. Any other time frame is added as an
     * enabled row at the end of the list.
     */
    public void addFavoriteItem(TimeFrameAggregationSettings settings) {
        updateAddToFavoritesButton();
        if (FavoriteTimeFrames.isSameTimeFrameSettings(settings, currentSelectedSettings)) {
            return;
        }
        Component component = createFavouritesMenuItem(settings, true);
        favoritesPanel.add(component);
    }

    /**
     * Looks for the first mapped settings that count as the same time frame and removes its row
     * from both the map and the list. Iteration follows HashMap order; if nothing matches, nothing
     * changes.
     */
    public void removeFavoriteItem(TimeFrameAggregationSettings settings) {
        updateAddToFavoritesButton();
        if (FavoriteTimeFrames.isSameTimeFrameSettings(settings, currentSelectedSettings)) {
            return;
        }
        settingComponents.keySet().stream()
                .filter(s -> FavoriteTimeFrames.isSameTimeFrameSettings(s, settings))
                .findFirst().ifPresent(s -> favoritesPanel.remove(settingComponents.remove(s)));
    }

    public void addStateChangedListener(Runnable listener) {
        stateChangedListenersHolder.add(listener);
    }

    /**
     * The title is built with the seasonality flag, while favorite rows always pass false. The
     * popup is closed before the aggregation is applied.
     */
    private Component createCurrentTimeFrameMenuItem(TimeFrameAggregationSettings settings, JButton addButton) {
        Runnable selectAction = () -> {
            closeCallback.run();
            context.getCommands().applyChartAggregationOnlyIfChanged(settings);
        };
        boolean seasonality = context.getChartMode().getConfiguration().isSeasonality();
        String title = settings.getFormatter().getShortTitle(TimeDef.CHART_DATA.getTimeZone(), seasonality);
        Icon icon = getTimeFrameIcon(settings);
        return createMenuItemWithRightButton(title, icon, selectAction, addButton);
    }

    private Component createFavouritesMenuItem(TimeFrameAggregationSettings settings, boolean enabled) {
        String text = settings.getFormatter().getShortTitle(TimeDef.CHART_DATA.getTimeZone(), false);
        Icon icon = getTimeFrameIcon(settings);
        if (!enabled) {
            Component component = createDisabledMenuItem(text, icon);
            settingComponents.put(settings, component);
            return component;
        }
        Runnable selectAction = () -> {
            closeCallback.run();
            context.getCommands().applyChartAggregationOnlyIfChanged(settings);
        };
        Component component = createMenuItem(text, icon, selectAction);
        settingComponents.put(settings, component);
        return component;
    }

    /**
     * Closes the popup and then opens the chart settings dialog on the quick time frames tab.
     */
    private Component createCustomizeItem() {
        Runnable action = () -> {
            closeCallback.run();
            ChartSettingsDialog settingsDialog = ChartSettingsDialog.createDialog(context);
            settingsDialog.showDialog(ChartSettingsDialog.TabInfo.QUICK_TIME_FRAMES_TAB.getCaption());
        };

        JPanel panel = new JPanel(null);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JSeparator());
        panel.add(createMenuItem(CUSTOMIZE_LIST_MENU_ITEM, null, action));
        return panel;
    }

    /**
     * For price-range settings the tick count is looked up among the predefined PriceRange values;
     * when none matches, the custom range icon is used. Other types get their icon from the
     * aggregation period.
     */
    private Icon getTimeFrameIcon(TimeFrameAggregationSettings settings) {
        Icon icon;
        if (isPriceAggregationSettings(settings)) {
            RangeBarsLookAndFeel rangeLaf = laf.getRangeBarsLookAndFeel();
            int range = ((PriceRangeAggregationSettings) settings).getPriceRangeTicks();
            PriceRange priceRange = PriceRange.getPredefinedByValue(range);
            icon = priceRange == null ? rangeLaf.getCustomPriceRangeIcon() : rangeLaf.getPriceRangeIcon(priceRange);
        } else {
            icon = laf.getAggregationLookAndFeel().getAggregationPeriodIcon(settings.getAggregationPeriod());
        }
        return icon;
    }

    private Component createMenuItem(String text, Icon icon, Runnable action) {
        return buildCustomMenuItem(text, icon, action, true, null);
    }

    private Component createMenuItemWithRightButton(String text, Icon icon, Runnable action, JButton rightButton) {
        return buildCustomMenuItem(text, icon, action, true, rightButton);
    }

    private Component createDisabledMenuItem(String text, Icon icon) {
        return buildCustomMenuItem(text, icon, null, false, null);
    }

    /**
     * Disabled rows get the disabled foreground and no listeners, which is why action may be null
     * only when enabled is false. The action fires on mouse release over the label only, not over
     * the panel margin or the right-hand button.
     */
    private Component buildCustomMenuItem(String text, Icon icon, Runnable action,
                                          boolean enabled, JButton rightButton)
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(laf.getAggregationLookAndFeel().getTimePeriodMenuBackground());

        JLabel periodLabel = createLabel(text, icon);
        panel.add(periodLabel, BorderLayout.CENTER);
        if (rightButton != null) {
            panel.add(rightButton, BorderLayout.EAST);
        }

        if (!enabled) {
            periodLabel.setForeground(laf.getAggregationLookAndFeel().getTimePeriodMenuDisabledForeground());
        } else {
            addHighlightListener(panel, periodLabel);
            periodLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    action.run();
                }
            });
        }
        return panel;
    }

    /**
     * The same listener is added to the panel and to its label. Moving from the panel onto the
     * label raises an exit event on the panel.
     */
    private void addHighlightListener(JPanel panel, JLabel label) {
        final AggregationLookAndFeel aggregationLaf = laf.getAggregationLookAndFeel();
        MouseListener listener = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                panel.setBackground(aggregationLaf.getTimePeriodMenuSelectedBackground());
                label.setForeground(aggregationLaf.getTimePeriodMenuSelectedForeground());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // The pointer position is relative to the component that raised the event. If the
                // deepest component under it still lies inside the row, the highlight is kept;
                // otherwise normal colors come back.
                Component component = SwingUtilities.getDeepestComponentAt(e.getComponent(), e.getX(), e.getY());
                if (component != null && SwingUtilities.isDescendingFrom(component, panel)) {
                    return;
                }
                panel.setBackground(aggregationLaf.getTimePeriodMenuBackground());
                label.setForeground(aggregationLaf.getTimePeriodMenuForeground());
            }
        };
        panel.addMouseListener(listener);
        label.addMouseListener(listener);
    }

    /**
     * The icon gap and border are given in font-size units and turned into pixels, so spacing
     * grows with the configured font size.
     */
    private JLabel createLabel(String text, Icon icon) {
        JLabel label = laf.getComponentFactory().createFlatLabel();
        label.setText(text);
        label.setIcon(icon);
        label.setOpaque(false);
        FontSizeConverter converter = laf.getFontSizeConverter();
        label.setIconTextGap(converter.convertFontSizeToPixels(ICON_TEXT_GAP));
        label.setBorder(laf.getBorderFactory().createEmptyBorder(converter.convertFontSizeToPixels(BORDER_WIDTH)));
        label.setForeground(laf.getAggregationLookAndFeel().getTimePeriodMenuForeground());
        return label;
    }
}
