package com.fenvetro.toschart.drawings.service;

import java.util.Collections;
import java.util.Set;

/**
 * Data class represents an event occurred in {@link DrawingsService}, that can be processed
 * by {@link DrawingsServiceListener#processDrawingsEvent(DrawingsEvent)}
 */
public class DrawingsEvent {

    private final DrawingsEventType type;
    private final String parentId;
    private final Set<String> itemIds;

    /**
     * LocalDrawingsService passes an empty string as parentId when an event has no parent, never
     * null.
     */
    public DrawingsEvent(DrawingsEventType type, String parentId, Set<String> itemIds) {
        this.type = type;
        this.parentId = parentId;
        // The set is wrapped, not copied, so later changes to the caller's set show through the
        // event. A null itemIds throws NullPointerException here.
        this.itemIds = Collections.unmodifiableSet(itemIds);
    }

    /**
     * @return event type
     */
    public DrawingsEventType getType() {
        return type;
    }

    /**
     * @return parentId; For the event types listed below parent id is a drawing set id which contains
     * affected entries:
     * - DRAWINGS_DELETED
     * - DRAWINGS_UPDATED
     *
     * If no direct parent defined, parent id is an empty string.
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * @return set a set of item ids affected by the event. Id type corresponds to the event type:
     * {@link DrawingsEventType#DRAWING_SET_CREATED}: set - set id
     * {@link DrawingsEventType#DRAWING_SET_RENAMED}: set - set id
     * {@link DrawingsEventType#DRAWING_SET_FLAVOR_SET}: set - set id
     * {@link DrawingsEventType#DRAWING_SET_DELETED}: single element set - set id
     * {@link DrawingsEventType#DRAWINGS_UPDATED}: set - drawing ids
     * {@link DrawingsEventType#DRAWINGS_DELETED}: set - drawing ids
     * {@link DrawingsEventType#DRAWING_DEFAULTS_SET}: single element set - drawing type persistence id
     * {@link DrawingsEventType#DRAWING_DEFAULTS_RESET}: single element set - drawing type persistence id
     * {@link DrawingsEventType#DRAWING_DEFAULTS_RESET_ALL}: no parent, empty set of items
     */
    public Set<String> getItemIds() {
        return itemIds;
    }
}
