package com.fenvetro.toschart.drawings.service;

/**
 * Enumeration represents types of events, that can occur
 * in {@link DrawingsService}
 *
 * See also {@link DrawingsEvent}
 */
public enum DrawingsEventType {
    /**
     * The content of itemIds for each constant is listed on DrawingsEvent.getItemIds().
     */
    DRAWING_SET_CREATED,
    DRAWING_SET_RENAMED,
    DRAWING_SET_DELETED,
    DRAWING_SET_FLAVOR_SET,
    DRAWINGS_UPDATED,
    DRAWINGS_DELETED,
    DRAWING_DEFAULTS_SET,
    DRAWING_DEFAULTS_RESET,
    DRAWING_DEFAULTS_RESET_ALL
}
