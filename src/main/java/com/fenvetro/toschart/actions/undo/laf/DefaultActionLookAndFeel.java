/*
 * Default icon source for undo and redo actions, taking both icons from the UNDO and REDO entries
 * of IconInfoUtil on each call.
 */
package com.fenvetro.toschart.actions.undo.laf;

import com.fenvetro.toschart.control.IconInfoUtil;

import javax.swing.Icon;

public class DefaultActionLookAndFeel implements ActionLookAndFeel {
    @Override
    public Icon getUndoIcon() {
        return IconInfoUtil.UNDO.getSizeDependentIcon();
    }

    @Override
    public Icon getRedoIcon() {
        return IconInfoUtil.REDO.getSizeDependentIcon();
    }
}
