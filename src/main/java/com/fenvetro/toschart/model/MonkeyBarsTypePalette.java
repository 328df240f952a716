/*
 * Extends the monkey profile palette with settings for the initial balance and for a separate
 * volume profile: whether each is shown, their colors, the initial balance range, the volume show
 * style and the volume value area percentage. clone and equals first delegate to the parent for
 * the inherited settings and then handle the fields declared here. hashCode uses only the fields
 * declared here.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.functions.MonkeyVolumeShowStyle;

public class MonkeyBarsTypePalette extends MonkeyProfileTypePalette {
    @Override
    public MonkeyBarsTypePalette clone() {
        // super.clone ends in Object.clone, which already copies every field of this subclass by
        // reference, so the setter calls below put the same values back. The parent gives its
        // point of control and value area colors new CustomColor objects, but the CustomColor
        // objects here stay shared between the original and the clone.
        MonkeyBarsTypePalette reval = (MonkeyBarsTypePalette) super.clone();
        reval.setInitialBalanceColor(initialBalanceColor);
        reval.setInitialBalanceRange(initialBalanceRange);
        reval.setShowInitialBalance(showInitialBalance);

        reval.setVolumeProfileShowStyle(volumeProfileShowStyle);
        reval.setVolumeShowPointOfControl(volumeShowPointOfControl);
        reval.setVolumeShowValueArea(volumeShowValueArea);
        reval.setVolumeColor(volumeColor);
        reval.setVolumeVaColor(volumeVaColor);
        reval.setVolumePocColor(volumePocColor);
        reval.setVolumeVaPercentage(volumeVaPercentage);

        return reval;
    }

    // ========================
    // Initial Balance Related
    // ========================
    private boolean showInitialBalance = true;
    /**
     * A freshly built palette shows the initial balance with a range of 3; any int is accepted
     * later, since the setter does no checking.
     */
    private int initialBalanceRange = 3;
    private CustomColor initialBalanceColor = CustomColor.COLOR_7;

    /**
     * These volume settings mirror the parent's showValueArea, showPointOfControl, pocColor,
     * vaColor and vaPercentage but are separate fields, so the volume profile is styled apart from
     * the monkey profile. volumeVaPercentage starts at 70, like vaPercentage.
     */
    private MonkeyVolumeShowStyle volumeProfileShowStyle = MonkeyVolumeShowStyle.ALL;
    private boolean volumeShowValueArea = true;
    private boolean volumeShowPointOfControl = true;
    private CustomColor volumeColor = CustomColor.COLOR_8;
    private CustomColor volumePocColor = CustomColor.COLOR_2;
    private CustomColor volumeVaColor = CustomColor.COLOR_3;
    private int volumeVaPercentage = 70;

    public MonkeyVolumeShowStyle getVolumeProfileShowStyle() {
        return volumeProfileShowStyle;
    }

    public void setVolumeProfileShowStyle(MonkeyVolumeShowStyle volumeProfileShowStyle) {
        this.volumeProfileShowStyle = volumeProfileShowStyle;
    }

    public boolean isVolumeShowValueArea() {
        return volumeShowValueArea;
    }

    public void setVolumeShowValueArea(boolean volumeShowValueArea) {
        this.volumeShowValueArea = volumeShowValueArea;
    }

    public boolean isVolumeShowPointOfControl() {
        return volumeShowPointOfControl;
    }

    public void setVolumeShowPointOfControl(boolean volumeShowPointOfControl) {
        this.volumeShowPointOfControl = volumeShowPointOfControl;
    }

    public CustomColor getVolumeColor() {
        return volumeColor;
    }

    public void setVolumeColor(CustomColor volumeColor) {
        this.volumeColor = volumeColor;
    }

    public CustomColor getVolumePocColor() {
        return volumePocColor;
    }

    public void setVolumePocColor(CustomColor volumePocColor) {
        this.volumePocColor = volumePocColor;
    }

    public CustomColor getVolumeVaColor() {
        return volumeVaColor;
    }

    public void setVolumeVaColor(CustomColor volumeVaColor) {
        this.volumeVaColor = volumeVaColor;
    }

    public int getVolumeVaPercentage() {
        return volumeVaPercentage;
    }

    /**
     * No range check is made; any int is stored, including values below 0 or above 100.
     */
    public void setVolumeVaPercentage(int volumeVaPercentage) {
        this.volumeVaPercentage = volumeVaPercentage;
    }

    public boolean isShowInitialBalance() {
        return showInitialBalance;
    }

    public void setShowInitialBalance(boolean showInitialBalance) {
        this.showInitialBalance = showInitialBalance;
    }

    public int getInitialBalanceRange() {
        return initialBalanceRange;
    }

    /**
     * Stores any int as given, including zero or negative values.
     */
    public void setInitialBalanceRange(int initialBalanceRange) {
        this.initialBalanceRange = initialBalanceRange;
    }

    public CustomColor getInitialBalanceColor() {
        return initialBalanceColor;
    }

    public void setInitialBalanceColor(CustomColor initialBalanceColor) {
        this.initialBalanceColor = initialBalanceColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Inherited settings such as monkey colors or row height are compared by the parent class.
        if (!(o instanceof MonkeyBarsTypePalette)) return false;
        if (!super.equals(o)) return false;

        MonkeyBarsTypePalette that = (MonkeyBarsTypePalette) o;

        if (initialBalanceRange != that.initialBalanceRange) return false;
        if (showInitialBalance != that.showInitialBalance) return false;
        if (volumeShowPointOfControl != that.volumeShowPointOfControl) return false;
        if (volumeShowValueArea != that.volumeShowValueArea) return false;
        if (volumeVaPercentage != that.volumeVaPercentage) return false;
        // Colors are compared null-safely: two null colors count as equal, and a null against a
        // non-null color does not.
        if (initialBalanceColor != null ? !initialBalanceColor.equals(that.initialBalanceColor) : that.initialBalanceColor != null)
            return false;
        if (volumeColor != null ? !volumeColor.equals(that.volumeColor) : that.volumeColor != null) return false;
        if (volumePocColor != null ? !volumePocColor.equals(that.volumePocColor) : that.volumePocColor != null)
            return false;
        // The show style is compared by reference rather than with equals.
        if (volumeProfileShowStyle != that.volumeProfileShowStyle) return false;
        if (volumeVaColor != null ? !volumeVaColor.equals(that.volumeVaColor) : that.volumeVaColor != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Covers the fields declared in this class, so equal palettes hash alike. Inherited
        // fields are left out.
        int result = (showInitialBalance ? 1 : 0);
        // Each step multiplies the running value by 31 and adds the next field. With the defaults,
        // showInitialBalance true gives 1, and adding the range gives 31 * 1 + 3 = 34 before the
        // colors are folded in.
        result = 31 * result + initialBalanceRange;
        result = 31 * result + (initialBalanceColor != null ? initialBalanceColor.hashCode() : 0);
        result = 31 * result + (volumeProfileShowStyle != null ? volumeProfileShowStyle.hashCode() : 0);
        result = 31 * result + (volumeShowValueArea ? 1 : 0);
        result = 31 * result + (volumeShowPointOfControl ? 1 : 0);
        result = 31 * result + (volumeColor != null ? volumeColor.hashCode() : 0);
        result = 31 * result + (volumePocColor != null ? volumePocColor.hashCode() : 0);
        result = 31 * result + (volumeVaColor != null ? volumeVaColor.hashCode() : 0);
        result = 31 * result + volumeVaPercentage;
        return result;
    }

}
