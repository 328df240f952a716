/*
 * Status categories that ChartDataState pairs with a message.
 */
package com.fenvetro.toschart.core.runtime;

public enum ChartDataStateType {
    EMPTY,
    WAITING_FOR_DATA,
    HAS_DATA,
    NO_DATA
}
