/*
 * Builds a fixed data box section header once, with the text cut to FixedDataBoxProvider's maximum
 * title length. The same component is returned on every call.
 */
package com.fenvetro.toschart.databox.fixed;

import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;

import javax.swing.JComponent;

public class DefaultFixedDataBoxTitle<L extends DialogComponentFactoryOwner> implements FixedDataBoxTitle {

    private final JComponent title;

    public DefaultFixedDataBoxTitle(String text, L laf) {
        String titleText = UiUtils.trimToLength(text, FixedDataBoxProvider.FIXED_MAX_TITLE_LENGTH);

        // The header style comes from the look-and-feel's dialog component factory, so titles
        // match other dialog sections.
        DialogSectionHeaderBuilder headerBuilder = laf.getDialogComponentFactory().createSectionHeaderBuilder();

        this.title = headerBuilder
            .withTitle(titleText)
            .build();
    }

    @Override
    public JComponent getTitleComponent() {
        return title;
    }
}
