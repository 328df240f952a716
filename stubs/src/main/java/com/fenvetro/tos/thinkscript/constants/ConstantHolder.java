// Stand-in for the thinkScript engine's split of a constant name into family and name.
package com.fenvetro.tos.thinkscript.constants;

/**
 * A constant name <code>Family.Name</code> split at its last dot.
 */
public class ConstantHolder {
    private final String family;
    private final String name;

    public ConstantHolder(String constantName) {
        int dot = constantName.lastIndexOf('.');
        this.family = dot < 0 ? "" : constantName.substring(0, dot);
        this.name = constantName.substring(dot + 1);
    }

    public String getFamily() {
        return family;
    }

    public String getName() {
        return name;
    }
}
