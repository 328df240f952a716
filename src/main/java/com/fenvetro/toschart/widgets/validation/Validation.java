/*
 * Contract for a single text check: isValid decides, and getErrorMessage explains the most recent
 * failure.
 */
package com.fenvetro.toschart.widgets.validation;

public interface Validation {
    boolean isValid(String text);

    String getErrorMessage();
}
