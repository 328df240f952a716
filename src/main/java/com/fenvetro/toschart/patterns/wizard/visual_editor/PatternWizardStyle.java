/*
 * Style type, comparable so styles for one object can be ranked.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

interface PatternWizardStyle<T, S extends PatternWizardStyle<T, S>> extends Comparable<S> {
}
