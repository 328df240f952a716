// Stand-in for the thinkScript engine's properties of a compiled script.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.functions.ScriptProperty;

import java.util.EnumMap;
import java.util.Map;

/**
 * What a script declares or uses ({@link ScriptProperty}) and, for studies, where it is hidden.
 */
public class ScriptProperties {
    private final Map<ScriptProperty, Boolean> properties = new EnumMap<>(ScriptProperty.class);
    private boolean hideOnDaily;
    private boolean hideOnIntraday;
    private boolean ownYModel;

    public void put(ScriptProperty property, boolean value) {
        properties.put(property, value);
    }

    public boolean getBoolean(ScriptProperty property) {
        return Boolean.TRUE.equals(properties.get(property));
    }

    /** Same as {@link #getBoolean}. */
    public boolean hasProperty(ScriptProperty property) {
        return getBoolean(property);
    }

    public boolean isShowInputs() {
        Boolean value = properties.get(ScriptProperty.IS_SHOW_INPUTS);
        return value == null || value;
    }

    public boolean hideOnDaily() {
        return hideOnDaily;
    }

    public void setHideOnDaily(boolean hideOnDaily) {
        this.hideOnDaily = hideOnDaily;
    }

    public boolean hideOnIntraday() {
        return hideOnIntraday;
    }

    public void setHideOnIntraday(boolean hideOnIntraday) {
        this.hideOnIntraday = hideOnIntraday;
    }

    /** Whether the study has its own price axis (declare lower or on its own scale). */
    public boolean useOwnYModel() {
        return ownYModel;
    }

    public void setOwnYModel(boolean ownYModel) {
        this.ownYModel = ownYModel;
    }
}
