/*
 * Helpers that build the star-style favorite toggle button and later set its icon, enabled state
 * and tooltip. The state comes from whether the settings' time frame is already in
 * FavoriteTimeFrames and whether that list has reached its limit.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.utils.FavoriteTimeFrames;

import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.JButton;

import org.jetbrains.annotations.Nullable;

class FavoritesButton {

    private static final String ADD_TO_FAVORITES_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.timeframe.widgets.FavoritesButton.AddToFavoritesTooltip",
        "Add %s to favorites");
    private static final String REMOVE_FROM_FAVORITES_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.timeframe.widgets.FavoritesButton.RemoveFromFavoritesTooltip",
        "Remove %s from favorites");
    private static final String LIMIT_REACHED_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.timeframe.widgets.FavoritesButton.LimitReachedTooltip",
        "You've reached the limit of favorite time frames");

    private FavoritesButton() {
    }

    /**
     * The button is not focusable, so clicking it leaves keyboard focus where it was.
     */
    static JButton createFavoritesButton(ChartLookAndFeel laf) {
        Icon unselectedIcon = laf.getAggregationLookAndFeel().getFavoriteTimePeriodUnselectedIcon();
        JButton button = laf.getComponentFactory().createIconButton(unselectedIcon);
        button.setFocusable(false);
        return button;
    }

    /**
     * A null button is accepted and ignored, for panels where no toggle was created. A time frame
     * already in favorites always keeps the button enabled so it can be removed. Otherwise the
     * button is disabled once the limit is reached and shows the limit message instead of the add
     * tooltip.
     */
    static void updateFavoritesButton(@Nullable JButton favoritesButton,
                                      TimeFrameAggregationSettings settings,
                                      TimeZone timeZone, AggregationLookAndFeel aggregationLaf)
    {
        if (favoritesButton == null) {
            return;
        }
        boolean exists = FavoriteTimeFrames.contains(settings.toTimeFrame());
        // The short title fills the %s in the add and remove tooltip templates.
        String settingsName = settings.getFormatter().getShortTitle(timeZone, false);

        if (exists) {
            favoritesButton.setEnabled(true);
            favoritesButton.setIcon(aggregationLaf.getFavoriteTimePeriodSelectedIcon());
            favoritesButton.setToolTipText(String.format(REMOVE_FROM_FAVORITES_TOOLTIP, settingsName));
        } else {
            boolean limitReached = FavoriteTimeFrames.isLimitReached();
            favoritesButton.setEnabled(!limitReached);
            String tooltip = limitReached ? LIMIT_REACHED_TOOLTIP :
                    String.format(ADD_TO_FAVORITES_TOOLTIP, settingsName);
            favoritesButton.setToolTipText(tooltip);
            favoritesButton.setIcon(aggregationLaf.getFavoriteTimePeriodUnselectedIcon());
        }
    }

}
