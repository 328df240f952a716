/*
 * Temporarily gives a whole AWT component tree one cursor and can later put the previous cursors
 * back. The constructor walks the tree breadth-first and records every component whose getCursor()
 * is non-null. It clears each recorded cursor and then sets the new cursor on the root only.
 * restore() writes the recorded snapshot back, and it can be called repeatedly.
 */
package com.fenvetro.toschart.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

public final class CursorState {
    private final Map<Component, Cursor> cursors;

    public CursorState(Component root, Cursor newCursor) {
        Objects.requireNonNull(root);
        Objects.requireNonNull(newCursor);
        Map<Component, Cursor> result = new HashMap<>();
        Queue<Component> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            Component head = queue.poll();
            Cursor cursor = head.getCursor();
            if (cursor != null) {
                result.put(head, cursor);
                // Clearing a component's own cursor lets it inherit from its parent, so the root's
                // cursor shows across the tree.
                head.setCursor(null);
            }
            // Equivalent to an instanceof Container check; only containers have children to
            // enqueue.
            if (Container.class.isAssignableFrom(head.getClass())) {
                queue.addAll(Arrays.asList(((Container) head).getComponents()));
            }
        }
        // Keeps the root in the map even if it was not recorded in the walk, so restore() always
        // resets the root.
        result.putIfAbsent(root, root.getCursor());
        cursors = Collections.unmodifiableMap(result);

        // This runs after the snapshot is taken, so the map holds the root's previous cursor and
        // not newCursor.
        root.setCursor(newCursor);
    }

    public void restore() {
        for (Map.Entry<Component, Cursor> entry : cursors.entrySet()) {
            entry.getKey().setCursor(entry.getValue());
        }
    }
}
