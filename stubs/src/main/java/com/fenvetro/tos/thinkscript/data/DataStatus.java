// Stand-in for the thinkScript engine's version families of the data of a chart.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.version.VersionFamily;

/**
 * The version families that values computed from the primary bars and from the right expansion belong to.
 */
public abstract class DataStatus {
    private final VersionFamily primary = new VersionFamily();
    private final VersionFamily expansion = new VersionFamily();

    public VersionFamily getPrimaryMiDataGroupVersion() {
        return primary;
    }

    public VersionFamily getExpansionGroupVersion() {
        return expansion;
    }
}
