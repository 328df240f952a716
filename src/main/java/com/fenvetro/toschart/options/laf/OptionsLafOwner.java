/*
 * Lets a look and feel expose its options icon provider to painters.
 */
package com.fenvetro.toschart.options.laf;

public interface OptionsLafOwner {

    OptionsLaf getOptionsLaf();
}
