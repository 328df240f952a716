/*
 * Fills Swing's UIManager with defaults the chart reads: two icons, a size name, two sizes derived
 * from the label font, a list border and a set of colours. Each value is written only when the key
 * has no value yet, so anything the look and feel already defines is kept and repeated calls
 * change nothing.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.gui.util.IconFactory;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;

/**
 * The UI defaults that the platform installs and the chart reads from {@link UIManager}: placeholder icons, plain
 * colours and the look-and-feel's font, each put only where the look and feel has none.
 */
public final class ExampleUiDefaults {
    /**
     * Not meant to be instantiated. It only holds static helpers.
     */
    private ExampleUiDefaults() {
    }

    /**
     * Installs the defaults; {@link ExampleChartingBuilder} calls it once, when its class is loaded.
     */
    public static void install() {
        // Requires the look and feel to define Label.font, because its size is used below.
        Font font = UIManager.getFont("Label.font");
        put("smallDeleteIcon", IconFactory.makeIcon(ExampleUiDefaults.class, "icons/size12/smallDelete.png"));
        put("InternalFrame.closeIcon", IconFactory.makeIcon(ExampleUiDefaults.class, "icons/size16/close.png"));
        put("LAFSize", "MEDIUM");
        // With a 12-point label font, this gives 11.
        put("TosChart.FractionalPipFontSize", font.getSize() - 1);
        // With a 12-point label font, rows are 18 pixels high.
        put("Table.rowHeight", font.getSize() + 6);
        // The border is wrapped in a BorderUIResource, so Swing treats it as a look-and-feel
        // default and not as a value the application set.
        put("List.border", new BorderUIResource(BorderFactory.createLineBorder(new Color(0xA0A0A0))));
        color("SectionHeader.Background", 0xD6DCE4);
        color("SectionHeader.Foreground", 0x202020);
        color("TosChart.AxisForeground", 0x00447D);
        color("TosChart.SplitterColor", 0xA0A0A0);
        color("TosChart.FixedDataBox.background", 0xF4F4F4);
        color("TosChart.FixedDataBox.ohlcName", 0x606060);
        color("TosChart.MyTools.panel.background", 0xF0F0F0);
        color("TosChart.MyTools.edit.panel.background", 0xFFFFFF);
        color("TosChart.AddedStudies.emptyItemColor", 0x909090);
        color("TosChart.AddedStudies.lineToInsertColor", 0x2060C0);
        color("TosChart.AddedStudies.squareColor", 0x808080);
        color("TosChart.AddedStudies.studyBackground.mouseOver", 0xDDE6F2);
        color("TosChart.AddedStudies.studyButton.mouseOver", 0xC8D6EA);
        color("TosChart.AddedStudies.studyNameColor", 0x202020);
        color("TosChart.AddedStudies.studyNameColor.mouseOver", 0x2060C0);
        color("TosChart.AddedStudies.subgraphNameBackground.insertColor", 0xC8D6EA);
        color("TosChart.AddedStudies.subgraphSeparatorColor", 0xA0A0A0);
        color("ComboBox.popupBorderColor", 0x808080);
        color("List.dropLineColor", 0x2060C0);
        color("Separator.foreground", 0xA0A0A0);
        color("TableHeader.background", 0xE8E8E8);
        color("TableHeader.foreground", 0x202020);
    }

    /**
     * Wraps the RGB value in a ColorUIResource so Swing treats it as a look-and-feel default. It
     * is stored only if the key has no value yet.
     */
    private static void color(String key, int rgb) {
        put(key, new ColorUIResource(new Color(rgb)));
    }

    private static void put(String key, Object value) {
        // A key that already has any value is left unchanged, so the look and feel's own choices
        // take precedence.
        if (UIManager.get(key) == null) {
            UIManager.put(key, value);
        }
    }
}
