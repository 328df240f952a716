// Stand-in for the recalculation version of the thinkScript engine.
package com.fenvetro.tos.thinkscript.version;

/**
 * The version of some data: it grows with each change, so a reader can tell whether it must recalculate.
 */
public class RecalculationVersion {
    private final VersionFamily family;
    private volatile long version;

    public RecalculationVersion(VersionFamily family) {
        this.family = family;
    }

    /** Marks a change: the version takes the next number of its family. */
    public void increment() {
        version = family.next();
    }

    public long getVersion() {
        return version;
    }

    /** A watcher of this version that needs a recalculation until its first {@link IRecalculationController#onRecalculate()}. */
    public IRecalculationController createController() {
        return new IRecalculationController() {
            private long recalculated = -1;

            @Override
            public boolean isRecalculationNeeded() {
                return recalculated != version;
            }

            @Override
            public void onRecalculate() {
                recalculated = version;
            }
        };
    }
}
