/*
 * Holds display settings for monkey profile charts: the array of monkey colors, value area and
 * point of control flags, colors and percentage, the row height model, open and close price
 * markers and first-digit emphasis. New palettes start from CustomColor.MONKEY_CUSTOM_COLORS and
 * the field defaults. equals and hashCode work over the same twelve fields. The deprecated row
 * height accessors read the row height model, and the deprecated setters rebuild it one component
 * at a time.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.monkeybars.api.RowHeightModel;

import java.awt.Color;
import java.util.Arrays;

public class MonkeyProfileTypePalette implements ChartTypePalette, Cloneable {
    /**
     * Used only by clone, to record a CloneNotSupportedException.
     */
    private final static Logging log = Logging.getLogging(MonkeyProfileTypePalette.class);
    /**
     * Starting color for both the open and close price markers; the same instance is shared by
     * every palette until a setter replaces it.
     */
    public static final CustomColor DEFAULT_COLOR = new CustomColor(new Color(153, 102, 0));
    private boolean showValueArea = true;
    private boolean showPointOfControl = true;
    /**
     * The constructor always fills this with a new array through assignMonkeyColors.
     * setMonkeyColors can later swap in a caller's array directly.
     */
    private CustomColor[] monkeyColors;
    private CustomColor pocColor = CustomColor.MONKEY_POC_COLOR;
    private CustomColor vaColor = CustomColor.MONKEY_VA_COLOR;
    private int vaPercentage = 70;
    /**
     * Starts with row height 0.01, automatic mode and the default flag set. The deprecated setters
     * below replace this object rather than change it.
     */
    private RowHeightModel rowHeightModel = createRowHeightModel(0.01, RowHeightModel.RowHeightMode.AUTOMATIC, true);
    private CustomColor openPriceColor = DEFAULT_COLOR;
    private boolean showOpenPrice = true;
    private CustomColor closePriceColor = DEFAULT_COLOR;
    private boolean showClosePrice = true;
    private boolean emphasizeFirstDigit = false;

    public MonkeyProfileTypePalette() {
        assignMonkeyColors(CustomColor.MONKEY_CUSTOM_COLORS);
    }

    public void assignMonkeyColors(CustomColor... newMonkeyColors) {
        // The length check runs only when assertions are enabled; otherwise an array of any length
        // is accepted.
        assert newMonkeyColors.length == CustomColor.MONKEY_CUSTOM_COLORS.length;
        // A new array is built and each entry is wrapped in a new CustomColor, so later edits to
        // the caller's array do not reach this palette.
        monkeyColors = new CustomColor[newMonkeyColors.length];
        for (int i = 0;  i < monkeyColors.length; i++) {
            monkeyColors[i] = new CustomColor(newMonkeyColors[i]);
        }
    }

    public CustomColor getPocColor() {
        return pocColor;
    }

    public void setPocColor(CustomColor pocColor) {
        this.pocColor = pocColor;
    }

    public CustomColor getVaColor() {
        return vaColor;
    }

    public void setVaColor(CustomColor vaColor) {
        this.vaColor = vaColor;
    }

    @Override
    public MonkeyProfileTypePalette clone() {
        // Object.clone first copies every field by reference. The steps below then give the clone
        // its own monkey color array and new point of control and value area colors.
        // rowHeightModel, both price colors and all flags keep the copied values.
        MonkeyProfileTypePalette clone = null;
        try {
            clone = (MonkeyProfileTypePalette) super.clone();
            clone.assignMonkeyColors(monkeyColors);
            clone.setPocColor(new CustomColor(pocColor));
            clone.setVaColor(new CustomColor(vaColor));

            clone.setShowPointOfControl(showPointOfControl);
            clone.setShowValueArea(showValueArea);
            clone.setVaPercentage(vaPercentage);

            clone.setRowHeightModel(rowHeightModel);

            clone.setShowOpenPrice(showOpenPrice);
            clone.setOpenPriceColor(openPriceColor);

            clone.setEmphasizeFirstDigit(emphasizeFirstDigit);
        } catch (CloneNotSupportedException e) {
            log.error(e.getMessage(), e);
        }
        return clone;
    }

    public boolean isShowPointOfControl() {
        return showPointOfControl;
    }

    public void setShowPointOfControl(boolean showPointOfControl) {
        this.showPointOfControl = showPointOfControl;
    }

    public boolean isShowValueArea() {
        return showValueArea;
    }

    public void setShowValueArea(boolean showValueArea) {
        this.showValueArea = showValueArea;
    }

    public int getVaPercentage() {
        return vaPercentage;
    }

    public void setVaPercentage(int vaPercentage) {
        this.vaPercentage = vaPercentage;
    }

    public RowHeightModel getRowHeightModel() {
        return rowHeightModel;
    }

    public void setRowHeightModel(RowHeightModel rowHeightModel) {
        this.rowHeightModel = rowHeightModel;
    }

    public CustomColor getOpenPriceColor() {
        return openPriceColor;
    }

    public boolean isShowOpenPrice() {
        return showOpenPrice;
    }

    public void setShowOpenPrice(boolean showOpenPrice) {
        this.showOpenPrice = showOpenPrice;
    }

    public void setOpenPriceColor(CustomColor openPriceColor) {
        this.openPriceColor = openPriceColor;
    }

    public CustomColor getClosePriceColor() {
        return closePriceColor;
    }

    public boolean isShowClosePrice() {
        return showClosePrice;
    }

    public void setShowClosePrice(boolean showClosePrice) {
        this.showClosePrice = showClosePrice;
    }

    public void setClosePriceColor(CustomColor closePriceColor) {
        this.closePriceColor = closePriceColor;
    }

    public boolean isEmphasizeFirstDigit() {
        return emphasizeFirstDigit;
    }

    public void setEmphasizeFirstDigit(boolean emphasizeFirstDigit) {
        this.emphasizeFirstDigit = emphasizeFirstDigit;
    }

    /**
     * Returns the live array, not a copy, so writes through it or through setMonkeyColor change
     * this palette and anything else holding the array.
     */
    public CustomColor[] getMonkeyColors() {
        return monkeyColors;
    }

    /**
     * Stores the array as given, with no length check and no copying, unlike assignMonkeyColors.
     */
    public void setMonkeyColors(CustomColor... monkeyColors) {
        this.monkeyColors = monkeyColors;
    }

    /**
     * index must be from 0 to the array length minus 1, or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public CustomColor getMonkeyColor(int index) {
        return monkeyColors[index];
    }

    public void setMonkeyColor(int index, CustomColor color) {
        monkeyColors[index] = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MonkeyProfileTypePalette)) return false;

        MonkeyProfileTypePalette that = (MonkeyProfileTypePalette) o;

        if (emphasizeFirstDigit != that.emphasizeFirstDigit) return false;
        if (showClosePrice != that.showClosePrice) return false;
        if (showOpenPrice != that.showOpenPrice) return false;
        if (showPointOfControl != that.showPointOfControl) return false;
        if (showValueArea != that.showValueArea) return false;
        if (vaPercentage != that.vaPercentage) return false;
        if (closePriceColor != null ? !closePriceColor.equals(that.closePriceColor) : that.closePriceColor != null)
            return false;
        // Arrays.equals compares element by element with equals and treats two null arrays as
        // equal.
        if (!Arrays.equals(monkeyColors, that.monkeyColors)) return false;
        if (openPriceColor != null ? !openPriceColor.equals(that.openPriceColor) : that.openPriceColor != null)
            return false;
        if (pocColor != null ? !pocColor.equals(that.pocColor) : that.pocColor != null) return false;
        if (rowHeightModel != null ? !rowHeightModel.equals(that.rowHeightModel) : that.rowHeightModel != null)
            return false;
        if (vaColor != null ? !vaColor.equals(that.vaColor) : that.vaColor != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal palettes hash alike.
        // Arrays.hashCode is content based, which matches the element-wise array comparison.
        int result = (showValueArea ? 1 : 0);
        result = 31 * result + (showPointOfControl ? 1 : 0);
        result = 31 * result + (monkeyColors != null ? Arrays.hashCode(monkeyColors) : 0);
        result = 31 * result + (pocColor != null ? pocColor.hashCode() : 0);
        result = 31 * result + (vaColor != null ? vaColor.hashCode() : 0);
        result = 31 * result + vaPercentage;
        result = 31 * result + (rowHeightModel != null ? rowHeightModel.hashCode() : 0);
        result = 31 * result + (openPriceColor != null ? openPriceColor.hashCode() : 0);
        result = 31 * result + (showOpenPrice ? 1 : 0);
        result = 31 * result + (closePriceColor != null ? closePriceColor.hashCode() : 0);
        result = 31 * result + (showClosePrice ? 1 : 0);
        result = 31 * result + (emphasizeFirstDigit ? 1 : 0);
        return result;
    }

    /**
     * Each deprecated setter builds a new RowHeightModel with one component changed and the other
     * two taken from the current model. A model shared with a clone is therefore left as it was.
     */
    @Deprecated
    public void setRowHeight(double rowHeight) {
        rowHeightModel =createRowHeightModel(rowHeight, rowHeightModel.getRowHeightMode(), rowHeightModel.isDefaultRowHeight());
    }

    @Deprecated
    public void setRowHeightMode(String rowHeightMode) {
        RowHeightModel.RowHeightMode mode = RowHeightModel.resolveRowHeightMode(rowHeightMode);
        rowHeightModel = createRowHeightModel(rowHeightModel.getRowHeight(), mode, rowHeightModel.isDefaultRowHeight());
    }

    @Deprecated
    public void setDefaultRowHeight(boolean defaultRowHeight) {
        rowHeightModel = createRowHeightModel(rowHeightModel.getRowHeight(), rowHeightModel.getRowHeightMode(), defaultRowHeight);
    }

    @Deprecated
    public boolean isDefaultRowHeight() {
        return rowHeightModel.isDefaultRowHeight();
    }

    @Deprecated
    public double getRowHeight() {
        return rowHeightModel.getRowHeight();
    }

    @Deprecated
    public String getRowHeightMode() {
        return rowHeightModel.getRowHeightMode().name();
    }

    /**
     * The single place row height models are created, used by the field default and the deprecated
     * setters.
     */
    private static RowHeightModel createRowHeightModel(double rowHeight, RowHeightModel.RowHeightMode mode, boolean defaultRowHeight) {
        return new RowHeightModel(rowHeight, mode, defaultRowHeight);
    }
}
