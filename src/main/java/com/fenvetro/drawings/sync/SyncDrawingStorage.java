/*
 * Keeps the chart's drawing sets for the current symbol in step with a DrawingsService. On
 * construction and on each symbol change from the subscription provider, it normalizes the symbol,
 * loads that symbol's set list from the service, and selects either the remembered set or the
 * default one. localDrawingSets caches the current symbol's sets by guid, selectedDrawingSets
 * remembers a non-default choice per symbol across switches, and currentDrawingSet holds the
 * active set and its drawings. Service results are applied on the Swing executor to these plain
 * HashMaps and are dropped once the storage is closed or the symbol has moved on.
 */
package com.fenvetro.drawings.sync;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.service.DrawingsEvent;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.drawings.service.DrawingsServiceListener;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.utils.UiUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Also a service listener, so sets created, deleted, renamed or re-flavored elsewhere for the
 * current symbol trigger a reload.
 */
public class SyncDrawingStorage implements Closeable, DrawingsServiceListener {
    @NonNls
    private final static Logging log = Logging.getLogging(SyncDrawingStorage.class);
    private final static String NO_PREFIX = "";

    private final DrawingsService drawingsService;
    private final CurrentDrawingSet currentDrawingSet;
    private final Closeable symbolChangeListener;

    /**
     * Holds the normalized form of the symbol, not the raw one. It is null only until the first
     * non-empty symbol arrives.
     */
    private String symbol;

    private final Map<String, String> selectedDrawingSets = new HashMap<>(); //symbol -> guid
    /**
     * A read-only view rather than a copy, so callers see later changes to the selection map.
     */
    private final Map<String, String> unmodifiableSelectedDrawingSets = Collections.unmodifiableMap(selectedDrawingSets);
    /**
     * Holds only the current symbol's sets and is cleared whenever the symbol changes.
     */
    private final Map<String, DrawingSetInfo> localDrawingSets = new HashMap<>(); //guid -> DrawingSetInfo

    /**
     * Set by close. Asynchronous callbacks check it so that late service replies leave the state
     * untouched.
     */
    private boolean closed;

    /**
     * currentDrawingSet must exist before changeSymbol runs, because selecting a set switches it.
     * The listeners are registered after the initial load has started.
     */
    public SyncDrawingStorage(DrawingsService drawingsService, RegularSubscriptionProvider subscriptionProvider) {
        this.drawingsService = drawingsService;
        this.currentDrawingSet = new CurrentDrawingSet(drawingsService);
        String symbol = subscriptionProvider.getSubscriptionKey().getSymbol().getBaseSymbol();
        changeSymbol(symbol);
        symbolChangeListener = subscriptionProvider.addSymbolChangeListener(this::changeSymbol);
        drawingsService.addDrawingsListener(this);
    }

    @Nullable
    public DrawingSetInfo getSelectedDrawingSetInfo() {
        return currentDrawingSet.getInfo();
    }

    @NotNull
    public CurrentDrawingSet getSelectedDrawingSet() {
        return currentDrawingSet;
    }

    public Collection<DrawingSetInfo> getSymbolDrawingSets() {
        return localDrawingSets.values();
    }

    public boolean selectDrawingSet(String guid) {
        return selectDrawingSet(guid, true);
    }

    /**
     * Fails when closed or when the guid is not among the current symbol's cached sets. Choosing
     * the default removes the remembered entry, so a later switch back to this symbol falls back
     * to the default. loadDrawings is false when the set was just created and has nothing to load.
     */
    private boolean selectDrawingSet(String guid, boolean loadDrawings) {
        if (closed || !localDrawingSets.containsKey(guid))
            return false;
        DrawingSetInfo drawingSetInfo = localDrawingSets.get(guid);
        if (drawingSetInfo.isDefault()) {
            selectedDrawingSets.remove(symbol);
        } else {
            selectedDrawingSets.put(symbol, guid);
        }
        currentDrawingSet.switchSet(localDrawingSets.get(guid), loadDrawings);
        return true;
    }

    /**
     * For another symbol it only records the choice without checking the guid. changeSymbol
     * applies it later, and an unknown guid then yields null and the default set is used.
     */
    boolean selectDrawingSet(String symbol, String guid) {
        if (symbol.equals(this.symbol))
            return selectDrawingSet(guid);
        selectedDrawingSets.put(symbol, guid);
        return true;
    }


    /**
     * Checks the name only against the current symbol's cached sets. If the symbol changes before
     * the service replies, the set still exists on the service and true is returned, but it is
     * neither cached nor selected here.
     */
    public CompletionStage<Boolean> createDrawingSet(String name) {
        if (isNameOccupied(name))
            return CompletableFuture.completedFuture(false);
        String symbol = this.symbol;
        return drawingsService.createDrawingSet(symbol, name).thenApplyAsync(drawingSetInfo -> {
            if (closed) {
                return false;
            }
            if (drawingSetInfo == null) {
                log.error("Can't create drawing set with name" + name);
                return false;
            }
            if (symbol.equals(this.symbol)) {
                localDrawingSets.put(drawingSetInfo.getGuid(), drawingSetInfo);
                selectDrawingSet(drawingSetInfo.getGuid(), false);
            }
            return true;
        }, UiUtils.SWING_EXECUTOR)
            .exceptionally(throwable -> {
                log.error("Can't create drawing set with name " + name, throwable);
                return false;
            });
    }

    private boolean isNameOccupied(String name) {
        return localDrawingSets.values().stream()
            .anyMatch(drawingSetInfo -> drawingSetInfo.getName().equals(name)); //TODO not efficient!
    }

    /**
     * The snapshot is taken first because a successful create switches currentDrawingSet to the
     * new, empty set without loading drawings. The copies are then saved into that new set.
     */
    public CompletionStage<Boolean> copyDrawingSet(String newName) {
        Map<IndicatorId, Set<DrawingModel>> drawingsSnapshot = getDrawingsSnapshot();
        // Captured so that the copy is not saved into another symbol's current set.
        String symbol = this.symbol;
        return createDrawingSet(newName).thenApply(success -> {
            if (!success || !symbol.equals(this.symbol))
                return false;
            // Gives every copied drawing a fresh random id, so the copies share no ids with the
            // originals.
            Map<IndicatorId, Set<DrawingModel>> drawingsCopy = copyDrawings(drawingsSnapshot, "");
            currentDrawingSet.saveDrawings(drawingsCopy);
            return true;
        });
    }

    /**
     * The default set cannot be renamed. On success the cached info is rebuilt locally instead of
     * being reloaded from the service.
     */
    public CompletionStage<Boolean> renameDrawingSet(String guid, String newName) {
        DrawingSetInfo setToRename = localDrawingSets.get(guid);
        if (setToRename == null || setToRename.isDefault() || isNameOccupied(newName)) {
            return CompletableFuture.completedFuture(false);
        }
        return drawingsService.renameDrawingSet(guid, newName).thenApplyAsync(aVoid -> {
            if (closed) {
                return false;
            }
            DrawingSetInfo newSet = new DrawingSetInfo(guid, newName, setToRename.isDefault(), setToRename.getFlavors());
            updateDrawingSetInfo(newSet);
            return true;
        }, UiUtils.SWING_EXECUTOR)
            .exceptionally(throwable -> {
                log.error("Can't rename " + guid + " to " + newName);
                return false;
            });
    }

    /**
     * Returns true as soon as the request is sent, not when the service confirms it. The cache
     * update and any reselection happen later on the Swing executor.
     */
    public boolean removeDrawingSet(String guid) {
        DrawingSetInfo drawingSetToRemove = localDrawingSets.get(guid);
        if (drawingSetToRemove == null || drawingSetToRemove.isDefault()) {
            return false;
        }
        drawingsService.removeDrawingSet(symbol, guid)
            .thenAcceptAsync(voidResult -> {
                // A reload or a symbol change may already have dropped this guid, in which case
                // there is nothing left to do.
                if (closed || !localDrawingSets.containsKey(guid))
                    return;
                localDrawingSets.remove(guid);
                // If the removed set was the selected one, selection falls back to the default
                // set.
                if (guid.equals(getSelectedSetGuid())) {
                    selectDrawingSet(getDefaultDrawingSet().getGuid());
                }
            }, UiUtils.SWING_EXECUTOR)
            .exceptionally(throwable -> {
                log.error("Can't remove drawing set " + guid);
                return null;
            });
        return true;
    }

    public void removeAllDrawingsFromIndicator(String id) {
        drawingsService.removeAllDrawingsFromIndicator(id);
    }

    /**
     * Empty symbols are ignored and the previous one is kept. On the very first call nothing is
     * cleared. The previous symbol's remembered selection stays in selectedDrawingSets.
     */
    private void changeSymbol(String symbol) {
        if (symbol.isEmpty())
            return;

        if (log.debugEnabled())
            log.debug("loading drawing sets for symbol " + symbol);

        boolean havePreviousSymbol = this.symbol != null;
        this.symbol = normalizeSymbol(symbol);

        if (havePreviousSymbol) {
            localDrawingSets.clear();
            currentDrawingSet.reset();
        }

        loadDrawingSetsInfo()
            .thenAccept(aVoid -> {
                // With no remembered guid, the lookup returns null and the default set is chosen.
                // If loading failed, the stage is exceptional and this step is skipped.
                DrawingSetInfo selectedSet = getDrawingSetInfo(selectedDrawingSets.get(this.symbol));
                final DrawingSetInfo setToSelect = (selectedSet != null) ? selectedSet : getDefaultDrawingSet();
                selectDrawingSet(setToSelect.getGuid());
            });
    }

    private static String normalizeSymbol(String symbol) {
        return CompositeSymbol.parseSymbol(symbol).getNormalized().toString();
    }

    /**
     * The returned stage completes after the cache has been replaced on the Swing executor, so
     * dependent steps see the fresh map.
     */
    CompletionStage<Void> loadDrawingSetsInfo() {
        String symbolToLoad = symbol; //we should keep symbol since it can be changed during we are loading info from server
        return drawingsService.getDrawingSets(symbolToLoad)
            .thenAcceptAsync(drawingSets -> {
                // A reply for a symbol that is no longer current is dropped, so it cannot
                // overwrite the newer symbol's cache.
                if (closed || !symbolToLoad.equals(symbol))
                    return;
                localDrawingSets.clear();
                localDrawingSets.putAll(drawingSets.stream()
                    .collect(Collectors.toMap(DrawingSetInfo::getGuid, Function.identity())));
            }, UiUtils.SWING_EXECUTOR)
            .exceptionally(throwable -> {
                log.error("Can't load drawing sets for symbol: " + symbolToLoad, throwable);
                // Rethrown rather than swallowed, so dependent steps such as reselection are
                // skipped.
                throw new IllegalStateException("Can't load drawing sets for symbol: " + symbolToLoad, throwable);
            });
    }

    /**
     * Throws when the cache holds no default set, for example before the first load has finished.
     */
    private DrawingSetInfo getDefaultDrawingSet() {
        return findDefaultDrawingSet(localDrawingSets)
                .orElseThrow(() -> new IllegalStateException("Default drawing set must be presented"));
    }

    private static Optional<DrawingSetInfo> findDefaultDrawingSet(Map<String, DrawingSetInfo> drawingSets) {
        return drawingSets.values().stream()
            .filter(DrawingSetInfo::isDefault)
            .findAny();
    }

    Map<String, String> getSelectedDrawingSets() {
        return unmodifiableSelectedDrawingSets;
    }

    /**
     * Replaces every remembered choice, for example with restored state, and then applies the one
     * for the current symbol. If there is none and no sets are loaded yet, nothing is selected.
     */
    void setSelectedDrawingSets(Map<String, String> selectedSets) {
        selectedDrawingSets.clear();
        selectedDrawingSets.putAll(selectedSets);

        String currentSymbolSelection = symbol == null ? null : selectedSets.get(symbol);
        if (currentSymbolSelection != null) {
            selectDrawingSet(currentSymbolSelection);
        } else {
            trySelectingDefaultDrawingSet();
        }
    }

    private void trySelectingDefaultDrawingSet() {
        findDefaultDrawingSet(localDrawingSets)
            .ifPresent(drawingSet -> selectDrawingSet(drawingSet.getGuid()));
    }

    @Override
    public void processDrawingsEvent(DrawingsEvent event) {
        // Events for other symbols are ignored. The parent id is compared with the normalized
        // symbol.
        if (!event.getParentId().equals(symbol))
            return;
        // Other event types are ignored. After a reload, the selected set keeps its selection with
        // refreshed info, or selection falls back to the default if that set vanished, for example
        // because it was deleted elsewhere.
        switch (event.getType()) {
            case DRAWING_SET_CREATED:
            case DRAWING_SET_DELETED:
            case DRAWING_SET_FLAVOR_SET:
            case DRAWING_SET_RENAMED:
                loadDrawingSetsInfo()
                    .thenAccept(aVoid -> {
                        DrawingSetInfo lastLoadedInfo = getDrawingSetInfo(getSelectedSetGuid());
                        if (lastLoadedInfo == null)
                            selectDrawingSet(getDefaultDrawingSet().getGuid());
                        else
                            currentDrawingSet.updateInfo(lastLoadedInfo);
                    });
                break;
        }
    }

    boolean isClosed() {
        return closed;
    }

    /**
     * The flag is set last. Callbacks still pending afterwards see it and return without changing
     * anything.
     */
    @Override
    public void close() {
        currentDrawingSet.close();
        drawingsService.removeDrawingsListener(this);
        symbolChangeListener.close();
        closed = true;
    }

    /**
     * Only shared or temporary sets can be saved. Saving renames the set and strips both flavors,
     * so for example {SHARED, X} becomes {X}. The flavors are set only after the rename succeeds.
     */
    public CompletionStage<Boolean> saveDrawingSet(String guid, String newName) {
        DrawingSetInfo setToSave = localDrawingSets.get(guid);
        if (setToSave == null || isNameOccupied(newName)) {
            return CompletableFuture.completedFuture(false);
        }
        if (!setToSave.hasFlavor(Flavor.SHARED) && !setToSave.hasFlavor(Flavor.TEMPORARY)) {
            return CompletableFuture.completedFuture(false);
        }
        // The flavor set is non-empty, since the check above guarantees it contains SHARED or
        // TEMPORARY, so EnumSet.copyOf accepts it.
        Set<Flavor> newFlavors = EnumSet.copyOf(setToSave.getFlavors());
        newFlavors.remove(Flavor.SHARED);
        newFlavors.remove(Flavor.TEMPORARY);

        return drawingsService.renameDrawingSet(guid, newName)
                .thenComposeAsync(aVoid -> drawingsService.setDrawingSetFlavors(guid, newFlavors), UiUtils.SWING_EXECUTOR)
                .thenApplyAsync(aVoid -> {
                    if (closed) {
                        return false;
                    }
                    DrawingSetInfo newSetInfo = new DrawingSetInfo(guid, newName, setToSave.isDefault(), newFlavors);
                    updateDrawingSetInfo(newSetInfo);
                    return true;
                }, UiUtils.SWING_EXECUTOR)
                .exceptionally(throwable -> {
                    log.error("Can't save drawing set  " + guid, throwable);
                    return false;
                });

    }

    /**
     * Sets that are no longer cached are ignored. The active set's info is refreshed only when
     * this guid is the one selected.
     */
    private void updateDrawingSetInfo(DrawingSetInfo updatedDrawingSet) {
        String guid = updatedDrawingSet.getGuid();
        if (!localDrawingSets.containsKey(guid)) {
            return;
        }
        localDrawingSets.put(guid, updatedDrawingSet);
        String selectedDrawingSetGuid = getSelectedSetGuid();
        if (selectedDrawingSetGuid != null && selectedDrawingSetGuid.equals(guid)) {
            currentDrawingSet.updateInfo(updatedDrawingSet);
        }
    }

    public static boolean isSharedOrTemporary(@Nullable DrawingSetInfo selectedDrawingSet) {
        return selectedDrawingSet != null && (selectedDrawingSet.hasFlavor(Flavor.TEMPORARY) || selectedDrawingSet.hasFlavor(Flavor.SHARED));
    }

    public static boolean isTemporary(@Nullable DrawingSetInfo selectedDrawingSet) {
        return selectedDrawingSet != null && selectedDrawingSet.hasFlavor(Flavor.TEMPORARY);
    }

    Map<IndicatorId, Set<DrawingModel>> getDrawingsSnapshot() {
        return currentDrawingSet.getDrawingsSnapshot();
    }

    /**
     * Each copied model receives guidPrefix followed by a new random UUID. With prefix "p-" that
     * is "p-" plus a UUID string, and an empty prefix gives the bare UUID. The indicator keys stay
     * the same.
     */
    protected static Map<IndicatorId, Set<DrawingModel>> copyDrawings(Map<IndicatorId, Set<DrawingModel>> src, String guidPrefix) {
        Map<IndicatorId, Set<DrawingModel>> result = new HashMap<>();
        for (Map.Entry<IndicatorId, Set<DrawingModel>> entry : src.entrySet()) {
            Set<DrawingModel> indicatorDrawings =
                    entry.getValue().stream()
                            .map(model -> model.copy(guidPrefix + UUID.randomUUID().toString()))
                            .collect(Collectors.toSet());
            result.put(entry.getKey(), indicatorDrawings);
        }
        return result;
    }

    /**
     * Returns null both for a null guid and for a guid not cached for the current symbol.
     */
    @Nullable
    public DrawingSetInfo getDrawingSetInfo(@Nullable String guid) {
        if (guid == null)
            return null;
        return localDrawingSets.get(guid);
    }

    /**
     * Null when no set is currently selected.
     */
    @Nullable
    private String getSelectedSetGuid() {
        return getSelectedDrawingSetInfo() == null ? null : getSelectedDrawingSetInfo().getGuid();
    }
}
