/*
 * Supplies the stub's message color and logo icons, and acts as its own owner so it can be passed
 * wherever a StubLafOwner is expected. On each call, icons are looked up in the given UIDefaults
 * under two keys in order, falling back to icons bundled with the class.
 */
package com.fenvetro.toschart.stub.laf;

import com.fenvetro.toschart.crosshair.laf.DefaultCrosshairLookAndFeel;
import com.fenvetro.toschart.widgets.IconInfo;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.UIDefaults;

public class DefaultStubLookAndFeel implements StubLookAndFeel, StubLafOwner {

    public static final IconInfo LOGO_ICON = new IconInfo("tosBright.png", false, DefaultStubLookAndFeel.class);
    public static final IconInfo SMALL_LOGO_ICON = new IconInfo("tosSmallBright.png", false, DefaultStubLookAndFeel.class);

    private final Color messageColor;
    private final UIDefaults defaults;

    public DefaultStubLookAndFeel(UIDefaults defaults) {
        // Without an explicit color, the message color is the crosshair look and feel's default
        // color for the same defaults.
        this(DefaultCrosshairLookAndFeel.getDefaultColor(defaults), defaults);
    }

    public DefaultStubLookAndFeel(Color messageColor, UIDefaults defaults) {
        this.messageColor = messageColor;
        this.defaults = defaults;
    }

    @Override
    public StubLookAndFeel getStubLookAndFeel() {
        return this;
    }

    /**
     * Returns icon which is rendered on a stub area
     */
    @Override
    public Icon getLogoIcon() {
        return firstNonNull(
            defaults.getIcon("TosChart.Logo"),
            defaults.getIcon("tosLogoIcon"),
            LOGO_ICON.getIconDefault());
    }

    @Override
    public Icon getSmallLogoIcon() {
        return firstNonNull(
            defaults.getIcon("TosChart.SmallLogo"),
            defaults.getIcon("tosSmallLogoIcon"),
            SMALL_LOGO_ICON.getIconDefault());
    }

    /**
     * Returns color of message text rendered with stub area
     */
    @Override
    public Color getMessageColor() {
        return messageColor;
    }

    @SafeVarargs
    @SuppressWarnings("varargs")
    private static <T> T firstNonNull(T... all) {
        // Candidates are checked in argument order, so an earlier key overrides the later ones.
        for (T t : all) {
            if (t != null)
                return t;
        }
        // Reached only if every candidate is null; the message lists them all.
        throw new IllegalArgumentException("All nulls: " + Arrays.toString(all));
    }
}
