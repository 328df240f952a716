/*
 * Supplies the value range that YAxisConverter maps onto pixel height.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

interface YAxisBoundsProvider {
    double getMinY();

    double getMaxY();
}
