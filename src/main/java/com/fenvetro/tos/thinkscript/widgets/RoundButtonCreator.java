/*
 * Creates buttons whose class name comes from a system property, falling back to JButton or
 * JToggleButton. The class must have a public constructor that takes a String title. Each constant
 * caches the looked-up constructor together with the class name it came from. The property is read
 * again on every call, so a changed value takes effect on the next button.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.logging.Logging;

import java.lang.reflect.Constructor;

import javax.swing.AbstractButton;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum RoundButtonCreator {
    BUTTON("lax.toschart.roundbutton.class", "javax.swing.JButton"),
    TOGGLEBUTTON("lax.toschart.roundtogglebutton.class", "javax.swing.JToggleButton");

    private final String propertyName;
    private final String defaultClass;
    private String roundButtonClass;
    private Constructor<? extends AbstractButton> roundButtonConstructor;

    RoundButtonCreator(String propertyName, String defaultClass) {
        this.propertyName = propertyName;
        this.defaultClass = defaultClass;
    }

    /**
     * Wraps any failure, whether in lookup or in construction, in an IllegalStateException; focus
     * painting is turned off on every button created.
     */
    public AbstractButton createRoundButton(String title) {
        try {
            AbstractButton button = getRoundButtonConstructor().newInstance(title);
            button.setFocusPainted(false);
            return button;
        } catch (Exception e) {
            throw new IllegalStateException("Can't create a button of class " + roundButtonClass, e);
        }
    }

    private Constructor<? extends AbstractButton> getRoundButtonConstructor() {
        String currentRoundButtonClass = System.getProperty(propertyName, defaultClass);
        // Reuses the cache only if the name is unchanged and a constructor was actually found for
        // it.
        if (currentRoundButtonClass.equals(roundButtonClass) && roundButtonConstructor != null) {
            return roundButtonConstructor;
        }
        roundButtonClass = currentRoundButtonClass;
        // Cleared before the lookup so that a failed lookup cannot leave the old constructor
        // paired with the new name.
        roundButtonConstructor = null;
        try {
            Class<? extends AbstractButton> buttonClass = (Class<? extends AbstractButton>) Class.forName(
                roundButtonClass);
            Logging.getLogging(buttonClass).info("Round button class found.");
            // The assignment both caches the constructor and returns it.
            return roundButtonConstructor = buttonClass.getConstructor(String.class);
        } catch (Exception e) {
            throw new IllegalStateException("Can't use button class " + roundButtonClass, e);
        }
    }

    public String getPropertyName() {
        return propertyName;
    }
}
