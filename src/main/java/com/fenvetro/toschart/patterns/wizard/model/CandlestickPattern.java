/*
 * Keeps an ordered list of pattern items plus sets of comparison and extremum conditions, and
 * guards structural edits with a satisfiability check from CandlestickPatternSimplexSolver. Most
 * edits are applied to the live collections first, then isConsistent runs the solver on this
 * object; checkConsistency undoes the edit when it is only a probe (the check methods) or when the
 * solver rejects it, and notifies listeners only for an edit that is kept. Removing, moving or
 * replacing an item rewrites the extremum conditions whose candle span covers it and drops the
 * conditions attached to it, except that swapping one mixed-candles item for another carries them
 * over. Nested PatternEvent subclasses describe each change and are dispatched through consume to
 * one of five handlers.
 */
package com.fenvetro.toschart.patterns.wizard.model;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.patterns.wizard.utils.PatternWizardColorUtils;
import com.fenvetro.toschart.patterns.wizard.visual_editor.CandlestickPatternSimplexSolver;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;

public final class CandlestickPattern {

    /**
     * Registered through addModelListener; every event in this class is delivered through
     * fireEvent here.
     */
    private final ListenersHandler<PatternEvent> modelListeners = new ListenersHandler<>();
    /**
     * Index order matters: comparisons are stored from the earlier item to the later one, and
     * extremum spans are counted backward from their target.
     */
    private final List<PatternItem> patternItems = new ArrayList<>();
    /**
     * Comparisons between candle points, kept only in forward orientation (lower item index
     * first); attemptAdd allows at most one per pair of candle points.
     */
    private final Set<ComparisonCondition> conditions = new HashSet<>();
    /**
     * attemptAdd allows at most one condition per target and type; a condition's length counts
     * candles up to and including its target.
     */
    private final Set<ExtremumCondition> extremumConditions = new HashSet<>();
    private BooleanPaintingType paintingType = BooleanPaintingType.DEFAULT_PAINTING_TYPE;
    private CustomColor color = PatternWizardColorUtils.DEFAULT;

    public CandlestickPattern() {}

    public void addModelListener(ModelListener<PatternEvent> listener) {
        modelListeners.addListener(listener);
    }

    /**
     * Read-only live view, so callers see later edits; the two condition getters below return
     * snapshots instead.
     */
    public List<PatternItem> getPatternItems() {
        return Collections.unmodifiableList(patternItems);
    }

    /**
     * Copied before wrapping, so the returned set does not change after later edits to the
     * pattern.
     */
    public Set<ComparisonCondition> getComparisons() {
        return Collections.unmodifiableSet(new HashSet<>(conditions));
    }

    public Set<ExtremumCondition> getExtremumConditions() {
        return Collections.unmodifiableSet(new HashSet<>(extremumConditions));
    }

    public int patternItemsCount() {
        return patternItems.size();
    }

    public boolean isEmpty() {
        return patternItems.isEmpty();
    }

    /**
     * The solver reads this object's current collections, so the result reflects the pattern as it
     * stands at the call.
     */
    public CandlestickPatternSimplexSolver.Result calculate() {
        return CandlestickPatternSimplexSolver.solve(this);
    }

    /**
     * The result of attemptAdd is discarded: a duplicate item, or one that makes the pattern
     * unsolvable, is left out with no error and no event. Accepted items always go to the end.
     */
    public void add(PatternItem patternItem) {
        attemptAdd(Objects.requireNonNull(patternItem), true);
    }

    /**
     * Appends the item, asks the solver and rolls back in every case; true means add would keep
     * it.
     */
    public boolean checkAdd(PatternItem patternItem) {
        return attemptAdd(patternItem, false);
    }

    /**
     * Returns false with no event when the item is absent; past this check the result is always
     * true because removeInternal always returns true.
     */
    public boolean remove(PatternItem patternItem) {
        if (!patternItems.contains(patternItem)) {
            return false;
        }

        // Span 0 with index -1: no interval contains -1, so each extremum whose span covers the
        // item shrinks by the item's span, or is dropped when below its minimum length. Example:
        // length 6, removed item span 2, new length 4.
        updateExtremumConditions(patternItem, 0, -1);

        // Also drops comparisons and extremum conditions attached to the item itself.
        boolean ret = removeInternal(patternItem);

        // The solver runs here only when assertions are enabled; the removal is not rolled back in
        // any case.
        assert isConsistent() : "Should stay consistent";

        patternChanged();
        return ret;
    }

    /**
     * The change event fires whether or not the condition was present.
     */
    public boolean remove(ComparisonCondition condition) {
        boolean wasRemoved = conditions.remove(condition);
        assert isConsistent();

        patternChanged();
        return wasRemoved;
    }

    /**
     * An index at or beyond the size is clamped to the last slot: with 4 items, index 9 becomes 3.
     */
    public void move(PatternItem toMove, int index) {
        Objects.requireNonNull(toMove);

        final int newIndex = index >= patternItems.size() ? patternItems.size() - 1 : index;
        final int oldIndex = patternItems.indexOf(toMove);
        if (oldIndex == -1) {
            throw new IllegalArgumentException("Trying to move pattern item not in the model");
        }
        if (newIndex == oldIndex) {
            return;
        }

        // Called before the list changes, while old positions are valid. The span is unchanged, so
        // an extremum covering both old and new positions keeps its length, and one covering only
        // the old position loses the item's span.
        updateExtremumConditions(toMove, toMove.getCandleSpan(), newIndex);

        // removeInternal drops comparisons and extremum conditions attached to the moved item, so
        // they do not follow it to its new position.
        removeInternal(toMove);
        patternItems.add(newIndex, toMove);

        assert isConsistent() : "Should stay consistent because number of items could only become smaller";

        patternChanged();
    }

    /**
     * Probes by appending replacement to the end of the current pattern with target still present,
     * not at target's position; a single candle target passes unconditionally.
     */
    public boolean checkReplace(PatternItem target, PatternItem replacement) {
        return target.match(candle -> true, mixedCandles -> attemptAdd(replacement, false), trend -> attemptAdd(replacement, false));
    }

    /**
     * Throws for identical, already-present or absent items and for a rejected probe; an item with
     * equal parameters returns early with no change and no event.
     */
    public void replace(PatternItem target, PatternItem replacement) {
        Objects.requireNonNull(replacement);
        if (target == replacement) {
            throw new IllegalArgumentException("replace: trying to replace with same item: " + target);
        }
        if (patternItems.contains(replacement)) {
            throw new IllegalArgumentException("replace: replacement item already in the pattern: " + replacement);
        }
        final int index = patternItems.indexOf(Objects.requireNonNull(target));
        if (index == -1) {
            throw new IllegalArgumentException("replace: target item not in the pattern: " + target);
        }
        if (CandlestickPattern.sameParameters(target, replacement)) {
            return;
        }
        if (!checkReplace(target, replacement)) {
            throw new IllegalArgumentException("replace: trying to make invalid replacement");
        }

        // Covering extremums change by replacement span minus target span: length 6 over a
        // 3-candle group replaced by a 5-candle one becomes 8. Conditions targeting the item
        // itself lie outside these intervals and are handled below or dropped.
        final List<Pair<ExtremumCondition, Optional<ExtremumCondition>>> extremumReplacements = updateExtremumConditions(target, replacement
            .getCandleSpan(), index);

        // if both are mixed candles then need to adjust comparisons as well and preserve logical correctness
        if (target.getType() == PatternItemType.MIXED_CANDLES && replacement.getType() == PatternItemType.MIXED_CANDLES) {
            // Built before removeInternal deletes the target's comparisons; each copy keeps the
            // other endpoint, the point type and the comparison type, but points at replacement.
            final List<Pair<ComparisonCondition, ComparisonCondition>> comparisonReplacements = createComparisonReplacements(
                (PatternItem.MixedCandles)target,
                (PatternItem.MixedCandles)replacement);
            // Extremums targeting the replaced group shift by the change in total, since their
            // length includes the target's own candles: length 7 with a total going from 3 to 5
            // gives 9.
            final List<Pair<ExtremumCondition, ExtremumCondition>> preservedExtremums = createReplacementExtremums(
                (PatternItem.MixedCandles)target, (PatternItem.MixedCandles)replacement);
            // removeInternal clears the old conditions first, so adding the prepared copies
            // afterwards leaves no stale entries.
            removeInternal(target);
            patternItems.add(index, replacement);
            // The copies are added directly with no rollback path; each one is announced as a
            // ComparisonAdjustment from old to new.
            for (Pair<ComparisonCondition, ComparisonCondition> comparisonReplacement : comparisonReplacements) {
                ComparisonCondition newComparison = comparisonReplacement.getSecond();
                conditions.add(newComparison);
                modelListeners.fireEvent(new PatternEvent.ComparisonAdjustment(comparisonReplacement.getFirst(), newComparison));
            }
            for (Pair<ExtremumCondition, ExtremumCondition> oldNewPair : preservedExtremums) {
                extremumConditions.add(oldNewPair.getSecond());
                // Appended so listeners get an ExtremumAdjustment for these too, alongside the
                // span-based ones.
                extremumReplacements.add(new Pair<>(oldNewPair.getFirst(), Optional.of(oldNewPair.getSecond())));
            }
        } else {
            // No replacements are prepared here, so comparisons and extremums attached to target
            // are lost.
            removeInternal(target);
            patternItems.add(index, replacement);
        }

        assert isConsistent() : "Should stay consistent";

        // Same type gives a fine-grained Adjustment for the index plus one ExtremumAdjustment per
        // pair (empty second means dropped); differing types give only PATTERN_CHANGED.
        if (CandlestickPattern.sameType(target, replacement)) {
            assert !CandlestickPattern.sameParameters(target, replacement);

            modelListeners.fireEvent(new PatternEvent.Adjustment(index));
            for (Pair<ExtremumCondition, Optional<ExtremumCondition>> newOldPair : extremumReplacements) {
                PatternEvent.ExtremumAdjustment event = new PatternEvent.ExtremumAdjustment(newOldPair);
                modelListeners.fireEvent(event);
            }
        } else {
            patternChanged();
        }
    }

    /**
     * Result discarded as with items, but illegal comparisons throw: missing endpoint items, both
     * points on one item, a duplicate, or points already compared.
     */
    public void add(ComparisonCondition candidate) {
        attemptAdd(Objects.requireNonNull(candidate), true);
    }

    public boolean checkAdd(ComparisonCondition candidate) {
        return attemptAdd(candidate, false);
    }

    /**
     * Argument rules throw before the probe; the probe swaps the conditions and always swaps them
     * back.
     */
    public boolean checkReplace(ComparisonCondition target, ComparisonCondition replacement) {
        checkReplaceArguments(target, replacement);
        return attemptReplace(target, replacement, false);
    }

    /**
     * On rejection attemptReplace has already restored target, so the exception leaves the pattern
     * unchanged.
     */
    public void replace(ComparisonCondition target, ComparisonCondition replacement) {
        checkReplaceArguments(target, replacement);
        final boolean wasReplaced = attemptReplace(target, replacement, true);
        if (!wasReplaced) {
            throw new IllegalArgumentException("Trying to replace to inconsistent pattern");
        }
    }

    /**
     * Returns whether the solver kept it; structural violations throw instead of returning false.
     */
    public boolean add(ExtremumCondition candidate) {
        return attemptAdd(candidate, true);
    }

    /**
     * Throws in the same cases as add, including when the target already has an extremum of this
     * type.
     */
    public boolean checkAdd(ExtremumCondition highestCondition) {
        return attemptAdd(highestCondition, false);
    }

    /**
     * Tries lengths longest first, each starting on an item boundary: the maximum, then minus item
     * 0's span, then minus items 0 and 1, while i < targetIndex and length stays at or above the
     * minimum. Example spans [2,1,3], target at 2: tries 6 then 4, never 3. A target at index 0
     * gets Optional.empty.
     */
    public Optional<Integer> findConsistentExtremumLength(PatternItem.PatternItemWithHloc target, ExtremumCondition.Type type) {
        final int targetIndex = patternItems.indexOf(target);
        if (targetIndex == -1) {
            throw new IllegalArgumentException("Target pattern item not in the pattern: " + target);
        }
        final Optional<Integer> maxLength = calculateMaxPossibleExtremumLength(target);
        if (!maxLength.isPresent()) {
            return Optional.empty();
        }

        int length = maxLength.get();
        final int minLength = ExtremumCondition.calculateMinLength(target);
        for (int i = 0; length >= minLength && i < targetIndex; length -= patternItems.get(i).getCandleSpan(), ++i) {
            // checkAdd throws when an extremum of this type already exists on target, and that
            // exception propagates out of this method.
            if (checkAdd(type.createExtremumCondition(target, length))) {
                return Optional.of(length);
            }
        }

        return Optional.empty();
    }

    /**
     * As with comparisons, the change event fires whether or not anything was removed.
     */
    public boolean remove(ExtremumCondition highest) {
        boolean wasRemoved = extremumConditions.remove(highest);
        assert isConsistent();

        patternChanged();
        return wasRemoved;
    }

    public boolean checkReplace(ExtremumCondition toReplace, ExtremumCondition replacement) {
        checkReplaceArguments(toReplace, replacement);
        return attemptReplace(toReplace, replacement, false);
    }

    /**
     * A kept replacement fires ExtremumAdjustment from old to new rather than PATTERN_CHANGED.
     */
    public void replace(ExtremumCondition toReplace, ExtremumCondition replacement) {
        checkReplaceArguments(toReplace, replacement);
        final boolean wasReplaced = attemptReplace(toReplace, replacement, true);
        if (!wasReplaced) {
            throw new IllegalArgumentException("Trying to replace to inconsistent pattern");
        }
    }

    /**
     * Only checks that both indices are in range and distinct; either direction is allowed.
     */
    public boolean isAllowedComparison(int fromIndex, int toIndex) {
        if (fromIndex < 0 || fromIndex >= patternItemsCount()) {
            return false;
        }
        if (toIndex < 0 || toIndex >= patternItemsCount()) {
            return false;
        }
        return toIndex != fromIndex;
    }

    /**
     * Swaps arguments like attemptAdd does, so a query in either order matches the stored forward
     * comparison; the comparison type is ignored.
     */
    public boolean areCandlePointsOccupied(CandlePoint from, CandlePoint to) {
        int fromIndex = patternItems.indexOf(from.getPatternItem());
        int toIndex = patternItems.indexOf(to.getPatternItem());
        if (fromIndex == -1) {
            throw new IllegalArgumentException("Checking candle points of candle not in the pattern");
        }
        if (toIndex == -1) {
            throw new IllegalArgumentException("Checking candle points of candle not in the pattern");
        }
        if (!isAllowedComparison(fromIndex, toIndex)) {
            throw new IllegalArgumentException("Checking candle points for not allowed comparison");
        }
        if (isBackwardComparison(fromIndex, toIndex)) {
            CandlePoint tmp = from;
            from = to;
            to = tmp;
        }
        for (ComparisonCondition comparison : conditions) {
            if (comparison.getFrom().equals(from) && comparison.getTo().equals(to)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The target is matched by identity; an absent target throws without a message.
     */
    public boolean isExtremumDefined(PatternItem.PatternItemWithHloc target, ExtremumCondition.Type type) {
        final int index = patternItems.indexOf(target);
        if (index == -1) {
            throw new IllegalArgumentException();
        }
        for (ExtremumCondition extremumCondition : extremumConditions) {
            if (extremumCondition.getType() == type && target == extremumCondition.getTarget()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicates are found with List.contains; otherwise the item is appended and the rollback
     * removes it again.
     */
    private boolean attemptAdd(PatternItem patternItem, boolean actual) {
        if (patternItems.contains(patternItem)) {
            return false;
        }
        patternItems.add(patternItem);
        return checkConsistency(() -> patternItems.remove(patternItem), actual);
    }

    private boolean attemptAdd(ComparisonCondition candidate, boolean actual) {
        final int fromIndex = patternItems.indexOf(candidate.getFrom().getPatternItem());
        final int toIndex = patternItems.indexOf(candidate.getTo().getPatternItem());
        if (fromIndex == -1) {
            throw new IllegalArgumentException("\"From\" candle is not in the pattern");
        }
        if (toIndex == -1) {
            throw new IllegalArgumentException("\"To\" candle is not in the pattern");
        }
        if (!isAllowedComparison(fromIndex, toIndex)) {
            throw new IllegalArgumentException("Trying to add illegal comparison: " + toIndex + " == " + fromIndex);
        }
        // Reversal gives forward orientation, so the duplicate and occupancy checks below compare
        // like with like.
        candidate = isBackwardComparison(fromIndex, toIndex) ? candidate.reversed() : candidate;
        if (conditions.contains(candidate)) {
            throw new IllegalArgumentException("Trying to add comparison already in the pattern");
        }
        // A different comparison type on the same two points still counts as occupied.
        if (areCandlePointsOccupied(candidate.getFrom(), candidate.getTo())) {
            throw new IllegalArgumentException("Trying to add comparison for occupied candle points");
        }
        conditions.add(candidate);
        // Effectively final copy so the rollback lambda removes the stored, possibly reversed,
        // condition.
        final ComparisonCondition finalCandidate = candidate;
        return checkConsistency(() -> conditions.remove(finalCandidate), actual);
    }

    private boolean attemptAdd(ExtremumCondition candidate, boolean actual) {
        Objects.requireNonNull(candidate);
        final int targetIndex = patternItems.indexOf(candidate.getTarget());
        if (targetIndex == -1) {
            throw new IllegalArgumentException("\"Target\" pattern item is not in the pattern");
        }
        // A length longer than the candles up to and including the target throws, as does a target
        // too short for any extremum.
        final Optional<Integer> maxLength = calculateMaxPossibleExtremumLength(candidate.getTarget());
        if (!maxLength.isPresent() || candidate.getLength() > maxLength.get()) {
            throw new IllegalArgumentException("Trying to add illegal condition");
        }
        if (isExtremumDefined(candidate.getTarget(), candidate.getType())) {
            throw new IllegalArgumentException("Trying to add ExtremumCondition for candle point with defined ExtremumCondition");
        }
        extremumConditions.add(candidate);
        return checkConsistency(() -> extremumConditions.remove(candidate), actual);
    }

    /**
     * Removes before adding so the solver never sees both; the rollback undoes the steps in
     * reverse.
     */
    private boolean attemptReplace(ComparisonCondition target, ComparisonCondition replacement, boolean actual) {
        conditions.remove(target);
        conditions.add(replacement);
        return checkConsistency(() -> {
            conditions.remove(replacement);
            conditions.add(target);
        }, actual);
    }

    /**
     * A replacement must join the same two candle points as target and differ from it.
     */
    private void checkReplaceArguments(ComparisonCondition target, ComparisonCondition replacement) {
        Objects.requireNonNull(target);
        Objects.requireNonNull(replacement);

        if (!conditions.contains(target)) {
            throw new IllegalArgumentException("Trying to replace comparison not in the pattern");
        }
        if (!target.getFrom().equals(replacement.getFrom()) || !target.getTo().equals(replacement.getTo())) {
            throw new IllegalArgumentException("Trying to replace with comparison not from same candle points");
        }
        if (target.equals(replacement)) {
            throw new IllegalArgumentException("Trying to replace with same comparison");
        }
    }

    /**
     * Unlike comparison replacement, a kept change announces itself as an ExtremumAdjustment via
     * the event supplier.
     */
    private boolean attemptReplace(ExtremumCondition toReplace, ExtremumCondition replacement, boolean actual) {
        extremumConditions.remove(toReplace);
        extremumConditions.add(replacement);
        return checkConsistency(() -> {
            extremumConditions.remove(replacement);
            extremumConditions.add(toReplace);
        }, actual, () -> new PatternEvent.ExtremumAdjustment(new Pair<>(toReplace, Optional.of(replacement))));
    }

    /**
     * A replacement must keep the same target and differ from the current condition.
     */
    private void checkReplaceArguments(ExtremumCondition toReplace, ExtremumCondition replacement) {
        Objects.requireNonNull(toReplace);
        Objects.requireNonNull(replacement);
        if (!extremumConditions.contains(toReplace)) {
            throw new IllegalArgumentException("Trying to replace extremum condition not in the pattern");
        }
        if (!toReplace.getTarget().equals(replacement.getTarget())) {
            throw new IllegalArgumentException("Trying to replace extremum condition not on same target");
        }
        if (toReplace.equals(replacement)) {
            throw new IllegalArgumentException("Trying to replace with same extremum condition");
        }
    }

    /**
     * Edits without a dedicated event report the coarse PATTERN_CHANGED.
     */
    private boolean checkConsistency(Runnable rollback, boolean actual) {
        return checkConsistency(rollback, actual, () -> PatternEvent.Change.PATTERN_CHANGED);
    }

    /**
     * Probe: roll back, return the solver verdict. Real and consistent: keep and fire the supplied
     * event. Real and inconsistent: roll back silently and return false.
     */
    private boolean checkConsistency(Runnable rollback, boolean actual, Supplier<PatternEvent> eventSupplier) {
        final boolean consistent = isConsistent();
        if (!actual || !consistent) {
            rollback.run();
        }
        if (actual && consistent) {
            modelListeners.fireEvent(eventSupplier.get());
        }
        return consistent;
    }

    /**
     * Always returns true; the assert checks the removal only when assertions are enabled.
     */
    private boolean removeInternal(PatternItem patternItem) {
        patternItem.ifWithHloc(this::removeConnectedConditions);
        boolean wasRemoved = patternItems.remove(patternItem);
        assert wasRemoved;
        return true;
    }

    /**
     * Matching is by identity, so conditions on an equal but distinct item stay.
     */
    private void removeConnectedConditions(PatternItem.PatternItemWithHloc patternItem) {
        conditions.removeIf(comparison -> patternItem == comparison.getFrom().getPatternItem() || patternItem == comparison.getTo()
            .getPatternItem());
        extremumConditions.removeIf(highestCondition -> highestCondition.getTarget() == patternItem);
    }

    /**
     * A comparison never has both ends on target because isAllowedComparison rejects equal
     * indices, so else-if is enough.
     */
    private List<Pair<ComparisonCondition, ComparisonCondition>> createComparisonReplacements(PatternItem.MixedCandles target,
        PatternItem.MixedCandles replacement) {
        List<Pair<ComparisonCondition, ComparisonCondition>> replacements = new ArrayList<>();
        for (ComparisonCondition comparison : conditions) {
            if (comparison.getFrom().getPatternItem() == target) {
                final ComparisonCondition withFromReplaced = new ComparisonCondition(new CandlePoint(replacement, comparison.getFrom()
                    .getType()), comparison.getType(), comparison.getTo());
                replacements.add(new Pair<>(comparison, withFromReplaced));
            } else if (comparison.getTo().getPatternItem() == target) {
                final ComparisonCondition withToReplaced = new ComparisonCondition(comparison.getFrom(), comparison.getType(),
                    new CandlePoint(replacement, comparison.getTo().getType()));
                replacements.add(new Pair<>(comparison, withToReplaced));
            }
        }
        return replacements;
    }

    /**
     * Example: an extremum of length 7 on a group of 3 candles replaced by 5 gives 9, recreated
     * through its type on replacement.
     */
    private List<Pair<ExtremumCondition, ExtremumCondition>> createReplacementExtremums(PatternItem.MixedCandles target,
        PatternItem.MixedCandles replacement) {
        final int lengthDiff = replacement.getTotal() - target.getTotal();
        List<Pair<ExtremumCondition, ExtremumCondition>> replacements = new ArrayList<>();
        for (ExtremumCondition extremumCondition : extremumConditions) {
            if (extremumCondition.getTarget() == target) {
                final int newLength = extremumCondition.getLength() + lengthDiff;
                replacements.add(
                    new Pair<>(
                        extremumCondition,
                        extremumCondition.getType().createExtremumCondition(replacement, newLength)
                    ));
            }
        }
        return replacements;
    }

    /**
     * Sums spans of items 0 through target inclusive: spans [2,1,3] with target at index 1 give 3;
     * empty when that sum is below the target's minimum length.
     */
    public Optional<Integer> calculateMaxPossibleExtremumLength(PatternItem.PatternItemWithHloc target) {
        final int targetIndex = patternItems.indexOf(target);
        if (targetIndex == -1) {
            throw new IllegalArgumentException("Target pattern item not in the pattern: " + target);
        }
        int candlesCount = 0;
        for (int i = 0; i <= targetIndex; ++i) {
            candlesCount += patternItems.get(i).getCandleSpan();
        }
        if (candlesCount >= ExtremumCondition.calculateMinLength(target)) {
            return Optional.of(candlesCount);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Returns the pairs it already applied to extremumConditions; an empty second means the
     * condition was dropped. Index -1 matches no interval, which makes the change minus the old
     * span.
     */
    private List<Pair<ExtremumCondition, Optional<ExtremumCondition>>> updateExtremumConditions(PatternItem patternItem, int newCandleSpan, int newIndex) {
        // Computed up front from the unchanged set and list, since the keys are the current
        // condition objects.
        final Map<ExtremumCondition, IntMinMax> extremumConditionIntervals = collectExtremumConditionIntervals();

        List<Pair<ExtremumCondition, Optional<ExtremumCondition>>> replacements = new ArrayList<>();
        int oldIndex = patternItems.indexOf(patternItem);
        int oldCandleSpan = patternItem.getCandleSpan();
        for (ExtremumCondition extremumCondition : extremumConditions) {
            IntMinMax interval = extremumConditionIntervals.get(extremumCondition);
            // Only conditions whose span already covers the item's old position change, even if
            // the item ends up inside another span.
            if (!interval.contains(oldIndex)) {
                continue;
            }

            final int candleSpanChange = interval.contains(newIndex) ? newCandleSpan - oldCandleSpan : -oldCandleSpan;
            final int newLength = extremumCondition.getLength() + candleSpanChange;
            // Below the minimum the condition is dropped rather than shortened.
            if (newLength < ExtremumCondition.calculateMinLength(extremumCondition.getTarget())) {
                replacements.add(new Pair<>(extremumCondition, Optional.empty()));
                continue;
            }

            replacements.add(new Pair<>(extremumCondition, Optional.of(extremumCondition.withLength(newLength))));
        }

        // Applied after the loop because changing the HashSet while iterating it would throw
        // ConcurrentModificationException.
        replaceExtremumConditions(replacements);

        return replacements;
    }

    /**
     * For each condition, records the lowest and highest item indices inside its span; with none,
     * the interval stays empty.
     */
    private Map<ExtremumCondition, IntMinMax> collectExtremumConditionIntervals() {
        final Map<ExtremumCondition, IntMinMax> extremumConditionIntervals = new HashMap<>();
        for (ExtremumCondition extremumCondition : extremumConditions) {
            IntMinMax interval = new IntMinMax();
            for (int i = 0, size = patternItems.size(); i < size; ++i) {
                if (isIndexInConditionSpan(extremumCondition, i)) {
                    interval.update(i);
                }
            }
            extremumConditionIntervals.put(extremumCondition, interval);
        }
        return extremumConditionIntervals;
    }

    /**
     * Removal first, so an unchanged replacement equal to the old one still ends up in the set.
     */
    private void replaceExtremumConditions(List<Pair<ExtremumCondition, Optional<ExtremumCondition>>> replacements) {
        for (Pair<ExtremumCondition, Optional<ExtremumCondition>> oldNewPair : replacements) {
            extremumConditions.remove(oldNewPair.getFirst());
            oldNewPair.getSecond().ifPresent(extremumConditions::add);
        }
    }

    /**
     * Walks back from the target subtracting spans. Example spans [1,3,1,2], target at 3, length
     * 4: subtract 2 leaving 2, index 2 inside; subtract 1 leaving 1, index 1 inside; then 1-3 ends
     * the walk, so index 0 is outside. The target and later items are never inside.
     */
    private boolean isIndexInConditionSpan(ExtremumCondition extremumCondition, int indexToCheck) {
        final int targetIndex = patternItems.indexOf(extremumCondition.getTarget());
        if (targetIndex <= indexToCheck) {
            return false;
        }
        int candlesLeft = extremumCondition.getLength();
        for (int i = targetIndex; candlesLeft > 0; --i) {
            if (i == indexToCheck) {
                return true;
            }
            candlesLeft -= patternItems.get(i).getCandleSpan();
        }
        return false;
    }

    /**
     * True only for items of the same kind whose parameters are all equal: candle type, the four
     * mixed-candle counts, or trend length and type.
     */
    @SuppressWarnings("OverlyComplexBooleanExpression")
    public static boolean sameParameters(PatternItem first, PatternItem second) {
//@formatter:off
        return
            first.match(
                    aCandle -> second.match(
                            bCandle -> bCandle.getCandleType() == aCandle.getCandleType(),
                            ignored -> false,
                            ignored -> false
                    ),
                    aMixedCandles -> second.match(
                            ignored -> false,
                            bMixedCandles -> aMixedCandles.getTotal() == bMixedCandles.getTotal()
                                    && aMixedCandles.getUpCount() == bMixedCandles.getUpCount()
                                    && aMixedCandles.getDojiCount() == bMixedCandles.getDojiCount()
                                    && aMixedCandles.getDownCount() == bMixedCandles.getDownCount(),
                            ignored -> false
                    ),
                    aTrend -> second.match(
                            ignored -> false,
                            ignored -> false,
                            bTrend -> aTrend.getLength() == bTrend.getLength() && aTrend.getTrendType() == bTrend.getTrendType()
                    )
            );
//@formatter:on
    }

    /**
     * Runs the solver on the live collections, so callers change state before asking and roll back
     * afterwards.
     */
    private boolean isConsistent() {
        return CandlestickPatternSimplexSolver.isConsistent(this);
    }

    private void patternChanged() {
        modelListeners.fireEvent(PatternEvent.Change.PATTERN_CHANGED);
    }

    /**
     * True when the comparison points from a later item to an earlier one, which attemptAdd
     * reverses.
     */
    private static boolean isBackwardComparison(int fromIndex, int toIndex) {
        return toIndex < fromIndex;
    }

    /**
     * No consistency check; only the painting-settings event fires.
     */
    public void setPaintingType(BooleanPaintingType paintingType) {
        this.paintingType = Objects.requireNonNull(paintingType);

        modelListeners.fireEvent(PatternEvent.PaintingSettingsChange.PAINTING_SETTINGS_CHANGED);
    }

    public BooleanPaintingType getPaintingType() {
        return paintingType;
    }

    /**
     * Rejects colors PatternWizardColorUtils does not accept before storing and notifying.
     */
    public void setColor(CustomColor color) {
        Objects.requireNonNull(color);
        if (!PatternWizardColorUtils.isValidColor(color)) {
            throw new IllegalArgumentException("CustomColor not supported: " + color);
        }
        this.color = color;

        modelListeners.fireEvent(PatternEvent.PaintingSettingsChange.PAINTING_SETTINGS_CHANGED);
    }

    public CustomColor getColor() {
        return color;
    }

    /**
     * Lists the items and their count; conditions and painting settings are not included.
     */
    @NonNls
    @Override
    public String toString() {
        return "CandlestickPattern:\n" + "{" + patternItems + "\n" +
            patternItems.size() + " patternItems";
    }

    /**
     * Compares only the item kind, not parameters; replace uses it to choose between fine-grained
     * and coarse events.
     */
    private static boolean sameType(PatternItem first, PatternItem second) {
        return first.getType() == second.getType();
    }

    /**
     * The private constructor limits subclasses to those nested here; consume calls exactly one of
     * its handlers, matching the concrete type.
     */
    public abstract static class PatternEvent {

        private PatternEvent() {
        }

        public abstract void consume(
            Consumer<Change> changeHandler,
            Consumer<Adjustment> adjustmentHandler,
            Consumer<PaintingSettingsChange> paintingSettingsHandler,
            Consumer<ExtremumAdjustment> extremumAdjustmentHandler,
            Consumer<ComparisonAdjustment> comparisonAdjustmentHandler);

        public static final class Change extends PatternEvent {

            /**
             * The constructor is private and this is the only instance created, so every Change is
             * this object.
             */
            public static final Change PATTERN_CHANGED = new Change();

            private Change() {
            }

            @Override
            public void consume(
                Consumer<Change> changeHandler,
                Consumer<Adjustment> adjustmentHandler,
                Consumer<PaintingSettingsChange> paintingSettingsHandler,
                Consumer<ExtremumAdjustment> extremumAdjustmentHandler,
                Consumer<ComparisonAdjustment> comparisonAdjustmentHandler) {
                changeHandler.accept(this);
            }
        }

        public static final class Adjustment extends PatternEvent {

            /**
             * Position of the item that replace substituted in place.
             */
            private final int index;

            Adjustment(int index) {
                this.index = index;
            }

            public int getIndex() {
                return index;
            }

            @Override
            public void consume(
                Consumer<Change> changeHandler,
                Consumer<Adjustment> adjustmentHandler,
                Consumer<PaintingSettingsChange> paintingSettingsHandler,
                Consumer<ExtremumAdjustment> extremumAdjustmentHandler,
                Consumer<ComparisonAdjustment> comparisonAdjustmentHandler) {
                adjustmentHandler.accept(this);
            }
        }

        public static final class PaintingSettingsChange extends PatternEvent {

            /**
             * Sole instance, fired by both painting setters.
             */
            public static final PaintingSettingsChange PAINTING_SETTINGS_CHANGED = new PaintingSettingsChange();

            private PaintingSettingsChange() {
            }

            @Override
            public void consume(
                Consumer<Change> changeHandler,
                Consumer<Adjustment> adjustmentHandler,
                Consumer<PaintingSettingsChange> paintingSettingsHandler,
                Consumer<ExtremumAdjustment> extremumAdjustmentHandler,
                Consumer<ComparisonAdjustment> comparisonAdjustmentHandler) {
                paintingSettingsHandler.accept(this);
            }
        }

        public static final class ExtremumAdjustment extends PatternEvent {

            /**
             * Old condition first; an empty second means the condition was removed rather than
             * replaced.
             */
            private final Pair<ExtremumCondition, Optional<ExtremumCondition>> oldNewPair;

            public ExtremumAdjustment(Pair<ExtremumCondition, Optional<ExtremumCondition>> oldNewPair) {
                this.oldNewPair = oldNewPair;
            }

            public Pair<ExtremumCondition, Optional<ExtremumCondition>> getOldNewPair() {
                return oldNewPair;
            }

            @Override
            public void consume(
                Consumer<Change> changeHandler,
                Consumer<Adjustment> adjustmentHandler,
                Consumer<PaintingSettingsChange> paintingSettingsHandler,
                Consumer<ExtremumAdjustment> extremumAdjustmentHandler,
                Consumer<ComparisonAdjustment> comparisonAdjustmentHandler) {
                extremumAdjustmentHandler.accept(this);
            }
        }

        public static final class ComparisonAdjustment extends PatternEvent {

            /**
             * The comparison that pointed at the replaced mixed-candles item; replacement is its
             * copy pointing at the new item.
             */
            private final ComparisonCondition target;
            private final ComparisonCondition replacement;

            public ComparisonAdjustment(ComparisonCondition target, ComparisonCondition replacement) {
                this.target = target;
                this.replacement = replacement;
            }

            public ComparisonCondition getTarget() {
                return target;
            }

            public ComparisonCondition getReplacement() {
                return replacement;
            }

            @Override
            public void consume(
                Consumer<Change> changeHandler,
                Consumer<Adjustment> adjustmentHandler,
                Consumer<PaintingSettingsChange> paintingSettingsHandler,
                Consumer<ExtremumAdjustment> extremumAdjustmentHandler,
                Consumer<ComparisonAdjustment> comparisonAdjustmentHandler) {
                comparisonAdjustmentHandler.accept(this);
            }
        }
    }

    /**
     * Starts as an empty interval: min above max makes contains false for every index until update
     * is called.
     */
    private static class IntMinMax {

        private int min = Integer.MAX_VALUE;
        private int max = Integer.MIN_VALUE;

        void update(int candidate) {
            min = Math.min(min, candidate);
            max = Math.max(max, candidate);
        }

        public boolean contains(int index) {
            return min <= index && index <= max;
        }
    }
}
