// Stand-in for the thinkScript engine's named constant of the language (e.g. Color.RED, Sound.Ding).
package com.fenvetro.tos.thinkscript.constants;

/**
 * A constant of the language: its full name <code>Family.Name</code> and the value it stands for.
 */
public class ConstantRecord {
    private final Object value;
    private final String constantName;
    private final boolean hidden;

    protected ConstantRecord(Object value, String constantName, boolean hidden) {
        this.value = value;
        this.constantName = constantName;
        this.hidden = hidden;
    }

    /** A visible constant of that full name standing for value. */
    public static ConstantRecord create(Object value, String constantName) {
        return new ConstantRecord(value, constantName, false);
    }

    /** The full name, e.g. <code>Color.RED</code>. */
    public String getConstantName() {
        return constantName;
    }

    /** The name within the family, e.g. <code>RED</code>. */
    public String getName() {
        return new ConstantHolder(constantName).getName();
    }

    /** The family, e.g. <code>Color</code>; empty for a constant without a family. */
    public String getFamily() {
        return new ConstantHolder(constantName).getFamily();
    }

    public Object getValue() {
        return value;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        return constantName;
    }
}
