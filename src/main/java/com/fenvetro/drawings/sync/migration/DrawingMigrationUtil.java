/*
 * Migrates chart drawings from the old format, a map from symbol string to Drawing lists, into
 * sets of DrawingModel keyed by IndicatorId. hasDrawingsToMigrate decides from the config text and
 * its version whether any work is needed. Each old list goes through convertOldDrawings and then
 * removeDrawingDuplicates. The results become either temporary DrawingSets stored through
 * DrawingsService (migrateOldDrawingStorage) or a storable written into the chart model's encoded
 * mixins state (updateChartModel, migrateSharedChartModel). Symbol keys are normalized first, the
 * old instrument map is cleared once its data has been taken, and a caller-supplied
 * DrawingSetMigrationPool keeps equal sets from being built or stored twice.
 */
package com.fenvetro.drawings.sync.migration;

import com.fenvetro.drawings.sync.DrawingStorageStateController;
import com.fenvetro.drawings.sync.DrawingsSharedStateController;
import com.fenvetro.drawings.sync.converter.DrawingConverterFactory;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.RegularChartStorableController;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.core.SymbolIndicator;
import com.fenvetro.toschart.core.VolumeIndicator;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.OldDrawingStorage;
import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.model.persistence.PersistenceUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.utils.UiUtils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class DrawingMigrationUtil {
    private static final Logging log = Logging.getLogging(DrawingMigrationUtil.class);

    @SuppressWarnings("HardCodedStringLiteral")
    @NonNls
    private static final String TEMPORARY_SET_PREFIX = "T";

    /**
     * Substring of a chart group config that holds old drawings; hasDrawingsToMigrate looks for it
     * as plain text, not by parsing.
     */
    @NonNls
    private static final String CHART_GROUP_DRAWINGS_MARKER = "DrawingStorage{instruments";
    /**
     * Substring of a chart model config that holds old drawings, checked the same way as the chart
     * group marker.
     */
    @NonNls
    public static final String CHART_MODEL_DRAWINGS_MARKER = "drawingStorage.instruments";

    /**
     * Configs at this version or later already use synced drawings, so hasDrawingsToMigrate
     * rejects them.
     */
    private static final int DRAWING_SYNC_SINCE_VERSION = 7;

    /**
     * Oldest config version whose drawings are still migrated; lower versions are skipped.
     */
    private static final int MIN_SUPPORTED_OLD_VERSION = 4;

    /**
     * Merge function for two raw symbols that normalize to the same key: it keeps the list whose
     * newest drawing is later, or the first list on a tie, and the other list is dropped rather
     * than merged.
     */
    private static final BinaryOperator<List<Drawing>> NEWEST_DRAWINGS_CHOOSER =
            (first, second) -> getMaxTimestamp(first) >= getMaxTimestamp(second) ? first : second;

    private DrawingMigrationUtil() {
    }

    /**
     * The substring test runs first, so most configs skip parsing. The version must then lie in
     * [4, 7): "6" gives true and "7" gives false, while a missing or non-numeric version throws
     * and gives false.
     */
    public static boolean hasDrawingsToMigrate(String config) {
        if (!config.contains(CHART_GROUP_DRAWINGS_MARKER) && !config.contains(CHART_MODEL_DRAWINGS_MARKER)) {
            return false;
        }
        try {
            String versionString = PersistenceUtil.getVersionInConfig(PersistenceUtil.string2stream(config));
            int version = Integer.parseInt(versionString);
            return version < DRAWING_SYNC_SINCE_VERSION && version >= MIN_SUPPORTED_OLD_VERSION;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Finds and removes duplicate drawings from every set in a given map and returns total number of removed drawings.
     * Two drawings are considered to be duplicates if all fields of their {@link DrawingData} are equal.
     *
     * @param drawings an <code>IndicatorId</code>-> <code>DrawingModel</code> set map wich may (will) be modified by this method.
     * @return total number of removed duplicates
     */
    public static int removeDrawingDuplicates(Map<IndicatorId, Set<DrawingModel>> drawings) {
        int totalNumberOfDuplicates = 0;
        for (Map.Entry<IndicatorId, Set<DrawingModel>> entry : drawings.entrySet()) {
            Set<DrawingModel> originalDrawings = entry.getValue();
            // toMap with a keep-first merge keys the models by their data, so among models with
            // equal DrawingData only the first one met survives. For example, 5 models of which
            // two share data leave 4, and 1 is added to the total.
            Map<DrawingData, DrawingModel> uniqueDrawings = originalDrawings.stream()
                    .collect(Collectors.toMap(DrawingModel::getData, Function.identity(), (model1, model2) -> model1));
            int numberOfDuplicates = originalDrawings.size() - uniqueDrawings.size();
            // The set is replaced only when something was dropped, so unchanged entries keep their
            // original set instance. The map must support Entry.setValue.
            if (numberOfDuplicates != 0) {
                entry.setValue(new HashSet<>(uniqueDrawings.values()));
                totalNumberOfDuplicates += numberOfDuplicates;
            }
        }
        return totalNumberOfDuplicates;
    }

    public static CompletionStage<MigrationResult> migrateOldDrawingStorage(OldDrawingStorage drawingStorage,
                                                                            String namePostfix,
                                                                            DrawingsService service,
                                                                            DrawingSetMigrationPool migrationPool) {
        // Each symbol's list becomes at most one set, and symbols whose conversion yields nothing
        // are dropped. The pool may hand back a set it built earlier with the same symbol and
        // content instead of a new one.
        Set<DrawingSet> drawingSets = normalizeSymbols(drawingStorage.getInstruments()).entrySet().stream()
                .map(entry -> createDrawingSet(entry.getKey(), entry.getValue(), namePostfix, migrationPool))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());
        // The old storage is emptied right after conversion, before the store completes, so it is
        // cleared even if the store later fails.
        drawingStorage.getInstruments().clear();
        // markSet returns false for a guid marked by an earlier call, so only sets not yet sent
        // are stored. The result still reports every set, including those marked earlier.
        Set<DrawingSet> setsToStore = drawingSets.stream().filter(migrationPool::markSet).collect(Collectors.toSet());
        if (setsToStore.isEmpty()) {
            log.info("Sets has been saved already");
            // If all sets are in migration pool then all of them are stored so result is success.
            return CompletableFuture.completedFuture(MigrationResult.success(drawingSets));
        }
        // The success result is built on UiUtils.SWING_EXECUTOR. Any failure of the store, or of
        // that step, is logged and mapped to the shared error result.
        return service.createDrawingSets(setsToStore)
                .thenApplyAsync(aVoid -> MigrationResult.success(drawingSets), UiUtils.SWING_EXECUTOR)
                .exceptionally(throwable -> {
                    log.warn("Error occurred during DrawingStorage migration.", throwable);
                    return MigrationResult.error();
                });
    }

    private static Map<String, List<Drawing>> normalizeSymbols(Map<String, List<Drawing>> oldDrawings) {
        // Rekeys the map by normalized symbol, using each list's newest timestamp as the date.
        // Keys that collide are resolved by NEWEST_DRAWINGS_CHOOSER.
        return oldDrawings.entrySet().stream()
                .collect(Collectors.toMap(entry -> normalizeSymbol(entry.getKey(), getMaxTimestamp(entry.getValue())),
                        Map.Entry::getValue, NEWEST_DRAWINGS_CHOOSER));
    }

    private static String normalizeSymbol(String symbol, long maxDrawingTimestamp) {
        // A symbol that fails to parse is kept as given and still goes through the date-based
        // conversion below.
        try {
            symbol = CompositeSymbol.parseSymbol(symbol).getNormalized().toString();
        } catch (IllegalArgumentException e) {
            log.warn("Failed to parse symbol: " + symbol, e);
        }
        // The newest drawing's time, read in the system time zone, gives the date that
        // toTwoDigitNotation works from. An empty list yields 0L and so the epoch date.
        LocalDate date = Instant.ofEpochMilli(maxDrawingTimestamp)
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
        String convertedSymbol = SymbolUtil.toTwoDigitNotation(symbol, date);
        if (!Objects.equals(symbol, convertedSymbol)) {
            log.info(String.format("Symbol conversion was performed: %s -> %s", symbol, convertedSymbol));
        }
        return convertedSymbol;
    }

    /**
     * Returns 0 for an empty list, so NEWEST_DRAWINGS_CHOOSER prefers any list with a later
     * timestamp over an empty one.
     */
    private static long getMaxTimestamp(List<Drawing> drawings) {
        return drawings.stream().mapToLong(Drawing::getTimeStamp).max().orElse(0L);
    }

    /**
     * Updates shared model and moves migration result models to it
     */
    public static void updateChartModel(ChartModel chartModel, Set<DrawingSet> selectedSets) {
        // Records the chosen set for each symbol as a symbol-to-guid map; two sets with the same
        // symbol make Collectors.toMap throw IllegalStateException.
        Collection<Storable> storable = Collections.singleton(convertToStorable(selectedSets));
        String encodedState = chartModel.getEncodedMixinsState();
        // The new storable is merged into the existing encoded state, and that state is written
        // back before the old instruments are cleared.
        String newEncodedState = RegularChartStorableController.buildEncodedState(encodedState, storable);
        chartModel.setEncodedMixinsState(newEncodedState);
        // Removes old storage models from the shared model
        chartModel.getDrawingStorage().getInstruments().clear();
    }

    /**
     * Moves old shared drawings to the new shared drawings model
     */
    public static void migrateSharedChartModel(ChartModel chartModel) {
        Map<String, List<Drawing>> instruments = chartModel.getDrawingStorage().getInstruments();
        // A null or empty storage needs nothing, and the encoded state is left untouched.
        if (instruments == null || instruments.isEmpty()) {
            // migration is not needed
            return;
        }
        Map<String, Map<IndicatorId, Set<DrawingModel>>> notEmptyDrawingSets = new HashMap<>();
        instruments.forEach((symbol, drawings) -> {
            // Here symbols that normalize to the same key are not chosen by age: a later put in
            // the map's iteration order replaces the earlier one.
            symbol = normalizeSymbol(symbol, getMaxTimestamp(drawings));
            Map<IndicatorId, Set<DrawingModel>> newDrawings = convertOldDrawingsAndLogFailed(drawings);
            if (newDrawings.isEmpty()) {
                log.info("Drawing set for symbol " + symbol + " is empty and will not be migrated");
            } else {
                int duplicates = removeDrawingDuplicates(newDrawings);
                if (duplicates != 0) {
                    log.info(String.format("%d duplicates have been removed from drawing set for symbol %s",
                            duplicates, symbol));
                }
                notEmptyDrawingSets.put(symbol, newDrawings);
            }
        });
        // Only symbols with at least one converted drawing reach the storable.
        Storable storable = DrawingsSharedStateController.createMigrationStorable(notEmptyDrawingSets);
        String encodedState = chartModel.getEncodedMixinsState();
        String newEncodedState = RegularChartStorableController.buildEncodedState(encodedState,
                Collections.singleton(storable));
        chartModel.setEncodedMixinsState(newEncodedState);
        // Removes old storage models from the shared model
        chartModel.getDrawingStorage().getInstruments().clear();
    }

    /**
     * Prefix and postfix are joined by a dash and cut to at most 50 characters, so the postfix
     * "Chart" gives "T-Chart". A long postfix is truncated, and different long postfixes can give
     * equal names.
     */
    public static String createTemporaryDrawingSetName(String namePostfix) {
        String name = String.format("%s-%s", TEMPORARY_SET_PREFIX, namePostfix);
        return name.substring(0, Math.min(name.length(), 50));
    }

    private static Optional<DrawingSet> createDrawingSet(String symbol, List<Drawing> oldDrawings, String namePostfix,
                                                         DrawingSetMigrationPool migrationPool) {
        // A fresh guid and temporary-flavored info are made on each call. If the pool already
        // holds a set with the same symbol and content, that set and its own info are returned and
        // these are discarded.
        String uuid = UUID.randomUUID().toString();
        String name = createTemporaryDrawingSetName(namePostfix);
        DrawingSetInfo setInfo = new DrawingSetInfo(uuid, name, false, Collections.singleton(Flavor.TEMPORARY));
        Map<IndicatorId, Set<DrawingModel>> drawings = convertOldDrawingsAndLogFailed(oldDrawings);
        if (drawings.isEmpty()) {
            log.info("Drawing set for symbol " + symbol + " is empty and will not be migrated");
            return Optional.empty();
        }
        int duplicates = removeDrawingDuplicates(drawings);
        if (duplicates != 0) {
            log.info(String.format("%d duplicates have been removed from drawing set '%s'", duplicates, name));
        }
        return Optional.of(migrationPool.getOrCreateSet(symbol, setInfo, drawings));
    }

    /**
     * Runs the conversion with the default filter and logs, by name, the drawings that were
     * invalid or had no usable indicator, plus a count of filtered ones. Only the converted map is
     * returned.
     */
    private static Map<IndicatorId, Set<DrawingModel>> convertOldDrawingsAndLogFailed(Collection<Drawing> drawings) {
        ConversionResult conversionResult = convertOldDrawings(drawings);
        logFailedDrawings("Not converted invalid drawings: ", conversionResult.getInvalidDrawings());
        logFailedDrawings("Not converted drawings with invalid indicators: ",
                conversionResult.getDrawingsWithInvalidIndicators());
        if (conversionResult.getFilteredDrawingCount() > 0) {
            log.info(conversionResult.getFilteredDrawingCount() + " old drawings has been filtered");
        }
        return conversionResult.getConvertedDrawings();
    }

    private static void logFailedDrawings(String title, List<Drawing> drawings) {
        if (drawings.isEmpty()) {
            return;
        }
        // Produces the title followed by the drawing names, separated by ", ".
        StringJoiner message = new StringJoiner(", ", title, "");
        drawings.forEach(d -> message.add(d.getName()));
        log.warn(message.toString());
    }

    public static ConversionResult convertOldDrawings(Collection<Drawing> drawings,
                                                      Predicate<DrawingModel> drawingFilter) {
        Map<IndicatorId, Set<DrawingModel>> drawingsMap = new HashMap<>();
        List<Drawing> invalidDrawing = new ArrayList<>();
        List<Drawing> drawingsWithInvalidIndicators = new ArrayList<>();
        int filteredCount = 0;
        // Checks run in a fixed order (validity, indicator id, conversion, filter), and each
        // drawing ends in exactly one of the four outcomes.
        for (Drawing drawing : drawings) {
            if (!drawing.isValid()) {
                invalidDrawing.add(drawing);
                continue;
            }
            // extractIndicatorId also replaces old Symbol and Volume studies on the drawing
            // itself, so the input drawings are modified even when they are rejected later.
            Optional<IndicatorId> indicatorId = extractIndicatorId(drawing);
            if (!indicatorId.isPresent()) {
                drawingsWithInvalidIndicators.add(drawing);
                continue;
            }
            DrawingModel drawingModel;
            try {
                // A conversion exception marks just this drawing as invalid instead of aborting
                // the batch.
                drawingModel = DrawingConverterFactory.INSTANCE.toDrawingModel(drawing);
            } catch (Exception e) {
                log.warn("Drawing conversion exception", e);
                invalidDrawing.add(drawing);
                continue;
            }

            // Filtered drawings are only counted, not kept, so they cannot be reported by name.
            if (!drawingFilter.test(drawingModel)) {
                filteredCount++;
                continue;
            }
            // Models are grouped by indicator id into sets created on first use.
            Set<DrawingModel> indicatorDrawings = drawingsMap.computeIfAbsent(indicatorId.get(), id -> new HashSet<>());
            indicatorDrawings.add(drawingModel);
        }
        return new ConversionResult(drawingsMap, invalidDrawing, drawingsWithInvalidIndicators, filteredCount);
    }

    public static ConversionResult convertOldDrawings(Collection<Drawing> drawings) {
        return convertOldDrawings(drawings, DrawingAgeFilter.getSystemDefault());
    }

    /**
     * Outcome of one conversion: the grouped models, the drawings rejected at each step, and how
     * many the filter removed.
     */
    public static class ConversionResult {
        private final Map<IndicatorId, Set<DrawingModel>> convertedDrawings;
        private final List<Drawing> invalidDrawings;
        private final List<Drawing> drawingsWithInvalidIndicators;
        private final int filteredDrawingCount;

        public ConversionResult(Map<IndicatorId, Set<DrawingModel>> convertedDrawings, List<Drawing> invalidDrawings,
                                List<Drawing> drawingsWithInvalidIndicators, int filteredDrawingCount) {
            this.convertedDrawings = convertedDrawings;
            // The lists are exposed read-only, but the map stays mutable; removeDrawingDuplicates
            // replaces its entries in place.
            this.invalidDrawings = Collections.unmodifiableList(invalidDrawings);
            this.drawingsWithInvalidIndicators = Collections.unmodifiableList(drawingsWithInvalidIndicators);
            this.filteredDrawingCount = filteredDrawingCount;
        }

        public Map<IndicatorId, Set<DrawingModel>> getConvertedDrawings() {
            return convertedDrawings;
        }

        public List<Drawing> getInvalidDrawings() {
            return invalidDrawings;
        }

        public List<Drawing> getDrawingsWithInvalidIndicators() {
            return drawingsWithInvalidIndicators;
        }

        public int getFilteredDrawingCount() {
            return filteredDrawingCount;
        }
    }

    private static Optional<IndicatorId> extractIndicatorId(Drawing drawing) {
        // Must run before the type check, so the replacement Symbol and Volume studies are the
        // ones whose model is checked.
        migrateOldSpecialStudies(drawing);
        ThinkscriptIndicatorModel indicatorModel = drawing.getBasedOn().getIndicatorModel();
        // Drawings on a SPECIAL-type indicator get no id, and convertOldDrawings reports them as
        // drawings with invalid indicators.
        if (indicatorModel.getType() == IndicatorType.SPECIAL) {
            return Optional.empty();
        } else {
            return Optional.of(indicatorModel.getIndicatorId());
        }
    }

    /**
     * Replaces Symbol and Volume study instances of old drawings with newly built ones.
     */
    private static void migrateOldSpecialStudies(Drawing drawing) {
        Indicator indicator = drawing.getBasedOn();
        // Matching is by exact name, and any other study is left on the drawing unchanged.
        if ("Symbol".equals(indicator.takeName())) {
            drawing.setBasedOn(new SymbolIndicator());
        } else if ("Volume".equals(indicator.takeName())) {
            drawing.setBasedOn(new VolumeIndicator());
        }
    }

    private static Storable convertToStorable(Set<DrawingSet> drawingSets) {
        Map<String, String> selectedSets = drawingSets.stream()
                .collect(Collectors.toMap(DrawingSet::getSymbol,
                        drawingSet -> drawingSet.getDrawingSetInfo().getGuid()));
        return DrawingStorageStateController.createMigrationStorable(selectedSets);
    }
}
