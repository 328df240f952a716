package com.fenvetro.tos.thinkscript.gui;

/**
 * Listener for formula keyboard.
 * Identifies a separate button in the keyboard and a user's click on the button.
 */
public interface FormulaKeyboardListener {
    /**
     * Called when user presses on a button with specific representation
     */
    void onFormulaKeyPressed(String representation);
}
