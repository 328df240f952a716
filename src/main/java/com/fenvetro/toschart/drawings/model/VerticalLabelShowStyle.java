/*
 * Label placement choice of top, bottom or hidden, serialized by Gson as T, B or HID.
 */
package com.fenvetro.toschart.drawings.model;

import com.google.gson.annotations.SerializedName;

public enum VerticalLabelShowStyle {
    @SerializedName("T") TOP,
    @SerializedName("B") BOTTOM,
    @SerializedName("HID") HIDDEN,
}
