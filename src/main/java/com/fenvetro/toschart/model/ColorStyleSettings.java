package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.core.seasonality.SeasonalityPallete;

/**
 * Storage for all color settings for all types of charts.
 *
 * Color palette are mutables obects. To make clones of {@link ColorStyleSettings} used
 * method {@link #clone()}
 */
@SuppressWarnings({"Duplicates"})
public class ColorStyleSettings implements Cloneable {
    private static final Logging log = Logging.getLogging(ColorStyleSettings.class);
    // Every settings object starts with its own fresh palettes, while the four colors start as
    // shared CustomColor constants.
    private BarTypePalette barTypeColors = new BarTypePalette();
    // Declared as CandleTypePalette but starts as a CandleTrendPalette. The setter accepts any
    // CandleTypePalette, so the trend subtype is not kept after a set.
    private CandleTypePalette candleTrendTypeColors = new CandleTrendPalette();
    private BarTypePalette lineTypeColors = new BarTypePalette();
    private CandleTypePalette candleTypeColors = new CandleTypePalette();
    private CandleTypePalette heikinAshiTypeColors = new CandleTypePalette();
    private AreaTypePalette areaTypePalette = new AreaTypePalette();
    private MonkeyBarsTypePalette monkeyProfileTypeColors = new MonkeyBarsTypePalette();
    private MonkeyProfileTypePalette mpExpandedTypeColors = new MonkeyProfileTypePalette();
    private SeasonalityPallete seasonalityPallete = new SeasonalityPallete();
    private EquiVolumeTypePalette equiVolumePalette = new EquiVolumeTypePalette();
    private CustomColor gridTypeColor = CustomColor.GRID_DEFAULT_COLOR;
    private CustomColor volumeColor = CustomColor.VOLUME_COLOR;
    private CustomColor backgroundColor = CustomColor.SUBGRAPH_BACKGROUND_COLOR;
    private CustomColor cursorColor = CustomColor.CURSOR_COLOR;

    /** @return palette with colors for bar chart. */
    public BarTypePalette getBarTypeColors() {
        // Getters hand out the stored mutable palette itself, and changes made through it are
        // changes to these settings. Use clone() to get an independent set.
        return barTypeColors;
    }

    /**
     * Set palette with colors for bar chart.
     * @param barTypeColors palette
     */
    public void setBarTypeColors(BarTypePalette barTypeColors) {
        this.barTypeColors = barTypeColors;
    }

    /** @return palette with colors for candle stick chart. */
    public CandleTypePalette getCandleTypeColors() {
        return candleTypeColors;
    }

    /**
     * Set palette with colors for candle stick chart.
     * @param candleTypeColors palette
     */
    public void setCandleTypeColors(final CandleTypePalette candleTypeColors) {
        this.candleTypeColors = candleTypeColors;
    }

    /**
     * @return palette with colors for candle trend chart.
     */
    public CandleTypePalette getCandleTrendTypeColors() {
        return candleTrendTypeColors;
    }

    /**
     * Set palette with colors for candle trend chart.
     * @param candleTrendTypeColors palette
     */
    public void setCandleTrendTypeColors(final CandleTypePalette candleTrendTypeColors) {
        this.candleTrendTypeColors = candleTrendTypeColors;
    }

    /** @return palette with colors for  Heikin Ashi type chart. */
    public CandleTypePalette getHeikinAshiTypeColors() {
        return heikinAshiTypeColors;
    }

    /**
     * Set palette with colors for Heikin Ashi type chart.
     * @param heikinAshiTypeColors palette
     */
    public void setHeikinAshiTypeColors(CandleTypePalette heikinAshiTypeColors) {
        this.heikinAshiTypeColors = heikinAshiTypeColors;
    }

    /** @return palette with colors for line type chart. */
    public BarTypePalette getLineTypeColors() {
        return lineTypeColors;
    }

    /**
     * Set palette with colors for line type chart.
     * @param lineTypeColors pallete
     */
    public void setLineTypeColors(BarTypePalette lineTypeColors) {
        this.lineTypeColors = lineTypeColors;
    }


    /** @return palette with colors for area type chart. */
    public AreaTypePalette getAreaTypePalette() {
        return areaTypePalette;
    }

    /**
     * Set palette with colors for area type chart.
     * @param areaTypePalette palette
     */
    public void setAreaTypePalette(AreaTypePalette areaTypePalette) {
        this.areaTypePalette = areaTypePalette;
    }

    /** @return color of grid lines */
    public CustomColor getGridTypeColor() {
        return gridTypeColor;
    }

    /**
     * @param gridColor color of grid lines
     */
    public void setGridTypeColor(CustomColor gridColor) {
        this.gridTypeColor = gridColor;
    }

    /** @return color of volume bars */
    public CustomColor getVolumeColor() {
        return volumeColor;
    }

    /** @param volumeColor color of volume bars */
    public void setVolumeColor(CustomColor volumeColor) {
        this.volumeColor = volumeColor;
    }

    /** @return chart background color */
    public CustomColor getBackgroundColor() {
        return backgroundColor;
    }

    /** @param backgroundColor chart background color */
    public void setBackgroundColor(CustomColor backgroundColor) {
        // A null argument falls back to the default background, so this setter never stores null.
        // The other setters store whatever they are given, null included.
        this.backgroundColor = backgroundColor == null ? CustomColor.SUBGRAPH_BACKGROUND_COLOR : backgroundColor;
    }

    public CustomColor getCursorColor() {
        return cursorColor;
    }

    public void setCursorColor(CustomColor cursorColor) {
        this.cursorColor = cursorColor;
    }

    /** List of palettes for all price charts. */
    public BarTypePalette[] getAllBarTypePalettes() {
        // This compiles only because CandleTypePalette and EquiVolumeTypePalette are
        // BarTypePalette subtypes. The area, Monkey Profile and Seasonality palettes are not in
        // this list. Each call builds a new array, but its elements are the live palettes.
        return new BarTypePalette[] {
            barTypeColors,
            lineTypeColors,
            candleTrendTypeColors,
            candleTypeColors,
            heikinAshiTypeColors,
            equiVolumePalette
        };
    }

    /** List of palettes for same with main chart price charts. */
    public CandleTypePalette[] getCompatibleCandlePalettes() {
        // The candle trend palette is left out here, though getAllCandleTypePalettes includes it.
        return new CandleTypePalette[] { candleTypeColors, heikinAshiTypeColors };
    }

    /** List of palettes for all candle charts. */
    public CandleTypePalette[] getAllCandleTypePalettes() {
        return new CandleTypePalette[] { candleTypeColors, candleTrendTypeColors, heikinAshiTypeColors };
    }

    /**
     * Return palette with specific main chart type.
     * @param type chart type
     * @return palette with specific main chart type
     */
    public ChartTypePalette getTypePalette(ChartPaintingType type) {
        // A null type throws NullPointerException at the switch. Any type without a case here
        // throws IllegalArgumentException, so a new ChartPaintingType needs a case and a field.
        // The palette returned is the live instance, not a copy.
        switch (type) {
            case BAR:
                return getBarTypeColors();
            case CANDLE:
                return getCandleTypeColors();
            case CANDLE_TREND:
                return getCandleTrendTypeColors();
            case SEASONALITY:
                return getSeasonalityPallete();
            case AREA:
                return getAreaTypePalette();
            case EXPANDED_MONKEY_PROFILE:
                return getMpExpandedTypeColors();
            case HEIKIN_ASHI:
                return getHeikinAshiTypeColors();
            case LINE:
                return getLineTypeColors();
            case MONKEY_PROFILE:
                return getMonkeyProfileTypeColors();
            case EQUIVOLUME:
                return getEquiVolumePalette();
            default:
                throw new IllegalArgumentException("Settings not defined yet for " + type.getPrettyName());
        }
    }

    /**
     * Create copy of {@link ColorStyleSettings}.
     * <p>Note that default accessor of {@link Cloneable} is override to public access modifier.</p>
     * @return copy of {@link ColorStyleSettings}
     */
    @Override
    public ColorStyleSettings clone() {
        ColorStyleSettings clone = null;
        try {
            // super.clone copies every field by reference. The reassignments below give the copy
            // its own instances of those palettes and colors, so editing one of them through the
            // copy leaves this instance unchanged.
            clone = (ColorStyleSettings) super.clone();
            clone.areaTypePalette = this.areaTypePalette.clone();
            clone.barTypeColors = this.barTypeColors.clone();
            clone.candleTrendTypeColors = this.candleTrendTypeColors.clone();
            clone.candleTypeColors = this.candleTypeColors.clone();
            clone.heikinAshiTypeColors = this.heikinAshiTypeColors.clone();
            clone.seasonalityPallete = this.seasonalityPallete.clone();
            clone.equiVolumePalette = this.equiVolumePalette.clone();
            clone.lineTypeColors = this.lineTypeColors.clone();
            clone.monkeyProfileTypeColors = this.monkeyProfileTypeColors.clone();
            clone.mpExpandedTypeColors = this.mpExpandedTypeColors.clone();
            // Colors are copied too, through the CustomColor copy constructor.
            clone.gridTypeColor = new CustomColor(this.gridTypeColor);
            clone.volumeColor = new CustomColor(this.volumeColor);
            clone.backgroundColor = new CustomColor(this.backgroundColor);
            clone.cursorColor = new CustomColor(this.cursorColor);
        } catch (CloneNotSupportedException e) {
            // The exception is logged and swallowed. The method then returns null instead of
            // throwing, so a caller that dereferences the result fails with a NullPointerException
            // away from the cause.
            log.error(e.getMessage(), e);
        }
        return clone;
    }

    /** @return pallets for all Monkey Profile chart types */
    public MonkeyBarsTypePalette getMonkeyProfileTypeColors() {
        return monkeyProfileTypeColors;
    }

    /** Set palette with colors for Monkey Profile charts.
     * @param monkeyProfileTypeColors palette
     */
    public void setMonkeyProfileTypeColors(MonkeyBarsTypePalette monkeyProfileTypeColors) {
        this.monkeyProfileTypeColors = monkeyProfileTypeColors;
    }

    /**
     * @return palette with colors for Expanded Monkey Profile chart
     */
    public MonkeyProfileTypePalette getMpExpandedTypeColors() {
        return mpExpandedTypeColors;
    }

    /**
     * Set palette with colors for Expanded Monkey Profile.
     * @param mpExpandedTypeColors palette
     */
    public void setMpExpandedTypeColors(MonkeyProfileTypePalette mpExpandedTypeColors) {
        this.mpExpandedTypeColors = mpExpandedTypeColors;
    }

    /**
     * @return palette with colors for Seasonality main chart.
     */
    public SeasonalityPallete getSeasonalityPallete() {
        return seasonalityPallete;
    }

    /**
     * Set palette with colors for Seasonality main chart.
     * @param seasonalityPallete palette
     */
    public void setSeasonalityPallete(SeasonalityPallete seasonalityPallete) {
        this.seasonalityPallete = seasonalityPallete;
    }

    /**
     * @return palette with colors for Equi Volume chart.
     */
    public EquiVolumeTypePalette getEquiVolumePalette() {
        return equiVolumePalette;
    }

    /**
     * Set palette with colors for Equi Volume chart.
     * @param equiVolumePalette palette
     */
    public void setEquiVolumePalette(EquiVolumeTypePalette equiVolumePalette) {
        this.equiVolumePalette = equiVolumePalette;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than getClass(), so a subclass instance can compare equal to this
        // class. Equality is by palette and color values, not identity.
        if (!(o instanceof ColorStyleSettings)) return false;

        ColorStyleSettings that = (ColorStyleSettings) o;

        // Each field is compared null-safely because most setters accept null.
        if (areaTypePalette != null ? !areaTypePalette.equals(that.areaTypePalette) : that.areaTypePalette != null)
            return false;
        if (backgroundColor != null ? !backgroundColor.equals(that.backgroundColor) : that.backgroundColor != null)
            return false;
        if (barTypeColors != null ? !barTypeColors.equals(that.barTypeColors) : that.barTypeColors != null)
            return false;
        if (candleTrendTypeColors != null ? !candleTrendTypeColors.equals(that.candleTrendTypeColors) : that.candleTrendTypeColors != null)
            return false;
        if (candleTypeColors != null ? !candleTypeColors.equals(that.candleTypeColors) : that.candleTypeColors != null)
            return false;
        if (cursorColor != null ? !cursorColor.equals(that.cursorColor) : that.cursorColor != null)
            return false;
        if (gridTypeColor != null ? !gridTypeColor.equals(that.gridTypeColor) : that.gridTypeColor != null)
            return false;
        if (heikinAshiTypeColors != null ? !heikinAshiTypeColors.equals(that.heikinAshiTypeColors) : that.heikinAshiTypeColors != null)
            return false;
        if (lineTypeColors != null ? !lineTypeColors.equals(that.lineTypeColors) : that.lineTypeColors != null)
            return false;
        if (monkeyProfileTypeColors != null ? !monkeyProfileTypeColors.equals(that.monkeyProfileTypeColors) : that.monkeyProfileTypeColors != null)
            return false;
        if (mpExpandedTypeColors != null ? !mpExpandedTypeColors.equals(that.mpExpandedTypeColors) : that.mpExpandedTypeColors != null)
            return false;
        if (seasonalityPallete != null ? !seasonalityPallete.equals(that.seasonalityPallete) : that.seasonalityPallete != null)
            return false;
        if (equiVolumePalette != null ? !equiVolumePalette.equals(that.equiVolumePalette) : that.equiVolumePalette != null)
            return false;
        if (volumeColor != null ? !volumeColor.equals(that.volumeColor) : that.volumeColor != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Must hash the same fourteen fields that equals compares. A field added to one method and
        // not the other lets equal settings hash differently.
        int result = barTypeColors != null ? barTypeColors.hashCode() : 0;
        result = 31 * result + (candleTrendTypeColors != null ? candleTrendTypeColors.hashCode() : 0);
        result = 31 * result + (lineTypeColors != null ? lineTypeColors.hashCode() : 0);
        result = 31 * result + (candleTypeColors != null ? candleTypeColors.hashCode() : 0);
        result = 31 * result + (heikinAshiTypeColors != null ? heikinAshiTypeColors.hashCode() : 0);
        result = 31 * result + (monkeyProfileTypeColors != null ? monkeyProfileTypeColors.hashCode() : 0);
        result = 31 * result + (mpExpandedTypeColors != null ? mpExpandedTypeColors.hashCode() : 0);
        result = 31 * result + (seasonalityPallete != null ? seasonalityPallete.hashCode() : 0);
        result = 31 * result + (equiVolumePalette != null ? equiVolumePalette.hashCode() : 0);
        result = 31 * result + (areaTypePalette != null ? areaTypePalette.hashCode() : 0);
        result = 31 * result + (gridTypeColor != null ? gridTypeColor.hashCode() : 0);
        result = 31 * result + (volumeColor != null ? volumeColor.hashCode() : 0);
        result = 31 * result + (backgroundColor != null ? backgroundColor.hashCode() : 0);
        result = 31 * result + (cursorColor != null ? cursorColor.hashCode() : 0);
        return result;
    }
}
