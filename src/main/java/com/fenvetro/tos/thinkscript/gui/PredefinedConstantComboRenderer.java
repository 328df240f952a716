/*
 * Renders combo-box entries naming thinkScript constants of one family (chart types, aggregation
 * periods, curve styles) with a family-specific icon and display text. Static lookup tables, built
 * once, map each constant's short name without its family prefix to the constant or its icon,
 * ignoring case. The constructor picks a ConstantFamily strategy from the family name, and each
 * render asks that strategy for the icon and text of the value's string form. Names missing from a
 * table fall back to the raw string with no icon.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.constants.ConstantHolder;
import com.fenvetro.tos.thinkscript.constants.CurveConstants;
import com.fenvetro.tos.thinkscript.constants.ThinkscriptAggregationPeriod;
import com.fenvetro.tos.thinkscript.widgets.icons.CurveStyleIcon;

import java.awt.Component;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class PredefinedConstantComboRenderer extends DefaultListCellRenderer {

    /**
     * Keys compare case-insensitively, so "day" and "DAY" reach the same entry.
     */
    private static final Map<String, ThinkscriptAggregationPeriod> AGGREGATION_PERIODS =
        new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private static final Map<String, ChartPaintingType> CHART_TYPES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private static final Map<String, CurveStyleIcon> CURVE_ICONS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        for (ThinkscriptAggregationPeriod ap : ThinkscriptAggregationPeriod.values()) {
            // Cuts the fixed prefix, so a name like "AggregationPeriod.DAY" is stored under "DAY".
            String name = ap.getConstantName().substring("AggregationPeriod.".length());
            AGGREGATION_PERIODS.put(name, ap);
        }
        // Only the types listed in TS_CONSTANTS get entries; other painting types render as plain
        // text.
        for (ChartPaintingType chartType : ChartPaintingType.TS_CONSTANTS) {
            String name = chartType.getConstantName().substring("ChartType.".length());
            CHART_TYPES.put(name, chartType);
        }

        for (CurveConstants curve : CurveConstants.values()) {
            // Unlike the two loops above, the short name comes from ConstantHolder rather than
            // from cutting a fixed prefix.
            String name = new ConstantHolder(curve.getConstantName()).getName();
            CURVE_ICONS.put(name, new CurveStyleIcon(curve.getId()));
        }
    }

    /**
     * One strategy per constant family. Each turns a short name into an icon and a label,
     * returning a null icon and the unchanged name when the name is not in its table.
     */
    private enum ConstantFamily {
        DEFAULT {
            @Override
            protected Icon getIcon(String name, ThinkScriptLafOwner lafOwner) {
                return null;
            }

            @Override
            protected String getText(String name) {
                return name;
            }
        },
        CHART_TYPE {
            @Override
            protected Icon getIcon(String name, ThinkScriptLafOwner lafOwner) {
                ChartPaintingType paintingType = CHART_TYPES.get(name);
                if (paintingType == null) {
                    return null;
                }
                // The icon depends on the current style look and feel, which is read from lafOwner
                // on each render rather than cached.
                return ThinkScriptIconInfo.getChartTypeIcon(paintingType, lafOwner.getStyleSettingsLookAndFeel());
            }

            @Override
            protected String getText(String name) {
                ChartPaintingType paintingType = CHART_TYPES.get(name);
                if (paintingType == null) {
                    return name;
                }
                return paintingType.getPrettyName();
            }
        },
        AGGREGATION_PERIOD {
            @Override
            protected Icon getIcon(String name, ThinkScriptLafOwner lafOwner) {
                ThinkscriptAggregationPeriod aggregationPeriod = AGGREGATION_PERIODS.get(name);
                if (aggregationPeriod == null) {
                    return null;
                }
                // The aggregation icon comes from the look and feel, keyed by the period object
                // and not by the name.
                return lafOwner.getAggregationLookAndFeel().getAggregationPeriodIcon(aggregationPeriod.getPeriod());
            }

            @Override
            protected String getText(String name) {
                ThinkscriptAggregationPeriod aggregationPeriod = AGGREGATION_PERIODS.get(name);
                if (aggregationPeriod == null) {
                    return name;
                }
                // Shows the period's localized name in title capitalization instead of the
                // constant name.
                return GuiUtils.makeTitleCapitalization(aggregationPeriod.getPeriod().getLocalizedName());
            }
        },
        CURVE_STYLE {
            @Override
            protected Icon getIcon(String name, ThinkScriptLafOwner lafOwner) {
                // A name missing from the map yields null, so the entry has no icon.
                return CURVE_ICONS.get(name);
            }

            @Override
            protected String getText(String name) {
                CurveStyleIcon icon = CURVE_ICONS.get(name);
                if (icon == null) {
                    return name;
                }
                // known curve styles are shown by icon only
                return null;
            }
        };

        protected abstract Icon getIcon(String name, ThinkScriptLafOwner lafOwner);

        protected abstract String getText(String name);
    }

    private final ConstantFamily constantFamily;
    private final ThinkScriptLafOwner lafOwner;

    /**
     * The family is matched case-insensitively after a dot is appended, so "charttype" selects
     * CHART_TYPE. Any other string, including a null family (which becomes "null."), selects
     * DEFAULT.
     */
    public PredefinedConstantComboRenderer(String family, ThinkScriptLafOwner lafOwner) {
        this.lafOwner = lafOwner;
        String prefix = family + ".";
        if ("ChartType.".equalsIgnoreCase(prefix)) {
            constantFamily = ConstantFamily.CHART_TYPE;
        } else if ("AggregationPeriod.".equalsIgnoreCase(prefix)) {
            constantFamily = ConstantFamily.AGGREGATION_PERIOD;
        } else if ("Curve.".equalsIgnoreCase(prefix)) {
            constantFamily = ConstantFamily.CURVE_STYLE;
        } else {
            constantFamily = ConstantFamily.DEFAULT;
        }
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus) {
        // The superclass sets colours, font and border for the selection and focus state; its text
        // and icon are then overwritten below.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // String.valueOf turns a null entry into "null", which then goes through the same lookup
        // as any other name.
        String stringValue = String.valueOf(value);
        setIcon(constantFamily.getIcon(stringValue, lafOwner));
        setText(constantFamily.getText(stringValue));
        return this;
    }

}
