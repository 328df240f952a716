/*
 * The three kinds of plot painting strategy, each with a localized name, a hint and a fixed,
 * ordered map from line-type id to the icon offered for it. Each constant builds its map once in
 * the constructor through `initItems` and exposes it unmodifiable. Only AUTO is non-editable.
 */
package com.fenvetro.toschart.config.formatscript.preview;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.toschart.core.Named;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public enum PaintingStrategyType implements Named {

    /**
     * AUTO offers a single text entry keyed 0 rather than by a line-type id. That is why an id
     * lookup in this map only matches 0.
     */
    AUTO(Constants.AUTO_STRATEGY_NAME, Constants.AUTO_STRATEGY_HINT) {
        @Override
        Map<Integer, PaintingStrategyIcon> initItems() {
            Map<Integer, PaintingStrategyIcon> result = new LinkedHashMap<>();
            result.put(0, new TextPaintingStrategyIcon(LineType._AUTO, Constants.CONDITIONAL));
            return result;
        }

        @Override
        public boolean isEditable() {
            return  false;
        }
    },
    NUMERICAL(Constants.NUMERICAL_STRATEGY_NAME, Constants.NUMERICAL_STRATEGY_HINT) {
        @Override
        Map<Integer, PaintingStrategyIcon> initItems() {
            Map<Integer, PaintingStrategyIcon> result = new LinkedHashMap<>();
            // Every script line type that is neither boolean nor a fixed line style gets a drawn
            // preview. The map is a LinkedHashMap, so insertion order becomes the combo order.
            for (LineType lineType : LineType.TS_CONSTANTS) {
                if (LineType.isBoolean(lineType.id) || LineType.FIXED_LINE_STYLE.contains(lineType.id))
                    continue;

                result.put(lineType.id, new PreviewPaintingStrategyIcon(lineType));
            }
            // If either "values" type already passed the filter above, `put` replaces its icon
            // with text but keeps its earlier position.
            result.put(LineType._VALUES_ABOVE.id, new TextPaintingStrategyIcon(LineType._VALUES_ABOVE, Constants.VALUE_HIGH));
            result.put(LineType._VALUES_BELOW.id, new TextPaintingStrategyIcon(LineType._VALUES_BELOW, Constants.VALUE_LOW));
            return result;
        }
    },
    BOOLEAN(Constants.BOOLEAN_STRATEGY_NAME, Constants.BOOLEAN_STRATEGY_HINT) {
        @Override
        Map<Integer, PaintingStrategyIcon> initItems() {
            Map<Integer, PaintingStrategyIcon> result = new LinkedHashMap<>();
            // The five boolean strategies appear in exactly this order.
            result.put(LineType._BOOLEAN_POINTS.id, new TextPaintingStrategyIcon(LineType._BOOLEAN_POINTS, Constants.POINT_CLOSE));
            result.put(LineType._BOOLEAN_ARROW_DOWN.id, new TextPaintingStrategyIcon(LineType._BOOLEAN_ARROW_DOWN, Constants.DOWN_ARROW_HIGH));
            result.put(LineType._BOOLEAN_ARROW_UP.id, new TextPaintingStrategyIcon(LineType._BOOLEAN_ARROW_UP, Constants.UP_ARROW_LOW));
            result.put(LineType._BOOLEAN_WEDGE_DOWN.id, new TextPaintingStrategyIcon(LineType._BOOLEAN_WEDGE_DOWN, Constants.DOWN_WEDGE_LOW));
            result.put(LineType._BOOLEAN_WEDGE_UP.id, new TextPaintingStrategyIcon(LineType._BOOLEAN_WEDGE_UP, Constants.UP_WEDGE_HIGH));
            return result;
        }
    };

    /**
     * The strings live in a nested holder class because enum constants are built before the enum's
     * own static fields are set. A holder class is initialized on first use, so its strings
     * already exist when the constructors call `initItems`.
     */
    private static class Constants {
        static final String AUTO_STRATEGY_NAME = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.AutoStrategyName", "Auto");
        static final String NUMERICAL_STRATEGY_NAME = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.NumericalStrategyName", "Numerical");
        static final String BOOLEAN_STRATEGY_NAME = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.BooleanStrategyName", "Boolean");
        static final String AUTO_STRATEGY_HINT = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.AutoStrategyHint", "Values are automatically assigned by the study");
        static final String NUMERICAL_STRATEGY_HINT = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.NumericalStrategyHint", "Values of numerical plots are real numbers");
        static final String BOOLEAN_STRATEGY_HINT = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.BooleanStrategyHint", "Values of Boolean plots are either \"true\" or \"false\", used in condition checks");

        static final String VALUE_HIGH = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.ValueHigh", "Value @ High");
        static final String VALUE_LOW = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.ValueLow", "Value @ Low");
        static final String POINT_CLOSE = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.PointClose", "Point @ Close");
        static final String DOWN_ARROW_HIGH = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.Constants.DownArrowHigh", "Down Arrow @ High");
        static final String UP_ARROW_LOW = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.UpArrowLow", "Up Arrow @ Low");
        static final String DOWN_WEDGE_LOW = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.DownWedgeLow", "Down Wedge @ Low");
        static final String UP_WEDGE_HIGH = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.UpWedgeHigh", "Up Wedge @ High");

        static final String CONDITIONAL = LocalizerHook.getString_u("toschart.config.formatscript.preview.PaintingStrategyType.Conditional", "<Conditional>");
    }

    private final String name;
    private final String hintText;
    private final Map<Integer, PaintingStrategyIcon> items;

    PaintingStrategyType(String name, String hintText) {
        this.name = name;
        this.hintText = hintText;
        // Each constant builds its map exactly once. The map is wrapped so callers cannot change
        // it.
        items = Collections.unmodifiableMap(initItems());
    }

    /**
     * MUST be called ONLY from constructor
     */
    abstract Map<Integer, PaintingStrategyIcon> initItems();

    /**
     * This is a linear match on the localized display name and returns null when nothing matches.
     * A name saved under another locale will not be found.
     */
    public static PaintingStrategyType findByName(String name) {
        for (PaintingStrategyType val : values()) {
            if (val.name.equals(name)) return val;
        }
        return null;
    }

    public String getHintText() {
        return hintText;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * This is true for every constant except AUTO, which overrides it to false.
     */
    public boolean isEditable() {
        return true;
    }

    public Map<Integer, PaintingStrategyIcon> getAssociatedStrategies() {
        return items;
    }
}
