package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.functions.FunctionImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Function filtering for FunctionSelector
 */
public enum FunctionSelectorFilter {

    /**
     * Filter for inspector mode. Everything that is not marked as hidden is included
     */
    INSPECTOR {

        public boolean skipFunction(@NotNull FunctionImpl record) {
            // Input options and functions of any return type, void included, are kept.
            return record.isHiddenSystem();
        }
    },

    /**
     * Filter for wizard mode. Hidden functions, input option functions and functions
     * not returning a primitive value are excluded.
     * Groups "Look & Feel" and "Profiles" are excluded.
     */
    WIZARD {
        public boolean skipFunction(@NotNull FunctionImpl record) {
            if (record.isHiddenSystem() || record.isInputOption()) return true;
            Class<?> returnType = record.getReturnType();
            // void.class.isPrimitive() returns true, so void needs its own check. A function
            // returning double is kept, while one returning Double or String is skipped.
            if (returnType == void.class || !returnType.isPrimitive()) {
                return true;
            }
            String group = record.getGroup();
            // Group names are compared exactly and case-sensitively; a null group is not skipped
            // here.
            return "Look & Feel".equals(group) || "Profiles".equals(group);
        }
    },

    /**
     * Filter for price mode. Only non-hidden functions for which
     * {@link com.fenvetro.tos.thinkscript.functions.FunctionImpl#isInputOption()} returns <code>true</code>
     * and which return a primitive value are included.
     * Groups "Look & Feel" and "Profiles" are excluded.
     */
    PRICE {
        public boolean skipFunction(@NotNull FunctionImpl record) {
            // Same rules as WIZARD, except that only input-option functions are kept.
            if (record.isHiddenSystem() || !record.isInputOption()) return true;
            Class<?> returnType = record.getReturnType();
            if (returnType == void.class || !returnType.isPrimitive()) {
                return true;
            }
            String group = record.getGroup();
            return "Look & Feel".equals(group) || "Profiles".equals(group);
        }
    },
    /**
     * The lone semicolon ends the list of constants before the abstract method.
     */
    ;

    /**
     * Returns <code>true</code> if <code>record</code> should be skipped by this filter.
     * Classical usage pattern:
     * <pre>if (filter.skipFunction(record)) {skip action}</pre>
     *
     * @param record function record to check
     */
    public abstract boolean skipFunction(@NotNull FunctionImpl record);

}
