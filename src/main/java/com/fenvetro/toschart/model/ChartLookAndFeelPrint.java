/*
 * Provides the chart look and feel used for printing: colors and the label font come from a fixed
 * table rather than the active theme, and several getters are overridden with fixed values such as
 * black status text and full volume opacity. getPrintUIDefaults builds that table. One copy is
 * passed to the ChartLookAndFeel constructor and a separately built copy is kept in printDefaults,
 * which the getColor, getFont and getIcon overrides read. Axis and base backgrounds are both taken
 * from the background look and feel, so they follow whatever color it reports.
 */
package com.fenvetro.toschart.model;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ChartLookAndFeelPrint extends ChartLookAndFeel {
    /**
     * Field initializers run after super(...) returns, so this table is null while the superclass
     * constructor executes; the lookup overrides below only give results once construction has
     * finished.
     */
    private final UIDefaults printDefaults = getPrintUIDefaults();

    /**
     * Protected, so instances come only from subclasses or code in this package.
     */
    protected ChartLookAndFeelPrint() {
        super(getPrintUIDefaults());
    }

    @Override
    protected Color getColor(Object key) {
        // UIDefaults.getColor returns the stored value only when it is a Color and null otherwise,
        // including for absent keys; the ColorUIResource entries and the plain Color entries both
        // qualify.
        return printDefaults.getColor(key);
    }

    @Override
    protected Font getFont(Object key) {
        // Only the Label.font entry can produce a Font here; it holds whatever UIManager returned
        // when the table was built, so later changes to that Swing default are not picked up.
        return printDefaults.getFont(key);
    }

    @Override
    protected Icon getIcon(Object key) {
        // The table holds no Icon values, so every key resolves to null.
        return printDefaults.getIcon(key);
    }

    @Override
    public int getTransparencyForVolume() {
        // Fixed at 255, the top of the 0 to 255 range of an 8-bit channel, replacing whatever the
        // superclass returns.
        return 255;
    }

    @Override
    public Color getAxisBackground() {
        // Same source as getBaseBackground, so the axis and base backgrounds are always equal.
        return getBackgroundLookAndFeel().getBackgroundColor();
    }

    @Override
    public Color getStatusForeground() {
        // Status text prints black whatever the theme.
        return Color.black;
    }

    @Override
    public Color getStatusStringPriceColor() {
        // Price text in the status string is black as well, matching getStatusForeground.
        return Color.black;
    }

    @Override
    public Color getBaseBackground() {
        return getBackgroundLookAndFeel().getBackgroundColor();
    }

    @Override
    public Icon getOrderPillCancelIcon() {
        // A new ImageIcon without an image on every call, returned in place of the superclass icon
        // and never null.
        return new ImageIcon();
    }

    private static UIDefaults getPrintUIDefaults() {
        // A fresh table on each call, so the constructor and the field initializer each get their
        // own instance.
        UIDefaults table = new UIDefaults();
        // putDefaults reads the array as alternating key/value pairs, so entries must stay paired;
        // a null value removes its key, which happens to Label.font if UIManager has no such
        // default.
        table.putDefaults(new Object[]{
                "FullQuote.DownForeground", new Color(0xCC0000),
                "FullQuote.UpForeground", new Color(0x38000),
                "TosChart.InsideAxisLabelColor", new ColorUIResource(0, 102, 204), // blue
                "TosChart.ChartBackground", new ColorUIResource(Color.white),
                "TosChart.SymbolColor", new ColorUIResource(Color.black),
                "TosChart.AlertColor", new ColorUIResource(213, 138, 0), // orange
                "TosChart.AlertArrowForeground", new ColorUIResource(79, 79, 0),
                "TosChart.AlertArrowBackground", new ColorUIResource(233, 233, 97),
                "TosChart.AlertArrowBorder", new ColorUIResource(161, 161, 0),
                "TosChart.AlertArrowForegroundHighlighted", new ColorUIResource(0, 0, 0),
                "TosChart.AlertArrowBackgroundHighlighted", new ColorUIResource(185, 185, 0),
                "TosChart.AlertArrowBorderHighlighted", new ColorUIResource(79, 79, 0),
                "TosChart.AxisForeground", new ColorUIResource(0, 68, 125), // dark blue
                "TosChart.VolumeColor", new ColorUIResource(69, 109, 229), // middle blue
                "TosChart.CrossColor", new ColorUIResource(0x996600),
                "TosChart.FstStatusStringForeground", new ColorUIResource(10, 156, 35),
                "TosChart.DrawingModificationColor", new ColorUIResource(Color.magenta),
                "TosChart.DrawingColor", new ColorUIResource(Color.black),
                "TosChart.OvalColor", new ColorUIResource(212, 212, 212),
                "TosChart.StatusStringBackground", new ColorUIResource(245, 245, 245),
                "TosChart.FloatingDataBox.background", new ColorUIResource(Color.WHITE),
                "TosChart.BubblesForeground", new ColorUIResource(Color.black),
                "TosChart.BubblesBackground", new ColorUIResource(Color.lightGray),
                "TosChart.ExclamationIconBackground", new ColorUIResource(0xFF, 0xFF, 0xFF),
                "TosChart.ExclamationIconBoundsColor", new ColorUIResource(0, 68, 125),

                "TosChart.CustomColor0", new ColorUIResource(Color.magenta),
                "TosChart.CustomColor1", new ColorUIResource(8, 143, 8),
                "TosChart.CustomColor2", new ColorUIResource(0xEE8181),
                "TosChart.CustomColor3", new ColorUIResource(0x00c6FF),
                "TosChart.CustomColor4", new ColorUIResource(0xFFA800),
                "TosChart.CustomColor5", new ColorUIResource(Color.red),
                "TosChart.CustomColor6", new ColorUIResource(Color.blue),
                "TosChart.CustomColor7", new ColorUIResource(0x737272),
                "TosChart.CustomColor8", new ColorUIResource(0x8228b4),
                "TosChart.CustomColor9", new ColorUIResource(Color.green),

                "TosChart.CustomColor10", new ColorUIResource(new Color(200, 200, 232)),
                "TosChart.CustomColor11", new ColorUIResource(new Color(255, 175, 175)),

                // monkey-bar
                "TosChart.MonkeyBarColor0", new ColorUIResource(new Color(0xFF0000)),
                "TosChart.MonkeyBarColor1", new ColorUIResource(new Color(0x9F9F00)),
                "TosChart.MonkeyBarColor2", new ColorUIResource(new Color(0x8888)),
                "TosChart.MonkeyBarColor3", new ColorUIResource(new Color(0xD146FF)),
                "TosChart.MonkeyBarColor4", new ColorUIResource(new Color(0)),
                "TosChart.MonkeyBarColor5", new ColorUIResource(new Color(0xFF6600)),
                "TosChart.MonkeyBarColor6", new ColorUIResource(new Color(0x2CAE00)),
                "TosChart.MonkeyBarColor7", new ColorUIResource(new Color(0x80FF)),
                "TosChart.MonkeyBarColor8", new ColorUIResource(new Color(0xFF0080)),
                "TosChart.MonkeyBarColor9", new ColorUIResource(new Color(0x999999)),

                "TosChart.MonkeyVAColor", new ColorUIResource(new Color(0, 255, 255, 50)),

                // groping view
                "TosChart.GropingView.buy", new ColorUIResource(0x38000),
                "TosChart.GropingView.sell", new ColorUIResource(0xCC0000),
                "TosChart.GropingView.mixed", new ColorUIResource(0x806C00),

                "ActTrader.high_buy_order_font", new Color(0),
                "ActTrader.high_buy_order_border", new Color(0x38000),
                "ActTrader.high_buy_order_background", new Color(0x68B766),

                "ActTrader.high_sell_order_font", new Color(0),
                "ActTrader.high_sell_order_border", new Color(0xCC0000),
                "ActTrader.high_sell_order_background", new Color(0xE66767),

                "ActTrader.prv_buy_order_background", new Color(0xC6EBC5),
                "ActTrader.prv_buy_order_border", new Color(0x797979),
                "ActTrader.prv_buy_order_font", new Color(0x555555),

                "ActTrader.prv_sell_order_background", new Color(0xFFCECE),
                "ActTrader.prv_sell_order_border", new Color(0x797979),
                "ActTrader.prv_sell_order_font", new Color(0x555555),

                "ActTrader.buy_order_font", new Color(0x38000),
                "ActTrader.buy_order_border", new Color(0x68B766),
                "ActTrader.buy_order_background", new Color(0xB5F4B3),

                "ActTrader.sell_order_font", new Color(0xCC0000),
                "ActTrader.sell_order_border", new Color(0xE66767),
                "ActTrader.sell_order_background", new Color(0xFFBBBB),

                "ActTrader.mixed_order_background", new Color(0xB7A766),
                "ActTrader.mixed_order_border", new Color(0x806C00),
                "ActTrader.mixed_order_font", new Color(0x000000),

                "Label.font", UIManager.get("Label.font")
        });
        return table;
    }

}
