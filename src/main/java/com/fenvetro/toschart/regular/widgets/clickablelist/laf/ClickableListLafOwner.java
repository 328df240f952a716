/*
 * Supplies the ClickableListLaf to code that holds one of these owners.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist.laf;

public interface ClickableListLafOwner {

    ClickableListLaf getClickableListLaf();
}
