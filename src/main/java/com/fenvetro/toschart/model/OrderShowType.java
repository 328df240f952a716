package com.fenvetro.toschart.model;

/**
 * Whether the chart shows orders.
 */
public enum OrderShowType {
    SHOW,
    DO_NOT_SHOW
}
