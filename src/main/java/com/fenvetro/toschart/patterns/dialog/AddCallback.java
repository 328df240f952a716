/*
 * Callback contract for the pattern lists: retainAllowed filters candidates to those that may be
 * added, and add receives the chosen ones.
 */
package com.fenvetro.toschart.patterns.dialog;

import java.util.List;

public interface AddCallback<T> {
    void add(List<T> selectedValues);
    List<T> retainAllowed(List<T> allValues);
}
