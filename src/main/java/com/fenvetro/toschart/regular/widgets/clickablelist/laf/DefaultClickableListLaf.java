/*
 * Default clickable-list look-and-feel. Each color is read from UIManager defaults under a fixed
 * key on every call, so later changes to those defaults show up the next time. A hard-coded color
 * is used when a key is unset or not a Color. Icons come from four static IconInfo descriptors.
 * The font look-and-feel and component factory are returned exactly as given, or, in the
 * no-argument constructor, built from the current UIManager defaults table and a
 * DefaultComponentFactory.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist.laf;

import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DefaultComponentFactory;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.widgets.IconInfo;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

/**
 * Marks the literal keys and file names in this class as text that is not meant for translation.
 */
@NonNls
public class DefaultClickableListLaf implements ClickableListLaf {
    /**
     * Created once per class and shared by every instance; each getter asks its descriptor for a
     * size-dependent icon.
     */
    private static final IconInfo EDIT = new IconInfo("edit_script.png", false, "Toschart.editStudyPropertiesIcon", "Toschart.editStudyPropertiesIcon22", DefaultClickableListLaf.class);
    private static final IconInfo DELETE = new IconInfo("delete_script.png", false, "Toschart.deleteStudyIcon", "Toschart.deleteStudyIcon22", DefaultClickableListLaf.class);
    private static final IconInfo MOVE_UP = new IconInfo("move_up_script.png", false, "Toschart.moveUpStudyIcon", "Toschart.moveUpStudyIcon22", DefaultClickableListLaf.class);
    private static final IconInfo MOVE_DOWN = new IconInfo("move_down_script.png", false, "Toschart.moveDownStudyIcon", "Toschart.moveDownStudyIcon22", DefaultClickableListLaf.class);

    private final FontLookAndFeel fontLaf;
    private final ComponentFactory componentFactory;

    public DefaultClickableListLaf() {
        this(new DefaultFontLookAndFeel(UIManager.getDefaults()), new DefaultComponentFactory());
    }

    public DefaultClickableListLaf(FontLookAndFeel fontLaf, ComponentFactory componentFactory) {
        this.fontLaf = fontLaf;
        this.componentFactory = componentFactory;
    }

    @Override
    public Color getListBackground() {
        // Unlike the other colors, this one has no fallback, so it returns null when
        // List.background is unset.
        return UIManager.getColor("List.background");
    }

    @Override
    public Color getBlockCathegoryBackgroundInsertColor() {
        Color color = UIManager.getColor("TosChart.AddedStudies.subgraphNameBackground.insertColor");
        // Fallbacks are built as new Color objects on each call, so callers should compare them
        // with equals, not identity.
        return color == null ? new Color(0x333333) : color;
    }

    @Override
    public Color getBlockSeparatorColor() {
        Color color = UIManager.getColor("TosChart.AddedStudies.subgraphSeparatorColor");
        return color == null ? new Color(0x1F1F1F) : color;
    }

    @Override
    public Color getBlockEmptyItemColor() {
        Color color = UIManager.getColor("TosChart.AddedStudies.emptyItemColor");
        return color == null ? new Color(0x707070) : color;
    }

    @Override
    public Color getBlockLineToInsertColor() {
        Color color = UIManager.getColor("TosChart.AddedStudies.lineToInsertColor");
        // Shares its fallback with the mouse-over background, so both match when neither key is
        // set.
        return color == null ? new Color(0xCD9A00) : color;
    }

    @Override
    public Color getBlockItemVerticalDotsColor() {
        Color color = UIManager.getColor("TosChart.AddedStudies.squareColor");
        return color == null ? new Color(0x945807) : color;
    }

    @Override
    public Color getBlockItemMouseOverBackgroundColor() {
        Color color = UIManager.getColor("TosChart.AddedStudies.studyBackground.mouseOver");
        return color == null ? new Color(0xCD9A00) : color;
    }

    @Override
    public Color getBlockItemButtonMouseOverColor() {
        Color color = UIManager.getColor("TosChart.AddedStudies.studyButton.mouseOver");
        return color == null ? new Color(0xE48218) : color;
    }

    @Override
    public Color getBlockItemFontColor() {
        Color color = UIManager.getColor("TosChart.AddedStudies.studyNameColor");
        return color == null ? new Color(0xD8D8D8) : color;
    }

    @Override
    public Color getBlockItemFontMouseOverColor() {
        Color color = UIManager.getColor("TosChart.AddedStudies.studyNameColor.mouseOver");
        // The fallback here is the shared Color.BLACK constant instead of a new Color object.
        return color == null ? Color.BLACK : color;
    }

    @Override
    public Icon getDeleteIcon() {
        return DELETE.getSizeDependentIcon();
    }

    @Override
    public Icon getEditIcon() {
        return EDIT.getSizeDependentIcon();
    }

    @Override
    public Icon getMoveDownIcon() {
        return MOVE_DOWN.getSizeDependentIcon();
    }

    @Override
    public Icon getMoveUpIcon() {
        return MOVE_UP.getSizeDependentIcon();
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLaf;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }
}
