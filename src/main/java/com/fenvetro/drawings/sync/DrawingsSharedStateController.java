/*
 * Turns the current symbol's drawings into a shareable JSON snapshot, and rebuilds such a snapshot
 * as new shared sets. getState takes the storage's snapshot, copies the drawings through
 * SyncDrawingStorage.copyDrawings with the "S-" prefix and serializes them keyed by symbol.
 * applyState parses that JSON and remaps user-study ids through sharedUserStudiesIds. It copies
 * the drawings again with no prefix and creates one set per symbol through DrawingsService. Once
 * the service finishes, it selects that set for its symbol. Id mappings are read when applyState
 * runs, so only mappings added earlier take effect.
 */
package com.fenvetro.drawings.sync;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.drawings.service.serialization.DrawingsSerializerJson;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.utils.UiUtils;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Storable that shares drawings of the current symbol and restores them as shared drawing sets
 */
public class DrawingsSharedStateController implements Storable {
    private static final Logging log = Logging.getLogging(DrawingsSharedStateController.class);

    @NonNls
    private static final String SERIALIZATION_ID = "SHARED_DRAWING_SET";
    @NonNls
    private static final String SHARED_PREFIX = "S-";
    @NonNls
    private static final String NO_PREFIX = "";
    private static final Gson GSON = DrawingsSerializerJson.createGsonBuilder().create();

    private final SyncDrawingStorage storage;
    private final DrawingsService drawingsService;
    private final RegularSubscriptionProvider subscriptionProvider;

    /**
     * Maps a shared user-study id to the id to use here. A later mapping for the same key replaces
     * the earlier one.
     */
    private final Map<String, String> sharedUserStudiesIds = new HashMap<>();

    public DrawingsSharedStateController(SyncDrawingStorage storage, DrawingsService drawingsService,
                                         RegularSubscriptionProvider subscriptionProvider) {
        this.storage = storage;
        this.drawingsService = drawingsService;
        this.subscriptionProvider = subscriptionProvider;
    }

    public void addSharedStudiesIdMapping(Map<String, String> sharedUserStudiesIds) {
        this.sharedUserStudiesIds.putAll(sharedUserStudiesIds);
    }

    /**
     * Serializes drawings for several symbols the same way getState does, once, at creation; the
     * result can be stored, but applying it throws.
     */
    public static Storable createMigrationStorable(Map<String, Map<IndicatorId, Set<DrawingModel>>> drawings) {
        String state = getState(drawings);
        return new Storable() {
            @NotNull
            @Override
            public String getState() {
                return state;
            }

            @Override
            public void applyState(@NotNull String ignored) {
                throw new UnsupportedOperationException();
            }

            @NotNull
            @Override
            public String getId() {
                return SERIALIZATION_ID;
            }
        };
    }

    @NotNull
    @Override
    public String getState() {
        String symbol = getCurrentSymbol();
        Map<IndicatorId, Set<DrawingModel>> drawingsSnapshot = storage.getDrawingsSnapshot();
        // The snapshot is keyed by the current base symbol, so applyState can create the set for
        // that symbol.
        return getState(Collections.singletonMap(symbol, drawingsSnapshot));
    }

    @Override
    public void applyState(String state) {
        // Unparseable state was already logged in deserializeState and comes back as null, so
        // nothing is created.
        SharedDrawings sharedDrawings = deserializeState(state);
        if (sharedDrawings == null) {
            return;
        }
        for (Map.Entry<String, Map<IndicatorId, Set<DrawingModel>>> entry : sharedDrawings.getDrawings().entrySet()) {
            String symbol = entry.getKey();
            Map<IndicatorId, Set<DrawingModel>> drawings = migrateUserStudies(entry.getValue());
            // Each symbol's set is created on its own, and a failure for one is logged without
            // stopping the rest. Selection is skipped if the storage closed while the set was
            // being created.
            createSharedSet(symbol, drawings).thenAccept(guid -> {
                if (storage.isClosed())
                    return;

                selectCreatedSet(symbol, guid);
            }).exceptionally(e -> {
                log.error("Can't create shared drawing set", e);
                return null;
            });
        }
    }

    // USER STUDIES MIGRATION

    /**
     * Replaces shared user study ids with their mapped ids if a mapping exists
     */
    private Map<IndicatorId, Set<DrawingModel>> migrateUserStudies(Map<IndicatorId, Set<DrawingModel>> drawings) {
        Map<IndicatorId, Set<DrawingModel>> migratedDrawings = new HashMap<>();
        for (Map.Entry<IndicatorId, Set<DrawingModel>> entry : drawings.entrySet()) {
            IndicatorId newId = migrateUserStudyId(entry.getKey());
            migratedDrawings.put(newId, entry.getValue());
        }
        return migratedDrawings;
    }

    private IndicatorId migrateUserStudyId(IndicatorId indicatorId) {
        // Example: with mapping u1 to u7, the id (u1, s) becomes (u7, s) with the same state id.
        // Ids without a mapping are returned unchanged.
        String changedUserStudyId = sharedUserStudiesIds.get(indicatorId.getId());
        boolean shouldBeMigrated = changedUserStudyId != null;
        return shouldBeMigrated ? new IndicatorId(changedUserStudyId, indicatorId.getStateId()) : indicatorId;
    }

    // UTILS

    @NotNull
    @Override
    public String getId() {
        return SERIALIZATION_ID;
    }

    private static SharedDrawings deserializeState(String state) {
        // Any parse failure is logged and reported as null rather than thrown.
        try {
            return GSON.fromJson(state, SharedDrawings.class);
        } catch (Exception e) {
            log.error("Can't deserialize shared state", e);
            return null;
        }
    }

    private static String getState(Map<String, Map<IndicatorId, Set<DrawingModel>>> drawings) {
        // Each symbol's drawings are copied with the S- prefix before serialization;
        // createSharedSet later copies them again with no prefix.
        Map<String, Map<IndicatorId, Set<DrawingModel>>> drawingsToShare = drawings.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> SyncDrawingStorage.copyDrawings(e.getValue(), SHARED_PREFIX)));
        SharedDrawings sharedDrawings = new SharedDrawings(drawingsToShare);
        return GSON.toJson(sharedDrawings, SharedDrawings.class);
    }

    private CompletionStage<String> createSharedSet(String symbol, Map<IndicatorId, Set<DrawingModel>> drawings) {
        // "S-" plus a 36-character UUID plus "-" is 39 characters, so the 50-character cap keeps
        // at most 11 characters of the symbol. AAPL gives 43 characters and stays whole; longer
        // symbols are cut.
        String name = String.format("%s%s-%s", SHARED_PREFIX, UUID.randomUUID().toString(), symbol);
        name = name.substring(0, Math.min(name.length(), 50));

        DrawingSetInfo setInfo = new DrawingSetInfo(name, false, Collections.singleton(Flavor.SHARED));
        // Copy drawings without prefix before saving them to the new set
        Map<IndicatorId, Set<DrawingModel>> drawingsToSave = SyncDrawingStorage.copyDrawings(drawings, NO_PREFIX);
        // The returned stage completes with the new set's guid, on the Swing executor, after the
        // service reports that the set was created.
        return drawingsService.createDrawingSets(Collections.singleton(new DrawingSet(symbol, setInfo, drawingsToSave)))
            .thenApplyAsync(aVoid -> setInfo.getGuid(), UiUtils.SWING_EXECUTOR);
    }

    private String getCurrentSymbol() {
        return subscriptionProvider.getSubscriptionKey().getSymbol().getBaseSymbol();
    }

    private void selectCreatedSet(String sharedSymbol, String guid) {
        // For the symbol on screen, the storage first reloads set infos and selects the set once
        // that completes. For any other symbol, the set is selected directly.
        if (sharedSymbol.equals(getCurrentSymbol())) {
            storage.loadDrawingSetsInfo().thenAccept(sets -> storage.selectDrawingSet(sharedSymbol, guid));
        } else {
            storage.selectDrawingSet(sharedSymbol, guid);
        }
    }

    // SERIALIZATION MODEL
    // Fields will be serialized
    private static class SharedDrawings {

        /**
         * Gson writes this as one field: symbol, then indicator, then drawings.
         */
        private final Map<String, Map<IndicatorId, Set<DrawingModel>>> drawings;

        public SharedDrawings(Map<String, Map<IndicatorId, Set<DrawingModel>>> drawings) {
            this.drawings = drawings;
        }

        public Map<String, Map<IndicatorId, Set<DrawingModel>>> getDrawings() {
            return drawings;
        }
    }
}
