/*
 * Picks icons for MyTools entries and broadcast modes. ToolItems take their drawing tool's icon
 * from the drawings look-and-feel, and LoadItems map by type to study or style set icons. Each
 * broadcast mode maps to one MyTools look-and-feel icon.
 */
package com.fenvetro.toschart.core.mytools.laf;

import com.fenvetro.toschart.core.mytools.model.LoadItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsMode;
import com.fenvetro.toschart.core.mytools.model.ToolItem;
import com.fenvetro.toschart.drawings.laf.DrawingsLookAndFeel;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;

import javax.swing.Icon;

public class DefaultMyToolsIconProvider implements MyToolsIconProvider {
    private final MyToolsLookAndFeel myToolsLaf;
    private final DrawingsLookAndFeel drawingsLaf;
    private final StyleSettingsLookAndFeel styleLaf;
    private final StudiesLookAndFeel studiesLaf;

    /**
     * Reads the four look-and-feel objects from the owner once, at construction; later lookups use
     * these stored references, not the owner.
     */
    public DefaultMyToolsIconProvider(MyToolsLafOwner lafOwner) {
        this(lafOwner.getMyToolsLookAndFeel(), lafOwner.getDrawingsLookAndFeel(), lafOwner.getStyleSettingsLookAndFeel(),
                lafOwner.getStudiesLookAndFeel());
    }

    public DefaultMyToolsIconProvider(MyToolsLookAndFeel myToolsLaf, DrawingsLookAndFeel drawingsLaf, StyleSettingsLookAndFeel styleLaf,
            StudiesLookAndFeel studiesLaf) {
        this.myToolsLaf = myToolsLaf;
        this.drawingsLaf = drawingsLaf;
        this.styleLaf = styleLaf;
        this.studiesLaf = studiesLaf;
    }

    @Override
    public Icon getIcon(MyToolsItem item) {
        if (item instanceof ToolItem) {
            return  drawingsLaf.getDrawingToolIcon(((ToolItem) item).getTool());
        }
        // A LoadItem whose type matches none of the four cases, and any item that is neither a
        // ToolItem nor a LoadItem, falls through to a null icon.
        if (item instanceof LoadItem) {
            switch (((LoadItem) item).getType()) {
                case STUDY:             return studiesLaf.getStudiesIcon();
                case STUDY_SET:         return studiesLaf.getStudiesSetIcon();
                case STYLE_SET:         return styleLaf.getSettingsIcon();
                case PUBLIC_STYLE_SET:  return styleLaf.getPublicStyleSetIcon();
            }
        }
        return null;
    }

    @Override
    public Icon getBroadcastIcon(MyToolsMode broadcastMode) {
        // Unlike getIcon, an unmatched mode throws IllegalStateException instead of yielding null.
        switch (broadcastMode) {
            case ALL: return myToolsLaf.getMyToolsAllModeIcon();
            case GRID: return myToolsLaf.getMyToolsGridModeIcon();
            case SINGLE_CHART: return myToolsLaf.getMyToolsSingleModeIcon();
            default: throw new IllegalStateException("Unknown broadcast mode");
        }
    }
}
