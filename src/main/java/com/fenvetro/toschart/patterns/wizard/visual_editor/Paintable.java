/*
 * Contract for items drawn in the visual editor. Each item reports a numeric priority, which may
 * depend on the current styles, and paints itself given converters, cursor position, look-and-feel
 * owner and styles.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import java.awt.Graphics2D;
import java.awt.Point;

interface Paintable {
    /**
     * Ranks that implementations return from getPriority. Hover and pressed variants sit above
     * their plain counterparts, and the drag-and-drop rank is far above all others.
     */
    int GRID = 1;
    int PATTERN_ITEM = 100;
    int PATTERN_ITEM_BUTTON = 200;
    int ADD_BUTTON = 200;
    int EXTREMUM_CONDITION = 400;
    int COMPARISON_LINE = 500;
    int REGULAR_CANDLE_POINT = 510;
    int COMPARISON_LABEL = 520;
    int HOVER_COMPARISON_LINE = 600;
    int HOVER_COMPARISON_CANDLE_POINT = 610;
    int HOVER_COMPARISON_LABEL = 620;
    int HOVER_SINGLE_CANDLE_POINT = 650;
    int CONDITION_ADDER = 690;
    int PRESSED_COMPARISON_LINE = 700;
    int PRESSED_CANDLE_POINT = 710;
    int PRESSED_COMPARISON_LABEL = 720;
    int RAISED_PATTERN_ITEM_BUTTON = 900;
    int DRAG_N_DROP = 20_000;

    int getPriority(PatternWizardStyles styles);

    void paint(Graphics2D g2,
               Converters converters,
               Point cursor,
               PatternWizardLafOwner lafOwner,
               PatternWizardStyles styles);
}
