/*
 * Keeps user scripts and candlestick pattern ids in memory, and records a revision holding the old
 * body each time a stored script's body changes. setScript, removeScript and
 * saveUserCandlestickPattern change the shared maps, and getScriptRepository and
 * getCandlestickRepository expose synchronized live views of them. Each script uuid gets an inner
 * revisions provider, created on first request, that reads and edits the same revision lists and
 * code map. It runs its work on the Swing event thread and returns futures. getAvailableRevisions
 * and setRevisions export and import every revision paired with its code.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.tos.thinkscript.gui.ScriptRevisionsProvider;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultScriptConfigurationProvider implements ScriptConfigurationProvider {

    private static final Logging log = Logging.getLogging(DefaultScriptConfigurationProvider.class);

    static {
        // Debug output is off from class load, so each logDebug call costs only the flag check
        // unless debug is turned on again for this logging instance.
        log.configureDebugEnabled(false);
    }

    /**
     * Ids of scripts saved as candlestick patterns; the scripts themselves live in scriptEssences.
     */
    private final Set<String> userCandlestickPatterns = new HashSet<>();

    private final Map<String, ScriptCode> scriptEssences = new HashMap<>(1);

    /**
     * A synchronized wrapper over the map's live values view, so puts and removals on
     * scriptEssences show up here without copying, and removing through it removes from the map.
     */
    private final Collection<ScriptCode> scriptRepository = Collections.synchronizedCollection(scriptEssences.values());

    /**
     * A live synchronized view of the pattern id set, in the same way as scriptRepository.
     */
    private final Collection<String> candlestickRepository = Collections.synchronizedCollection(userCandlestickPatterns);

    /**
     * One provider per script uuid, created on demand and dropped again by that provider's close.
     */
    private final Map<String, DefaultScriptRevisionsProvider> scriptUuidToRevisionProvider = new HashMap<>();

    /**
     * Revisions per script uuid; setScript inserts at index 0, so the lists it builds run newest
     * first.
     */
    private final Map<String, List<ChartScriptRevisionInfo>> scriptUuidToRevisions = new HashMap<>();

    /**
     * Code text for each revision uuid; for revisions made by setScript this is the body the
     * script had before the change.
     */
    private final Map<String, String> revisionUuidToCode = new HashMap<>();

    /**
     * Fixed limits, reported through loadRevisionsSettings and enforced here: at most 5 untagged
     * and 10 tagged revisions per script.
     */
    private static final ScriptRevisionsProvider.RevisionsSettings REVISIONS_SETTINGS = new ScriptRevisionsProvider.RevisionsSettings() {
        @Override
        public int getNonTaggedRevisionsLimit() {
            return 5;
        }

        @Override
        public int getTaggedRevisionsLimit() {
            return 10;
        }
    };

    private static void logDebug(@NonNls final String text) {
        if (log.debugEnabled()) {
            log.debug(text);
        }
    }

    /**
     * Adds scripts keyed by id and ignores a null list. The loop returns at the first script
     * missing an essence, id or body, so scripts before it stay added and those after it are not
     * added.
     */
    public void setUserScripts(final List<ScriptCode> userScripts) {
        if (userScripts == null) {
            return;
        }
        for (final ScriptCode userScript : userScripts) {
            if (userScript.getEssence() == null || userScript.getId() == null || userScript.getBody() == null) {
                return;
            }
            scriptEssences.put(userScript.getId(), userScript);
        }
    }

    /**
     * Adds to the ids already held rather than replacing them; null is ignored.
     */
    public void setUserCandlestickPatterns(final Set<String> userCandlestickPatterns) {
        if (userCandlestickPatterns != null) {
            this.userCandlestickPatterns.addAll(userCandlestickPatterns);
        }
    }

    @Override
    public Collection<ScriptCode> getScriptRepository() {
        return scriptRepository;
    }

    @Override
    public Collection<String> getCandlestickRepository() {
        return candlestickRepository;
    }

    @Override
    public Optional<ScriptRevisionsProvider> getRevisionsProvider(@NotNull final String scriptUuid) {
        // Never empty: a provider is created for any uuid, even one with no stored script or
        // revisions.
        return Optional.of(getOrCreateRevisionsProvider(scriptUuid));
    }

    @Override
    public void setScript(final ScriptCode newVersion) {
        final String scriptUuid = newVersion.getEssence().getName();
        // The old version is read before the put overwrites it, since the new revision must hold
        // the old body.
        final ScriptCode prevVersion = scriptEssences.get(scriptUuid);
        scriptEssences.put(scriptUuid, newVersion);
        logDebug("setScript " + newVersion);
        // Example: the first save under a name (no previous version), or saving the same body
        // again, returns here with no revision; only a changed body goes on.
        if (!isScriptUpdate(prevVersion, newVersion)) {
            return;
        }
        final ChartScriptRevisionInfo newRevision = generateRevision(scriptUuid, UUID.randomUUID().toString());
        final List<ChartScriptRevisionInfo> revisions = getOrCreateRevisions(newRevision.getScriptUuid());
        // Index 0 keeps the list newest first, which the trimming below relies on to drop the
        // oldest untagged revisions.
        revisions.add(0, newRevision);
        // prevVersion is non-null here because isScriptUpdate returned true.
        revisionUuidToCode.put(newRevision.getUuid(), prevVersion.getEssence().getBody());
        final DefaultScriptRevisionsProvider revisionsProvider = getOrCreateRevisionsProvider(scriptUuid);
        // Trimming runs before the notification, so listeners see at most the untagged limit.
        revisionsProvider.removeNonTaggedRevisionsExceedingLimit();
        revisionsProvider.notifyListeners();
    }

    @Override
    public void removeScript(final String id) {
        scriptEssences.remove(id);
        // The id is dropped from both the script map and the pattern set; only a pattern removal
        // is logged.
        if (userCandlestickPatterns.remove(id)) {
            logDebug("removeUserCandlestickPattern: " + id);
        }
        // The code entries are removed first, since the revision list is the only way to reach
        // their uuids in revisionUuidToCode.
        scriptUuidToRevisions.getOrDefault(id, Collections.emptyList())
            .forEach(chartScriptRevisionInfo -> revisionUuidToCode.remove(chartScriptRevisionInfo.getUuid()));
        scriptUuidToRevisions.remove(id);
    }

    @Override
    public void saveUserCandlestickPattern(final ScriptCode code) {
        // Stored under the essence name and marked as a pattern; no revision is recorded here.
        final String id = code.getEssence().getName();
        scriptEssences.put(id, code);
        userCandlestickPatterns.add(id);
        logDebug("saveUserCandlestickPattern: " + id);
    }

    /**
     * Flattens the revisions of all scripts; a pair's code is null when no code is stored for that
     * revision uuid.
     */
    public List<Pair<ChartScriptRevisionInfo, String>> getAvailableRevisions() {
        return scriptUuidToRevisions.values().stream()
            .flatMap(Collection::stream)
            .map(revision -> new Pair<>(revision, revisionUuidToCode.get(revision.getUuid())))
            .collect(Collectors.toList());
    }

    /**
     * Appends each revision to its script's list in the given order and stores its code, without
     * checking for duplicates, so passing the same pairs twice doubles the list entries.
     */
    public void setRevisions(final List<Pair<ChartScriptRevisionInfo, String>> revisions) {
        for (final Pair<ChartScriptRevisionInfo, String> revisionAndCode : revisions) {
            final ChartScriptRevisionInfo revision = revisionAndCode.first;
            final String code = revisionAndCode.second;
            getOrCreateRevisions(revision.getScriptUuid()).add(revision);
            revisionUuidToCode.put(revision.getUuid(), code);
        }
    }

    private List<ChartScriptRevisionInfo> getOrCreateRevisions(final String scriptUuid) {
        // The created list is put into the map, so callers that add to the returned list change
        // the stored revisions.
        return scriptUuidToRevisions.computeIfAbsent(scriptUuid, ignored -> new ArrayList<>());
    }

    private DefaultScriptRevisionsProvider getOrCreateRevisionsProvider(final String scriptUuid) {
        return scriptUuidToRevisionProvider.computeIfAbsent(scriptUuid, ignored -> new DefaultScriptRevisionsProvider(scriptUuid));
    }

    private static boolean isScriptUpdate(final ScriptCode prevVersion, final ScriptCode newVersion) {
        if (prevVersion == null) {
            return false;
        }
        // Only bodies are compared; other essence fields do not count as an update.
        return !prevVersion.getEssence().getBody().equals(newVersion.getEssence().getBody());
    }

    private static ChartScriptRevisionInfo generateRevision(final String scriptUuid, final String revisionUuid) {
        // The tag is empty and the code length is 0; the creation time is the current clock.
        return new ChartScriptRevisionInfo(scriptUuid, revisionUuid, "", System.currentTimeMillis(), 0);
    }

    /**
     * Revisions view for one script uuid that works directly on the outer maps, so each load sees
     * setScript changes made before it runs.
     */
    private class DefaultScriptRevisionsProvider implements ScriptRevisionsProvider {

        @Nullable
        private Runnable listener;
        /**
         * Futures from doItLater that have not completed yet, keyed by random id, so close can
         * cancel them.
         */
        private final Map<String, CompletableFuture<?>> runningCalculations = new HashMap<>();

        private final String scriptUuid;

        public DefaultScriptRevisionsProvider(final String scriptUuid) {
            this.scriptUuid = scriptUuid;
        }

        @Override
        public void close() {
            listener = null;
            // Copied first because cancel completes each future, whose whenComplete callback
            // removes it from runningCalculations at once and would break iteration over the live
            // values.
            final List<CompletableFuture<?>> futures = new ArrayList<>(runningCalculations.values());
            for (final CompletableFuture<?> future : futures) {
                future.cancel(true);
            }
            // After this, getRevisionsProvider builds a new provider for the same uuid.
            scriptUuidToRevisionProvider.remove(scriptUuid);
        }

        @Override
        public CompletionStage<List<ChartScriptRevisionInfo>> loadScriptRevisions() {
            // Completes with the live list, which is created empty if none exists.
            return doItLater(() -> getOrCreateRevisions(scriptUuid));
        }

        @Override
        public CompletionStage<String> loadRevisionCode(@NotNull final String revisionUuid) {
            // Completes with null for an unknown revision uuid.
            return doItLater(() -> revisionUuidToCode.get(revisionUuid));
        }

        @Override
        public void setScriptRevisionsListener(@NotNull final Runnable listener) {
            this.listener = listener;
        }

        @Override
        public CompletionStage<Void> updateRevisionTag(@NotNull final String revisionUuid, @Nullable final String newTag) {
            return doItLater(() -> {
                if (taggedRevisionsLimitReached(revisionUuid, newTag)) {
                    // Thrown inside the supplier, so doItLater completes the returned future
                    // exceptionally instead of throwing to the caller.
                    throw new RuntimeException(String.format("Number of labeled revisions cannot exceed the limit of %d",
                        REVISIONS_SETTINGS.getTaggedRevisionsLimit()));
                }
                final List<ChartScriptRevisionInfo> revisions = getOrCreateRevisions(scriptUuid);
                final ListIterator<ChartScriptRevisionInfo> iterator = revisions.listIterator();
                while (iterator.hasNext()) {
                    final ChartScriptRevisionInfo revision = iterator.next();
                    if (revision.getUuid().equals(revisionUuid)) {
                        // Removing and then adding through the iterator puts the updated revision
                        // in the same position; an unknown uuid changes nothing and sends no
                        // notification.
                        iterator.remove();
                        final ChartScriptRevisionInfo updatedRevision = new ChartScriptRevisionInfo(revision.getScriptUuid(),
                            revision.getUuid(), newTag, revision.getCreationTime(), revision.getCodeLength());
                        iterator.add(updatedRevision);
                        notifyListeners();
                        break;
                    }
                }
                return null;
            });
        }

        private boolean taggedRevisionsLimitReached(final String revisionUuid, final String newTag) {
            // Example with the limit of 10: when 10 revisions are tagged, tagging an untagged one
            // fails, renaming a tagged one passes, and clearing a tag with null or empty always
            // passes.
            if (newTag == null || newTag.isEmpty()) {
                return false;
            }
            final Optional<ChartScriptRevisionInfo> revisionWithTagToUpdate = getOrCreateRevisions(scriptUuid).stream()
                .filter(revision -> revisionUuid.equals(revision.getUuid()) && revision.getTag() != null && !revision.getTag().isEmpty())
                .findFirst();
            if (revisionWithTagToUpdate.isPresent()) {
                return false;
            }
            return getTaggedRevisionsNum() >= REVISIONS_SETTINGS.getTaggedRevisionsLimit();
        }

        private long getTaggedRevisionsNum() {
            return getOrCreateRevisions(scriptUuid).stream()
                .filter(revision -> revision.getTag() != null && !revision.getTag().isEmpty())
                .count();
        }

        @Override
        public CompletionStage<RevisionsSettings> loadRevisionsSettings() {
            return doItLater(() -> REVISIONS_SETTINGS);
        }

        @Override
        public CompletionStage<Void> removeRevisionsExceedingLimit() {
            return doItLater(() -> {
                removeNonTaggedRevisionsExceedingLimit();
                return null;
            });
        }

        private void removeNonTaggedRevisionsExceedingLimit() {
            final List<ChartScriptRevisionInfo> revisions = getOrCreateRevisions(scriptUuid);
            final int limit = REVISIONS_SETTINGS.getNonTaggedRevisionsLimit();
            // Untagged revisions in list order; skipping the first 5 picks the rest, the oldest
            // when the list runs newest first. Example: 7 untagged gives 2 removed, together with
            // their code.
            final List<ChartScriptRevisionInfo> revisionsWithoutTag = revisions.stream()
                .filter(r -> !r.hasTag())
                .collect(Collectors.toCollection(ArrayList::new));
            if (revisionsWithoutTag.size() > limit) {
                final List<ChartScriptRevisionInfo> revisionsToRemove = revisionsWithoutTag.stream()
                    .skip(limit)
                    .collect(Collectors.toList());
                revisionsToRemove.forEach(r -> {
                    revisions.remove(r);
                    revisionUuidToCode.remove(r.getUuid());
                });
            }
        }

        private <T> CompletionStage<T> doItLater(final Supplier<T> calculation) {
            // Registered before the task is posted, so close can cancel it while it waits.
            final CompletableFuture<T> future = createTrackingFuture();
            // All provider reads and writes run on the Swing event thread, one at a time in
            // posting order.
            doInUiThread(() -> {
                try {
                    final T result = calculation.get();
                    future.complete(result);
                } catch (Exception e) {
                    // A thrown Exception fails the future; an Error is not caught here.
                    future.completeExceptionally(e);
                }
            });
            return future;
        }

        private void notifyListeners() {
            // The listener is read when the task runs, so a close before then means no call.
            doInUiThread(() -> {
                if (listener != null) {
                    listener.run();
                }
            });
        }

        private <T> CompletableFuture<T> createTrackingFuture() {
            final CompletableFuture<?> future = new CompletableFuture<>();
            final String calculationId = UUID.randomUUID().toString();
            runningCalculations.put(calculationId, future);
            // whenComplete runs on normal or exceptional completion and on cancel, so the map
            // holds only pending futures.
            future.whenComplete((result, exception) -> runningCalculations.remove(calculationId));
            // The future has no value yet, so the cast fixes its type before any T is stored.
            return (CompletableFuture<T>) future;
        }

        private void doInUiThread(final Runnable runnable) {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
