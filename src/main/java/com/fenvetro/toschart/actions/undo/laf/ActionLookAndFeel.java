/*
 * Provides the icons that UndoRedoAction puts on undo and redo actions.
 */
package com.fenvetro.toschart.actions.undo.laf;

import javax.swing.Icon;

public interface ActionLookAndFeel {
    Icon getUndoIcon();

    Icon getRedoIcon();
}
