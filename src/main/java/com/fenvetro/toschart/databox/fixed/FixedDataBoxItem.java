/*
 * A data-box row that takes crosshair updates and exposes separate name and value components; the
 * constants are row priority values.
 */
package com.fenvetro.toschart.databox.fixed;

import com.fenvetro.toschart.databox.DataBoxViewListener;

import javax.swing.JComponent;

public interface FixedDataBoxItem<L> extends DataBoxViewListener<L> {

    static final int HLOC_PRIORITY = 0;
    static final int VOLUME_PRIORITY = 50;
    static final int LIKEFOLIO_PRIORITY = 75;
    static final int PATTERN_PRIORITY = 100;

    JComponent getNameComponent();

    JComponent getValueComponent();
}
