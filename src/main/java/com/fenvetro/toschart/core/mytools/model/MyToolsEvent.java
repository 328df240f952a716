/*
 * Kinds of change that MyToolsModel announces through fireEvent.
 */
package com.fenvetro.toschart.core.mytools.model;

public enum MyToolsEvent {
    MODE_CHANGED,
    VIEW_MODE_CHANGED,
    TOGGLE_CHANGED,
    TOGGLE_CLEARED,
    ITEMS_CHANGED
}
