/*
 * Lists the ways a boolean pattern signal can be drawn on a chart. Each way is paired with a
 * boolean LineType, a localized display name and an icon looked up from the wizard look-and-feel.
 * Callers reach a constant directly, through DEFAULT_PAINTING_TYPE, or by parsing a thinkScript
 * painting-strategy name with findByThinkScriptName.
 */
package com.fenvetro.toschart.patterns.wizard.model;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import java.util.Optional;

import javax.swing.Icon;

public enum BooleanPaintingType {
    /**
     * Each constant overrides getIcon to fetch its own icon, so a new constant must supply an
     * override and usually a matching PatternWizardLaf getter.
     */
    BOOLEAN_POINTS(LineType._BOOLEAN_POINTS,
        LocalizerHook.getString_u("toschart.patterns.wizard.model.BooleanPaintingType.BooleanPoints", "Point")) {
        @Override
        public Icon getIcon(PatternWizardLafOwner lafOwner) {
            return lafOwner.getPatternWizardLaf().getPointsIcon();
        }
    },
    BOOLEAN_ARROW_DOWN(LineType._BOOLEAN_ARROW_DOWN,
        LocalizerHook.getString_u("toschart.patterns.wizard.model.BooleanPaintingType.BooleanArrowDown", "Down arrow")) {
        @Override
        public Icon getIcon(PatternWizardLafOwner lafOwner) {
            return lafOwner.getPatternWizardLaf().getArrowDownIcon();
        }
    },
    BOOLEAN_ARROW_UP(LineType._BOOLEAN_ARROW_UP,
        LocalizerHook.getString_u("toschart.patterns.wizard.model.BooleanPaintingType.BooleanArrowUp", "Up arrow")) {
        @Override
        public Icon getIcon(PatternWizardLafOwner lafOwner) {
            return lafOwner.getPatternWizardLaf().getArrowUpIcon();
        }
    },
    BOOLEAN_WEDGE_DOWN(LineType._BOOLEAN_WEDGE_DOWN,
        LocalizerHook.getString_u("toschart.patterns.wizard.model.BooleanPaintingType.BooleanWedgeDown", "Down wedge")) {
        @Override
        public Icon getIcon(PatternWizardLafOwner lafOwner) {
            return lafOwner.getPatternWizardLaf().getWedgeDownIcon();
        }
    },
    BOOLEAN_WEDGE_UP(LineType._BOOLEAN_WEDGE_UP,
        LocalizerHook.getString_u("toschart.patterns.wizard.model.BooleanPaintingType.BooleanWedgeUp", "Up wedge")) {
        @Override
        public Icon getIcon(PatternWizardLafOwner lafOwner) {
            return lafOwner.getPatternWizardLaf().getWedgeUpIcon();
        }
    };

    public static final BooleanPaintingType DEFAULT_PAINTING_TYPE = BOOLEAN_POINTS;

    private final LineType lineType;
    private final String name;

    BooleanPaintingType(LineType lineType, String name) {
        // Checked only when assertions are enabled: every constant must wrap a LineType whose id
        // is a boolean type.
        assert LineType.isBoolean(lineType.getId());
        this.lineType = lineType;
        this.name = name;
    }

    public LineType getLineType() {
        return lineType;
    }

    public String getName() {
        return name;
    }

    public abstract Icon getIcon(PatternWizardLafOwner lafOwner);

    /**
     * Prepends the "PaintingStrategy." qualifier, then compares the result, ignoring case, with
     * each constant's LineType constant name in declaration order. The first match wins, and an
     * unmatched name yields an empty Optional; for example, input "x" is tested as
     * "PaintingStrategy.x".
     */
    public static Optional<BooleanPaintingType> findByThinkScriptName(String thinkScriptName) {
        String fullThinkScriptName = "PaintingStrategy." + thinkScriptName;
        for (BooleanPaintingType type : values()) {
            if (type.getLineType().getConstantName().equalsIgnoreCase(fullThinkScriptName)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }
}
