/*
 * Accepts text that CompositeSymbol.parseSymbol parses without throwing. Otherwise it keeps the
 * exception's message, with its first letter capitalized, as the error.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.tos.util.CompositeSymbol;

public class ValidateSymbol implements Validation {
    private String errorMessage;

    @Override
    public boolean isValid(String text) {
        try {
            CompositeSymbol.parseSymbol(text); // throws IAE with message if text is invalid
            return true;
        } catch (IllegalArgumentException e) {
            String msg = e.getMessage();
            // A message "invalid symbol" becomes "Invalid symbol"; errorMessage stays null until a
            // check fails.
            errorMessage = Character.toUpperCase(msg.charAt(0)) + msg.substring(1, msg.length());
            return false;
        }
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
