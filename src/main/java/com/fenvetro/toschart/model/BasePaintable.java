package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.YAxisModel;

import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Chart entity that paints itself against a Y-axis model and is also Closeable.
 */
public interface BasePaintable extends Closeable {

    void paint(YAxisModel model, Graphics2D g, JComponent showingDateLabel);

    /**
     * Indicates that entity is always drawn behind by another custom entities and
     * if it is true no need to process drawing charts entities.
     *
     * @return true if entity is drawn behind by another entities
     */
    boolean isHiddenZ();
}
