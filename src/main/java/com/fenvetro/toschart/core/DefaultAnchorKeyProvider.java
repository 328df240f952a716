/*
 * Chooses which price key drawings anchor to at the top, bottom, open and close of a bar, based on
 * the first candle model of the chart's base indicator. With no base indicator or model it falls
 * back to the fixed SymbolUtil keys. Line and area styles have no high or low, so top and bottom
 * then use the close key. Listeners added here are notified only when fireChartChangedEvent is
 * called.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;

import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * This {@link AnchorKeyProvider} implementation returns top/bottom/open/close keys of a base indicator.
 */
class DefaultAnchorKeyProvider implements AnchorKeyProvider {

    /**
     * Styles drawn from a single value per bar; for these, top and bottom anchors fall back to
     * close.
     */
    private static final EnumSet<ChartHlocStyle> STYLES_WITHOUT_HIGH_AND_LOW = EnumSet
        .of(ChartHlocStyle.LINE, ChartHlocStyle.AREA);

    private final ListenersHandler<String> handler = new ListenersHandler<String>();
    private final ChartContext chartContext;

    public DefaultAnchorKeyProvider(ChartContext chartContext) {
        this.chartContext = chartContext;
    }

    @Override
    public DoubleKey getTopAnchorKey() {
        RegularHlocModel<PaletteBasedColor> hloc = getSymbolHloc();
        // For example, a LINE base style makes this return the close key, while a missing model
        // returns SymbolUtil.HIGH.
        return (hloc == null) ? SymbolUtil.HIGH : hasHighAndLow(hloc) ? hloc.getHighKey() : hloc.getCloseKey();
    }

    @Override
    public DoubleKey getBottomAnchorKey() {
        RegularHlocModel<PaletteBasedColor> hloc = getSymbolHloc();
        return (hloc == null) ? SymbolUtil.LOW : hasHighAndLow(hloc) ? hloc.getLowKey() : hloc.getCloseKey();
    }

    @Override
    public DoubleKey getCloseAnchorKey() {
        RegularHlocModel<PaletteBasedColor> hloc = getSymbolHloc();
        return (hloc == null) ? SymbolUtil.CLOSE : hloc.getCloseKey();
    }

    @Override
    public DoubleKey getOpenAnchorKey() {
        RegularHlocModel<PaletteBasedColor> hloc = getSymbolHloc();
        return (hloc == null) ? SymbolUtil.OPEN : hloc.getOpenKey();
    }

    /**
     * Returns null when there is no base indicator or its model list is empty; only the first
     * model is ever used.
     */
    @Nullable
    private RegularHlocModel<PaletteBasedColor> getSymbolHloc() {
        Indicator baseIndicator = chartContext.getBaseSubgraph().getBaseIndicator();
        if (baseIndicator == null) {
            return null;
        }
        // The base indicator must use thinkscript UI settings; any other settings type throws
        // ClassCastException.
        ThinkscriptIndicatorUISettings uiSettings = baseIndicator.getIndicatorModel()
            .getUiSettings();
        List<RegularHlocModel<PaletteBasedColor>> hlocs = uiSettings.getHlocs();
        return hlocs.isEmpty() ? null : hlocs.get(0);
    }

    private static boolean hasHighAndLow(RegularHlocModel<PaletteBasedColor> hloc) {
        return !STYLES_WITHOUT_HIGH_AND_LOW.contains(hloc.getType());
    }

    @Override
    public Closeable addListener(ModelListener<String> listener) {
        return handler.addListener(listener);
    }

    /**
     * The method for external listeners to notify properly
     */
    @Override
    public void fireChartChangedEvent() {
        // Fires with a null payload, since listeners are only told that something changed.
        handler.fireEvent(null);
    }
}
