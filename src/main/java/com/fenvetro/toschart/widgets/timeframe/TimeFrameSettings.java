/*
 * Builds the time-frame setup view shown either in a popup menu or in a modal dialog: a Favorites
 * tab and a Time Frame tab holding a TimeFrameChooserPanel with a footer of OK, Cancel and,
 * outside seasonality mode, a favorites button. The close callback given by each builder hides the
 * popup or disposes the dialog; it is run by Cancel and by OK after a successful apply, and is
 * also handed to the favorites panel. The tab icon follows the selected aggregation type, and the
 * favorites button is refreshed whenever the chosen time frame or the favorites panel changes.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.utils.FavoriteTimeFrames;
import com.fenvetro.toschart.widgets.DialogFooterBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

public class TimeFrameSettings {

    private static final String FAVORITES_TAB_TITLE = LocalizerHook.getString_u("toschart.control.TimeFrameSettings.FavoritesTabTitle", "Favorites");
    private static final String DIALOG_TITLE = LocalizerHook.getString_u(
            "toschart.control.menu.StyleSubmenuCreator.DialogTitle", "Time Frame Setup");

    private final ChartLookAndFeel laf;
    private final JTabbedPane tabbedPane;
    private final ChartContext context;
    private final TimeFrameChooserPanel timeFramePanel;
    private final FavoriteTimeFramesPanel favoritesPanel;
    private final JPanel view;
    private final Runnable closeCallback;
    /**
     * Stays null in seasonality mode; the footer only adds it when set, so it must be created
     * before createTimeFramePanelFooter runs.
     */
    private JButton favoritesButton;

    private TimeFrameSettings(ChartContext context, Runnable closeCallback, boolean uniformFooter) {
        this.context = context;
        this.closeCallback = closeCallback;
        laf = context.getLookAndFeel();
        view = new JPanel(new BorderLayout());

        tabbedPane = new JTabbedPane();

        favoritesPanel = new FavoriteTimeFramesPanel(context, closeCallback);
        Icon favoriteIcon = laf.getAggregationLookAndFeel().getFavoriteTimePeriodSelectedIcon();
        tabbedPane.addTab(FAVORITES_TAB_TITLE, favoriteIcon, favoritesPanel);

        JPanel timeFramePanelContainer = new JPanel(new BorderLayout());
        ChartAggregationSettings aggregationSettings = context.getStyleSettings().getChartAggregationSettings();
        ChartMode chartMode = context.getChartMode();
        timeFramePanel = new TimeFrameChooserPanel(laf, chartMode, TimeDef.CHART_DATA.getTimeZone(), aggregationSettings);
        timeFramePanel.addSelectedAggregationListener(this::updateTimeFrameTabIcon);
        timeFramePanelContainer.add(timeFramePanel, BorderLayout.CENTER);
        if (!chartMode.getConfiguration().isSeasonality()) {
            favoritesButton = createFavoritesButton();
            timeFramePanel.addSelectedTimeFrameListener(this::updateFavoritesButton);
            // Sets the button's initial state, since the listener only fires on later changes.
            updateFavoritesButton(timeFramePanel.getSettings());
        }
        JPanel timeFramePanelFooter = createTimeFramePanelFooter(uniformFooter);
        timeFramePanelContainer.add(timeFramePanelFooter, BorderLayout.SOUTH);
        tabbedPane.addTab(StringConstants.TIME_FRAME, timeFramePanelContainer);
        // Done after the Time Frame container is complete so the Favorites tab gets the same
        // preferred size as the fully built time-frame content.
        favoritesPanel.setPreferredSize(timeFramePanelContainer.getPreferredSize());
        view.add(tabbedPane);

        // The same choice TimeFrameChooserPanel makes, so the initial icon matches the first card
        // shown; later changes arrive through the aggregation listener.
        ChartAggregationType aggregationType = chartMode.getConfiguration().isRegular() ?
                aggregationSettings.getSelectedCommonAggType() : ChartAggregationType.TIME;
        updateTimeFrameTabIcon(aggregationType);


        // Any state change reported by the favorites panel re-evaluates the button against the
        // currently chosen settings.
        favoritesPanel.addStateChangedListener(() -> updateFavoritesButton(timeFramePanel.getSettings()));
    }

    /**
     * Builds popup menu with time frame settings panel.
     *
     * @param context the context of chart for which the menu is being build
     * @return the popup menu with time frame settings panel
     */
    public static JPopupMenu buildPopupMenu(ChartContext context) {
        JPopupMenu popupMenu = new JPopupMenu();
        // Closing hides the popup; the uniform footer is styled to blend with the panel.
        TimeFrameSettings timeFrameSettings = new TimeFrameSettings(context, () -> popupMenu.setVisible(false), true);
        popupMenu.add(timeFrameSettings.getView());
        return popupMenu;
    }

    /**
     * Builds dialog with time frame setting panel.
     *
     * @param context the context of chart for which the dialog is being build
     * @return the dialog with time frame setting panel
     */
    public static JDialog buildDialog(ChartContext context) {
        Window owner = context.getCommands().getChart().getParentWindow();
        // Application-modal, so other windows of the application are blocked while it is open.
        JDialog dialog = new JDialog(owner, DIALOG_TITLE, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setLayout(new BorderLayout());

        TimeFrameSettings timeFrameSettings = new TimeFrameSettings(context, dialog::dispose, false);
        JPanel view = timeFrameSettings.getView();

        dialog.add(view, BorderLayout.CENTER);
        dialog.setResizable(false);
        // pack runs before setLocationRelativeTo so the dialog is centred using its final size.
        dialog.pack();
        dialog.setLocationRelativeTo(owner);

        return dialog;
    }

    private JPanel getView() {
        return view;
    }

    /**
     * OK validates and applies via applySelectedSettings; Cancel only runs the close callback,
     * leaving the chart untouched.
     */
    private JPanel createTimeFramePanelFooter(boolean uniformFooter) {
        JButton primaryActionButton = laf.getComponentFactory().createPrimaryActionButton(StringConstants.OK_BUTTON);
        primaryActionButton.addActionListener(e -> applySelectedSettings());
        JButton cancelButton = new JButton(StringConstants.CANCEL_BUTTON);
        cancelButton.addActionListener(e -> closeCallback.run());

        DialogFooterBuilder builder = laf.getDialogComponentFactory()
                .createDialogFooterBuilder()
                .withPrimaryButton(primaryActionButton)
                .withRightButtons(cancelButton);

        if (favoritesButton != null) {
            builder.withLeftButtons(favoritesButton);
        }

        JPanel footer = builder.build();

        // For the popup the footer gets a compact empty border and takes the chooser panel's
        // background, also set on each direct child of the footer.
        if (uniformFooter) {
            footer.setBorder(laf.getBorderFactory().createEmptyBorder(0.5f, 1, 0.5f, 1));

            Color background = timeFramePanel.getBackground();
            footer.setBackground(background);
            Stream.of(footer.getComponents()).forEach(component -> component.setBackground(background));
        }

        return footer;
    }

    /**
     * Toggles the current time frame: if FavoriteTimeFrames already contains it, it is removed
     * from the store and from the favorites panel, otherwise added to both; the button is then
     * refreshed for the same settings.
     */
    private JButton createFavoritesButton() {
        JButton favoritesButton = FavoritesButton.createFavoritesButton(laf);
        favoritesButton.addActionListener(e -> {
            TimeFrameAggregationSettings settings = timeFramePanel.getSettings();
            TimeFrame timeFrame = settings.toTimeFrame();
            if (!FavoriteTimeFrames.contains(timeFrame)) {
                FavoriteTimeFrames.addToFavorites(timeFrame);
                favoritesPanel.addFavoriteItem(settings);
            } else {
                FavoriteTimeFrames.removeFromFavorites(timeFrame);
                favoritesPanel.removeFavoriteItem(settings);
            }
            updateFavoritesButton(settings);

        });
        return favoritesButton;
    }

    private void updateFavoritesButton(TimeFrameAggregationSettings settings) {
        FavoritesButton.updateFavoritesButton(favoritesButton, settings, TimeDef.CHART_DATA.getTimeZone(), laf.getAggregationLookAndFeel());
    }

    /**
     * Maps TICK, TIME and PRICE_RANGE to their custom icons; any other type throws
     * IllegalArgumentException.
     */
    private void updateTimeFrameTabIcon(ChartAggregationType aggregationType) {
        Icon tabIcon;
        switch (aggregationType) {
            case TICK:
                tabIcon = laf.getAggregationLookAndFeel().getCustomTickPeriodIcon();
                break;
            case TIME:
                tabIcon = laf.getAggregationLookAndFeel().getCustomTimePeriodIcon();
                break;
            case PRICE_RANGE:
                tabIcon = laf.getRangeBarsLookAndFeel().getCustomPriceRangeIcon();
                break;
                default:
                    throw new IllegalArgumentException("Unsupported aggregation type: " + aggregationType);
        }
        // The tab is found by title, so this relies on it matching the title given when the tab
        // was added.
        tabbedPane.setIconAt(tabbedPane.indexOfTab(StringConstants.TIME_FRAME), tabIcon);
    }

    /**
     * If validation fails nothing is applied and the view stays open; otherwise the settings go to
     * applyChartAggregationOnlyIfChanged before the view closes.
     */
    private void applySelectedSettings() {
        boolean valid = timeFramePanel.validateInput();
        if (valid) {
            TimeFrameAggregationSettings settings = timeFramePanel.getSettings();
            context.getCommands().applyChartAggregationOnlyIfChanged(settings);
            closeCallback.run();
        }
    }
}
