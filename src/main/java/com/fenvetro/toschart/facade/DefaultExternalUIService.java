/*
 * Provides fallback UI behaviour for a chart: it adds no outer menu items, shows no popups, plays
 * no sounds and sends no messages. It also reports fixed defaults such as a small look and feel
 * size, ten recent bars and automatic zoom. Subclasses add context menu entries by overriding
 * getMenuItems, because getOuterMenuItems is final and always routes through it.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.gui.LookAndFeelSize;
import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.thinkscript.functions.DefaultSoundStub;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.shortcuts.DefaultShortcutsService;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.JMenuItem;

public class DefaultExternalUIService extends DefaultShortcutsService implements ExternalUiService {

    /**
     * Holds the result of the last getOuterMenuItems call, replaced on each call.
     */
    private Collection<JMenuItem> outerMenuItems;

    @Override
    public final Collection<JMenuItem> getOuterMenuItems(final Collection<ChartedOrder> orders, final Collection<ChartedVideo> videos,
            final OptionInfo optionData, final double price, final MouseEvent me) {
        // Delegates to the overridable getMenuItems and keeps the collection before returning it.
        this.outerMenuItems = getMenuItems(orders, videos, optionData, price, me);
        return outerMenuItems;
    }

    /**
     * Default does nothing; the same holds for showCancelAlertsPopup.
     */
    public void showCancelOrdersPopup(final MouseEvent me, final Collection<Integer> ordersIds) {

    }

    public void showCancelAlertsPopup(final MouseEvent me, final Collection<Integer> alertsIds) {

    }

    /**
     * The default returns an empty list, so no outer menu items appear unless a subclass overrides
     * this.
     */
    protected Collection<JMenuItem> getMenuItems(final Collection<ChartedOrder> orders, final Collection<ChartedVideo> videos,
            final OptionInfo optionInfo, final double price, final MouseEvent me) {
        return Collections.emptyList();
    }

    @Override
    public LookAndFeelSize takeLafSize() {
        return LookAndFeelSize.SMALL;
    }

    @Override
    public int getMostRecentBarsCount() {
        // A fixed count of 10 bars is reported whatever the chart holds.
        return 10;
    }

    @Override
    public ZoomState getInitialZoomState() {
        return ZoomState.ZOOM_AUTO;
    }

    @Override
    public boolean isPreviewMode() {
        return false;
    }

    @Override
    public boolean isActiveTraderYModel() {
        return false;
    }

    @Override
    public ThinkScriptEnum<String>[] provideSoundConstants() {
        return DefaultSoundStub.values();
    }

    @Override
    public void sendMessage(final String link) {
        // do nothing
    }

    @Override
    public void playSound(final String sound) {
        // do nothing
    }

    @Override
    public List<? extends Image> getApplicationTitleImages() {
        return Collections.emptyList();
    }

    @Override
    public String getWindowTitle(final String title) {
        // Maps a null title to an empty string and returns any other title unchanged.
        return title != null ? title : "";
    }

    @Override
    public Optional<JMenuItem> getTvChartMenu() {
        return Optional.empty();
    }
}
