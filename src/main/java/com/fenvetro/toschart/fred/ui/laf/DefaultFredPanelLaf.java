/*
 * Supplies panel colors, icons and a doodle image, reading colors from the given Swing UIDefaults
 * on every call and falling back to a fixed color when a key is absent. Many getters delegate to
 * another getter, so the three second-level and selected-link backgrounds follow the main
 * background, the page link follows the hover color and the disclaimer follows the text color. The
 * doodle is read once in the constructor from a classpath resource. Each icon is taken from its
 * own IconInfo resource.
 */
package com.fenvetro.toschart.fred.ui.laf;

import com.fenvetro.toschart.widgets.IconInfo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.UIDefaults;

import org.jetbrains.annotations.NonNls;

/**
 * Default Fred theme.
 */
@NonNls
public class DefaultFredPanelLaf implements FredPanelLaf {
    private final UIDefaults defaults;
    /**
     * Stays null when reading the image throws IOException, which is only printed, and
     * ImageIO.read also returns null when no reader can decode the data, so getDoodle can return
     * null.
     */
    private BufferedImage DOODLE;
    private final IconInfo SEARCH = new IconInfo("icon_search.png", false, DefaultFredPanelLaf.class);
    private final IconInfo GO_BACK = new IconInfo("icon_back.png", false, DefaultFredPanelLaf.class);
    private final IconInfo GO_HOME = new IconInfo("icon_home.png", false, DefaultFredPanelLaf.class);
    private final IconInfo SETTINGS = new IconInfo("icon_settings.png", false, DefaultFredPanelLaf.class);
    private final IconInfo SHARE = new IconInfo("icon_share.png", false, DefaultFredPanelLaf.class);

    public DefaultFredPanelLaf(UIDefaults defaults) {
        this.defaults = defaults;
        // The relative path resolves against the package of the runtime class, so a subclass in
        // another package looks for its own resources folder.
        try (InputStream is = getClass().getResourceAsStream("resources/doodle.png")) {
            DOODLE = ImageIO.read(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Color getHighlightTextColor() {
        // Looked up on every call rather than cached, so a changed defaults table takes effect on
        // the next call; the highlight, text and query colors all use "Label.foreground" with
        // black as the fallback.
        Color foreground = defaults.getColor("Label.foreground");
        return foreground == null ? Color.BLACK : foreground;
    }

    @Override
    public Color getTextColor() {
        Color foreground = defaults.getColor("Label.foreground");
        return foreground == null ? Color.BLACK : foreground;
    }

    @Override
    public Color getQueryTextColor() {
        Color foreground = defaults.getColor("Label.foreground");
        return foreground == null ? Color.BLACK : foreground;
    }

    @Override
    public Color getHoverTextColor() {
        // Hover and main-title colors both use "TextField.foreground", with blue as the fallback
        // when the key is missing.
        Color color = defaults.getColor("TextField.foreground");
        return color == null ? Color.BLUE : color;
    }

    @Override
    public Color getMainBackgroundColor() {
        // Uses the chart background key with a white fallback; the three background getters below
        // return this same value.
        Color color = defaults.getColor("TosChart.ChartBackground");
        return color == null ? Color.WHITE : color;
    }

    @Override
    public Color getSecondLevelCategoriesBackground() {
        return getMainBackgroundColor();
    }

    @Override
    public Color getSecondLevelInstrumentsBackground() {
        return getMainBackgroundColor();
    }

    @Override
    public Color getSelectedLinkBackground() {
        return getMainBackgroundColor();
    }

    @Override
    public Color getMainTitleTextColor() {
        Color color = defaults.getColor("TextField.foreground");
        return color == null ? Color.BLUE : color;
    }

    @Override
    public Color getPageLinkColor() {
        return getHoverTextColor();
    }

    @Override
    public Color getDisclaimerColor() {
        return getTextColor();
    }

    @Override
    public Color getRecessionHighlightingColor() {
        // Fixed color that does not depend on the defaults table.
        return Color.lightGray;
    }

    @Override
    public Icon getSearchIcon() {
        return SEARCH.getIconDefault();
    }

    @Override
    public BufferedImage getDoodle() {
        return DOODLE;
    }

    @Override
    public Icon getGoBackIcon() {
        return GO_BACK.getIconDefault();
    }

    @Override
    public Icon getGoHomeIcon() {
        return GO_HOME.getIconDefault();
    }

    @Override
    public Icon getSettingsIcon() {
        return SETTINGS.getIconDefault();
    }

    @Override
    public Icon getShareIcon() {
        return SHARE.getIconDefault();
    }

}
