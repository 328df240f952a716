/*
 * Look-and-feel getters for the colors, fonts and drop-down icon that the gui code draws with.
 */
package com.fenvetro.tos.thinkscript.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

public interface ThinkScriptLaf {

    Color getBorderColor();

    Color getVerticalLineColor();

    Color getHighlightLineColor();

    Color getSeparatorLineColor();

    /**
     * Looked up by name; ThinkScriptLafImpl first tries the UIManager key "ThinkScript." plus the
     * name.
     */
    Color getThinkScriptColor(String name);

    Font getControlsFont();

    Color getCustomColor(int index);

    Font getTextNoteFont();

    Color getColor(final Color base, final int alpha);

    Font getWritingsOnChartFont();

    Icon getDropDownIcon();

    Color getSelectionBackground();

    Color getSelectionForeground();

    Color getChangesHistoryPanelColor();

    Color getChangesHistoryDropdownHoverColor();

    Color getChangesHistoryNotificationColor();

    Color getChangesHistoryRevisionsNumColor();

    Color getEditorBackgroundColor();
}
