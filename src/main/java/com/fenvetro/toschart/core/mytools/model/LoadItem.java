/*
 * A MyToolsItem that pairs its display name with a loaded name and a LoadType. The JSON key of
 * loadedName is the marker that MyToolsItemSerializer looks for to choose this class when reading.
 * Equality and hash extend the base name check with the loaded name and the type. createRenamed
 * keeps both of these and swaps only the name.
 */
package com.fenvetro.toschart.core.mytools.model;

import com.fenvetro.toschart.facade.StringConstants;
import com.google.gson.annotations.SerializedName;

public class LoadItem extends MyToolsItem {
    /**
     * This key must stay equal to MyToolsItemSerializer.LOAD_ITEM_MARKER, or stored items no
     * longer read back as LoadItem.
     */
    @SerializedName("loadedName")
    private final String loadedName;
    private final LoadType type;

    public LoadItem(String name, LoadType type, String loadedName) {
        super(name);
        this.type = type;
        this.loadedName = loadedName;
    }

    public LoadType getType() {
        return type;
    }

    public String getLoadedName() {
        return loadedName;
    }

    @Override
    public MyToolsItem createRenamed(String newName) {
        return new LoadItem(newName, type, loadedName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LoadItem)) return false;
        if (!super.equals(o)) return false;

        LoadItem loadItem = (LoadItem) o;
        if (!loadedName.equals(loadItem.loadedName)) return false;
        return type == loadItem.type;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + loadedName.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }

    /**
     * Each constant pairs a menu name and a tool type string from StringConstants. Gson writes the
     * type field as the constant's name.
     */
    public enum LoadType {
        STYLE_SET(StringConstants.STYLE_MENU_NAME, StringConstants.STYLE_TOOL_TYPE),
        STUDY_SET(StringConstants.STUDY_SET_MENU_NAME, StringConstants.STUDY_SET_TOOL_TYPE),
        STUDY(StringConstants.STUDY_MENU_NAME, StringConstants.STUDY_TOOL_TYPE),
        PUBLIC_STYLE_SET(StringConstants.PUBLIC_STYLES, StringConstants.PUBLIC_STYLE_TOOL_TYPE);

        private final String menuName;
        private final String toolType;

        LoadType(String menuName, String toolType) {
            this.menuName = menuName;
            this.toolType = toolType;
        }

        public String getMenuName() {
            return menuName;
        }

        public String getToolType() {
            return toolType;
        }
    }
}
