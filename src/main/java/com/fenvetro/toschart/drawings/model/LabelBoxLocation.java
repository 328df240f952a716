/*
 * Label box positions; Gson writes them as L, R and MID.
 */
package com.fenvetro.toschart.drawings.model;

import com.google.gson.annotations.SerializedName;

public enum LabelBoxLocation {
    @SerializedName("L")
    LEFT,
    @SerializedName("R")
    RIGHT,
    @SerializedName("MID")
    MIDDLE,
}
