package com.fenvetro.toschart.facade;

import com.fenvetro.gui.LookAndFeelSize;
import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.shortcuts.api.ChartShortcutsService;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.JMenuItem;

/**
 * Defines signatures of the methods related to displaying some UI elements, such as menu items or windows.
 * For menu items there should be a convention used within the product.
 * For windows an icon is defined to show over the window.
 * Window title can be amended via corresponding method.
 */
public interface ExternalUiService extends ChartShortcutsService, ExternalNotificationService {
    /**
     * Provides outer menu items
     *
     * @param chartedOrders       list of selected orders
     * @param chartedVideos       list of selected videos
     * @param clickedOption       a clicked option
     * @param clickPriceYCoord    a {@code y} point on which a mouse was clicked
     * @param mouseEvent          a click event
     *
     * @return {@link Collection} of menu items
     */
    Collection<JMenuItem> getOuterMenuItems(Collection<ChartedOrder> chartedOrders, Collection<ChartedVideo> chartedVideos,
                                            OptionInfo clickedOption, double clickPriceYCoord, MouseEvent mouseEvent);

    /**
     * Provides ToS look-and-feel size for TvChart
     * @return {@link LookAndFeelSize}
     */
    LookAndFeelSize takeLafSize();

    /**
     * Provides initial zoom state for TvChart
     * @return {@link ZoomState}
     */
    ZoomState getInitialZoomState();

    /**
     * Defines if TvChart is used in preview mode
     * @return {@code true} if preview, {@code false} otherwise.
     */
    boolean isPreviewMode();

    /**
     * Provides the most recent bars count for TvChart
     * @return the most recent bars count for TvChart
     */
    int getMostRecentBarsCount();

    /**
     * Provides application title images
     * @return icon
     */
    List<? extends Image> getApplicationTitleImages();

    /**
     * Defines if the ActiveTrader Y axis model is used in TvChart
     * @return {@code true} if ActiveTrader Y axis model is used, {@code false} otherwise.
     */
    boolean isActiveTraderYModel();

    /**
     * Provides available audio alerts in the product
     * @return array of audio alert names
     */
    ThinkScriptEnum<String>[] provideSoundConstants();

    /**
     * Appends application specific info to the default window title.
     * @param windowTitle default window title
     * @return window title which will be shown for TvChart window
     */
    String getWindowTitle(String windowTitle);

    /**
     * Provides TvChart menu item
     * @return TvChart menu item
     */
    Optional<JMenuItem> getTvChartMenu();
}
