/*
 * Supplies the look-and-feel that styles undo and redo actions.
 */
package com.fenvetro.toschart.actions.undo.laf;

public interface ActionLafOwner {
    ActionLookAndFeel getActionLookAndFeel();
}
