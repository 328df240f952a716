/*
 * Creates Swing borders: empty borders with a uniform thickness or per-side insets, each given as
 * float or as int, compound borders from an outside and an inside border, and titled borders.
 */
package com.fenvetro.toschart.laf;

import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;

public interface ChartBorderFactory {

    Border createEmptyBorder(float thickness);

    Border createEmptyBorder(float top, float left, float bottom, float right);

    Border createEmptyBorder(int thickness);

    Border createEmptyBorder(int top, int left, int bottom, int right);

    Border createCompoundBorder(Border outside, Border inside);

    Border createTitledBorder(@NonNls String titleKey);

}
