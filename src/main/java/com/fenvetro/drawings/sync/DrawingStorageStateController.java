/*
 * Persists which drawing sets are selected, as a JSON map of strings under the id DRAWING_SETS.
 * getState reads the selection from SyncDrawingStorage and serializes it. applyState decodes a
 * saved string and hands the result back to the same storage.
 */
package com.fenvetro.drawings.sync;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.Storable;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Storable implementation for {@link SyncDrawingStorage}
 */
public class DrawingStorageStateController implements Storable {
    private static final Logging log = Logging.getLogging(DrawingStorageStateController.class);

    @NonNls
    public static final String SERIALIZATION_ID = "DRAWING_SETS";

    private final SyncDrawingStorage storage;

    public DrawingStorageStateController(SyncDrawingStorage storage) {
        this.storage = storage;
    }

    @NotNull
    @Override
    public String getState() {
        return DrawingSetConfigSerializer.INSTANCE.serializeConfig(storage.getSelectedDrawingSets());
    }

    @Override
    public void applyState(@NotNull String state) {
        final Map<String, String> selectedSets;
        // A string that fails to decode is logged, and the storage keeps its current selection.
        try {
            selectedSets = DrawingSetConfigSerializer.INSTANCE.deserializeConfig(state);
        } catch (Exception e) {
            log.error("Can't decode configuration", e);
            return;
        }
        storage.setSelectedDrawingSets(selectedSets);
    }

    @NotNull
    @Override
    public String getId() {
        return SERIALIZATION_ID;
    }

    /**
     * Builds a write-only storable whose state is serialized once, at creation, and that uses the
     * same DRAWING_SETS id as this controller.
     */
    public static Storable createMigrationStorable(Map<String, String> selectedDrawingSets) {
        return new SelectedSetsStorable(selectedDrawingSets);
    }

    // For user drawings migration
    private static class SelectedSetsStorable implements Storable {
        private final String serializedString;
        private SelectedSetsStorable(Map<String, String> selectedSets) {
            this.serializedString = DrawingSetConfigSerializer.INSTANCE.serializeConfig(selectedSets);
        }

        @NotNull
        @Override
        public String getState() {
            return serializedString;
        }

        @Override
        public void applyState(@NotNull String state) {
            // Migration state is only written; applying it throws.
            throw new UnsupportedOperationException();
        }

        @NotNull
        @Override
        public String getId() {
            return SERIALIZATION_ID;
        }
    }
}
