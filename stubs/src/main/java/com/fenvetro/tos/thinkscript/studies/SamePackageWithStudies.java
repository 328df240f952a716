// Stand-in for the thinkScript engine's marker of the package of the compiled predefined studies.
package com.fenvetro.tos.thinkscript.studies;

/**
 * Marks the package of the predefined studies.
 */
public final class SamePackageWithStudies {
    private SamePackageWithStudies() {
    }
}
