/*
 * Horizontal label placement; Gson writes the constants as L, R and HID.
 */
package com.fenvetro.toschart.drawings.model;

import com.google.gson.annotations.SerializedName;

public enum HorizontalLabelShowStyle {
    @SerializedName("L")
    LEFT,
    @SerializedName("R")
    RIGHT,
    @SerializedName("HID")
    HIDDEN
}
