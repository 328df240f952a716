/*
 * Stores the patterns found for each query model and pairs them with storable models supplied by
 * the subclass through iteratorInternal. Iteration walks those models in supplier order and yields
 * a model with its patterns only when its query model has a list. The mouse lookups reuse that
 * walk and ask the subclass's isMouseOver about each pattern.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.patterns.model.AnyPatternName;
import com.fenvetro.toschart.patterns.model.AnyPatternParameters;
import com.fenvetro.toschart.patterns.model.BasePattern;
import com.fenvetro.toschart.patterns.model.BasePatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.BasePatternQueryModel;
import com.fenvetro.toschart.patterns.model.BasePatternStorableModel;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;
import com.fenvetro.util.Pair;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Holds the patterns found for the chart, grouped by their query model.
 * <p>
 * Used by {@link BasePatternForegroundPainter} as data source.
 */
public abstract class BasePatternsRuntimeData<B extends BasePattern,
        Q extends BasePatternQueryModel<B, P, N>,
        P extends AnyPatternParameters<B>,
        N extends AnyPatternName,
        D extends BasePatternDisplayParameters,
        T extends BasePatternStorableModel<B, P, N, Q, D, T>>
        implements Iterable<Pair<T, List<B>>> {

    /**
     * Keyed by query model, so lookups rely on Q's equals and hashCode. Storable models with equal
     * query models share one list, and a key may map to null.
     */
    final Map<Q, List<B>> data = new HashMap<>();
    final LocalPatternsModel patternsModel;

    @SuppressWarnings({"WeakerAccess"})
    protected BasePatternsRuntimeData(LocalPatternsModel patternsModel) {
        this.patternsModel = patternsModel;
    }

    /**
     * Tests every pattern of every matched model and returns each hit paired with its model, in
     * model order and then list order. A pattern appears once for each model sharing its query
     * model. The method is final, so subclasses vary only isMouseOver.
     */
    public final List<Pair<T, B>> getPatternsUnderMouse(Point2D mousePoint, ConvertersAndFormatters converters) {
        // A negative coordinate, for example (-1, 50), returns an empty list without consulting
        // any converter.
        if (mousePoint.getX() < 0 || mousePoint.getY() < 0) {
            return Collections.emptyList();
        }

        List<Pair<T, B>> result = new ArrayList<>();
        XAxisConverter xConverter = converters.getXConverter();
        TimeAxisConverter timeAxisConverter = converters.getTimeAxisConverter();
        YAxisConverter yAxisConverter = converters.getYConverter(null);
        for (Pair<T, List<B>> pair : this) {
            T model = pair.getFirst();
            for (B patternData : pair.getSecond()) {
                if (isMouseOver(mousePoint, model, patternData, yAxisConverter, timeAxisConverter, xConverter)) {
                    result.add(new Pair<>(model, patternData));
                }
            }
        }

        return result;
    }

    /**
     * Runs the same hit test on one model's list only. It returns an empty list when that model's
     * query model has no entry or the mouse has a negative coordinate.
     */
    public List<B> getPatternUnderMouse(T model, Point2D mousePoint, ConvertersAndFormatters converters) {
        final List<B> patternDatas = data.get(model.getPatternQueryModel());
        if (patternDatas == null) {
            return Collections.emptyList();
        }

        if (mousePoint.getX() < 0 || mousePoint.getY() < 0) {
            return Collections.emptyList();
        }

        final List<B> result = new ArrayList<>();
        final XAxisConverter xConverter = converters.getXConverter();
        final TimeAxisConverter timeAxisConverter = converters.getTimeAxisConverter();
        final YAxisConverter yAxisConverter = converters.getYConverter(null);
        for (B patternData : patternDatas) {
            if (isMouseOver(mousePoint, model, patternData, yAxisConverter, timeAxisConverter, xConverter)) {
                result.add(patternData);
            }
        }

        return result;
    }

    abstract boolean isMouseOver(Point2D mousePoint,
                                 T model,
                                 B patternData,
                                 YAxisConverter yAxisConverter,
                                 TimeAxisConverter timeAxisConverter,
                                 XAxisConverter xConverter);

    /**
     * Streams every non-null list in data, including lists whose query model matches no storable
     * model. Iteration and the mouse lookups never reach those lists.
     */
    public Stream<B> allPatterns() {
        return data.values().stream().filter(Objects::nonNull).flatMap(Collection::stream);
    }

    public void clear() {
        data.clear();
    }

    /**
     * Adds or replaces entries per query model and keeps the others; call clear first to drop
     * patterns absent from the new map.
     */
    public void putAll(Map<Q, List<B>> patternData) {
        data.putAll(patternData);
    }

    @Override
    public Iterator<Pair<T, List<B>>> iterator() {
        return iteratorInternal();
    }

    public abstract Iterator<Pair<T, List<B>>> iteratorInternal();

    /**
     * Lazily filters the supplier's storable models. With models A, B and C where only A's and C's
     * query models have lists, it yields (A, listA), then (C, listC), and skips B. Each look-ahead
     * reads data at that moment.
     */
    protected class RuntimeDataIterator implements Iterator<Pair<T, List<B>>> {

        private final Iterator<T> iterator;
        private Pair<T, List<B>> next;

        RuntimeDataIterator(Supplier<List<T>> storableModelSupplier) {
            this.iterator = storableModelSupplier.get().iterator();
        }

        @Override
        public boolean hasNext() {
            // A pair found by an earlier look-ahead stays cached in next, so repeated hasNext
            // calls do not skip models.
            return next != null || hasNextInternal();
        }

        @Override
        public Pair<T, List<B>> next() {
            // With nothing cached, it looks ahead once and throws NoSuchElementException if that
            // finds nothing. The returned pair is cleared, so the following call looks ahead
            // again.
            if (next == null && !hasNextInternal()) {
                throw new NoSuchElementException();
            }

            Pair<T, List<B>> result = next;
            next = null;
            return result;
        }

        /**
         * Advances the underlying iterator to the first model whose query model maps to a non-null
         * list and caches that pair. When the models run out, it returns false and leaves next
         * null.
         */
        private boolean hasNextInternal() {
            next = null;
            if (!iterator.hasNext()) {
                return false;
            }

            while (iterator.hasNext()) {
                T storableModel = iterator.next();
                List<B> chartPatterns = data.get(storableModel.getPatternQueryModel());
                if (chartPatterns != null) {
                    next = new Pair<>(storableModel, chartPatterns);
                    return true;
                }
            }

            return false;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove is not supported");
        }
    }
}
