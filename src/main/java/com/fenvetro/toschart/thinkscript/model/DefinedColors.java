/*
 * Case-insensitive, read-only map from color names to ChartColor values. create returns the shared
 * empty instance for an empty map; otherwise it copies the entries into a TreeMap ordered by
 * String.CASE_INSENSITIVE_ORDER, so "Up" and "UP" find the same entry. migrate keeps the new
 * model's names but brings back the user's old color wherever the new value still equals the
 * default.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.regular.model.ChartColor;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class DefinedColors implements MigratableModel<DefinedColors> {

    public static final DefinedColors NO_DEFINED_COLORS = new DefinedColors(Collections.emptyMap());

    private final Map<String, ChartColor> colors;

    private DefinedColors(Map<String, ChartColor> colors) {
        // If two keys differ only in case, one entry survives, holding the value that was put
        // last.
        Map<String, ChartColor> tmpMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        tmpMap.putAll(colors);
        this.colors = Collections.unmodifiableMap(tmpMap);
    }

    public static DefinedColors create(Map<String, ChartColor> colors) {
        if (colors.isEmpty()) {
            return NO_DEFINED_COLORS;
        }

        return new DefinedColors(colors);
    }

    public Map<String, ChartColor> getColors() {
        return colors;
    }

    @Override
    public DefinedColors migrate(DefinedColors oldColors, DefinedColors defaultColors) {
        Map<String, ChartColor> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        result.putAll(colors);
        for (Map.Entry<String, ChartColor> entry : result.entrySet()) {
            ChartColor defaultColor = defaultColors.getColors().get(entry.getKey());
            ChartColor oldColor = oldColors.getColors().get(entry.getKey());
            // Example: new "Up" green, default "UP" green, old "up" red gives Up red. A name
            // missing from the old or default map keeps its new color, and old names absent from
            // this model are dropped.
            if (defaultColor != null && defaultColor.equals(entry.getValue()) && oldColor != null) {
                entry.setValue(oldColor);
            }
        }
        return DefinedColors.create(result);
    }

    public DefinedColors copy() {
        // Goes through create, so an empty model copies to NO_DEFINED_COLORS; otherwise a new map
        // is built with the same ChartColor objects.
        return create(getColors());
    }
}
