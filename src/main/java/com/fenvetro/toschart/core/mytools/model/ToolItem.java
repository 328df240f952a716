/*
 * A MyToolsItem wrapping one drawing Tool. Its name may be left undefined, in which case the
 * tool's own name is shown. The JSON key of the tool field is the marker that
 * MyToolsItemSerializer uses to choose this class when reading.
 */
package com.fenvetro.toschart.core.mytools.model;

import com.fenvetro.toschart.core.Tool;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NonNls;

public class ToolItem extends MyToolsItem {
    @NonNls
    private static final String UNDEFINED_NAME = "";
    /**
     * This key must stay equal to MyToolsItemSerializer.TOOL_ITEM_MARKER.
     */
    @SerializedName("tool")
    private final Tool tool;

    public ToolItem(Tool tool) {
        this(UNDEFINED_NAME, tool);
    }

    public ToolItem(String name, Tool tool) {
        super(name);
        this.tool = tool;
    }

    @Override
    public String getName() {
        String name = super.getName();
        // Equality still compares the stored name, so an unnamed item differs from one explicitly
        // named with the tool's name.
        return UNDEFINED_NAME.equals(name)? tool.getName() : name;
    }

    public Tool getTool() {
        return tool;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ToolItem)) return false;
        if (!super.equals(o)) return false;

        ToolItem toolItem = (ToolItem) o;
        return tool == toolItem.tool;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + tool.hashCode();
        return result;
    }

    @Override
    public ToolItem createRenamed(String newName) {
        return new ToolItem(newName, tool);
    }
}
