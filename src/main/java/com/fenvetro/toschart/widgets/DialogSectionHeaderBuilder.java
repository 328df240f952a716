/*
 * Fluent contract for a section header: title and left and right content are chained, then build
 * returns the component.
 */
package com.fenvetro.toschart.widgets;

import javax.swing.JComponent;

public interface DialogSectionHeaderBuilder {
    DialogSectionHeaderBuilder withTitle(String title);

    DialogSectionHeaderBuilder withRightContent(JComponent content);

    DialogSectionHeaderBuilder withLeftContent(JComponent content);

    JComponent build();
}
