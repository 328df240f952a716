// Stand-in for the thinkScript engine's marker of the package of the deprecated predefined studies.
package com.fenvetro.tos.thinkscript.studies.deprecated;

/**
 * Marks the package of the deprecated predefined studies.
 */
public final class SamePackageWithDeprecated {
    private SamePackageWithDeprecated() {
    }
}
