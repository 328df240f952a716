/*
 * Immutable outcome of a drawing storage migration. success wraps the migrated sets in a read-only
 * view, while error returns one shared failed instance that has no sets.
 */
package com.fenvetro.drawings.sync.migration;

import com.fenvetro.toschart.drawings.model.DrawingSet;

import java.util.Collections;
import java.util.Set;

public class MigrationResult {
    /**
     * One instance serves every error, since a failed result carries no data.
     */
    private static final MigrationResult ERROR_RESULT = new MigrationResult(Collections.emptySet(), false);

    private final boolean success;
    private final Set<DrawingSet> drawingSets;

    public static MigrationResult success(Set<DrawingSet> drawingSets) {
        return new MigrationResult(drawingSets, true);
    }

    public static MigrationResult error() {
        return ERROR_RESULT;
    }

    private MigrationResult(Set<DrawingSet> drawingSets, boolean success) {
        this.success = success;
        this.drawingSets = Collections.unmodifiableSet(drawingSets);
    }

    public boolean isSuccess() {
        return success;
    }

    public Set<DrawingSet> getDrawingSets() {
        return drawingSets;
    }
}
