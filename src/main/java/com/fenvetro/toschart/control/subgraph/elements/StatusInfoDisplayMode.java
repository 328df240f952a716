/*
 * Lists the ways status information can be shown: as a status string, or as a data box that is
 * either fixed or floating.
 */
package com.fenvetro.toschart.control.subgraph.elements;

public enum StatusInfoDisplayMode {
    STATUS_STRING,
    DATA_BOX_FIXED,
    DATA_BOX_FLOATING;
}
