/*
 * Picks a Y-axis min and max so that each value sits at least its top offset in pixels below the
 * top edge and its bottom offset above the bottom edge, with the range as narrow as possible.
 * solve turns every YData into a top and a bottom TwoTuple, drops tuples whose limit another tuple
 * already implies, builds one linear constraint per remaining tuple and passes them to
 * SimplexMethod. simpleMinMax is the proportional fallback for too many constraints, no solution,
 * or a solution with min equal to max.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.yaxis.simplexmethod.LinearConstraint;
import com.fenvetro.toschart.yaxis.simplexmethod.SimplexMethod;
import com.fenvetro.toschart.yaxis.simplexmethod.SimplexMethodResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * Solve Y min-max problem using Simplex method.
 */
public class SimplexSolver {

    /**
     * Lower bound on the usable height in simpleMinMax, as a share of the axis height, so large
     * offsets cannot shrink the data area below a fifth of it.
     */
    private static final double MIN_ALLOWED_SIMPLE_HEIGHT_RATIO = 0.2;

    private SimplexSolver() {
    }

    /**
     * Expects a positive height and at least one item, which the public overload checks; datas is
     * read again by simpleMinMax, so it must yield the same items on every pass.
     */
    private static MinMax solve(int height, Iterable<YData> datas) {
        assert height > 0;

        Collection<TwoTuple> tops = new ArrayList<>();
        Collection<TwoTuple> bottoms = new ArrayList<>();
        for (YData data : datas) {
            double price = data.getData();
            tops.add(new TwoTuple(data.getTopOffset(), price));
            bottoms.add(new TwoTuple(data.getBottomOffset(), price));
        }

        tops = optimizeTops(tops);
        bottoms = optimizeBottoms(bottoms);

        if (tops.size() + bottoms.size() > 100) {
            if (log.debugEnabled()) {
                log.debug("Too many constraints, fall back to simpleMinMax");
            }
            return simpleMinMax(height, datas);
        }

        List<LinearConstraint> constraints = createConstraints(bottoms, tops, height);

        // min = x1 - x2 and max = x3 - x4, written as differences so either may be negative with
        // non-negative simplex unknowns; the objective equals min - max, so maximizing it narrows
        // the range.
        double[] zCoefficients = {1, -1, -1, 1}; // x1 - x2 - x3 + x4 = Zmax()

        SimplexMethodResult result = SimplexMethod.solve(zCoefficients, constraints);
        if (result.solutionFound()) {
            double[] point = result.getSolution();
            assert point.length == zCoefficients.length;
            MinMax minMax = new MinMax(point[0] - point[1], point[2] - point[3]);
            if (log.debugEnabled()) {
                log.debug("solution : " + minMax.toString());
            }
            // A zero-height range leaves no room between the edges, so the proportional fallback
            // is used instead.
            if (TosMath.equals(minMax.getMin(), minMax.getMax())) {
                return simpleMinMax(height, datas);
            }
            return minMax;
        }
        if (log.debugEnabled()) {
            log.debug("could not solve problem : " + result.getType().toString());
        }

        return simpleMinMax(height, datas);
    }

    /**
     * Calculates Y min-max range of given datas. The min-max range will provide enough space for
     * given data to be visible.
     *
     * @param height Y-axis height (in pixels)
     * @param datas  - data objects
     * @return min-max range.
     */
    public static MinMax solve(int height, Iterable<YData> datas, double defaultMin, double defaultMax) {
        if (height > 0 && datas.iterator().hasNext()) {
            return solve(height, datas);
        } else {
            return new MinMax(defaultMin, defaultMax);
        }
    }

    @NotNull
    private static List<LinearConstraint> createConstraints(Collection<TwoTuple> bottoms, Collection<TwoTuple> tops,
                                                            int height) {
        List<LinearConstraint> constraints = new ArrayList<>();

        // With b = offset / height, (1 - b)·min + b·max is the value drawn b of the height above
        // the bottom; keeping it at or below the price leaves offset pixels under the price.
        // Example: height 100, offset 20, price 50 gives 0.8·min + 0.2·max <= 50.
        for (TwoTuple bt : bottoms) {
            double b = (double) bt.offset / height;
            constraints.add(new LinearConstraint(new double[]{(1 - b), (b - 1), b, -b},
                    LinearConstraint.Type.LEQ, bt.price));
        }

        // Mirror of the bottom case: t·min + (1 - t)·max is the value t of the height below the
        // top, and it must be at least the price.
        for (TwoTuple tt : tops) {
            double t = (double) tt.offset / height;
            constraints.add(new LinearConstraint(new double[]{t, -t, (1 - t), (t - 1)},
                    LinearConstraint.Type.GEQ, tt.price));
        }
        return constraints;
    }

    /*
     *      X
     *   X     X
     *        X X   X
     */
    private static Collection<TwoTuple> optimizeBottoms(Collection<TwoTuple> bottoms) {
        if (log.debugEnabled()) {
            log.debug("bottoms size before optimize : " + bottoms.size());
        }
        // Price descending, then offset ascending, so the last element is the lowest price and,
        // among equal prices, the largest offset.
        return optimize((o1, o2) -> {
            if (o1.price < o2.price) {
                return 1;
            }
            if (o1.price > o2.price) {
                return -1;
            }
            return Integer.compare(o1.offset, o2.offset);
        }, bottoms);
    }

    /*
     *        X
     *      X X X
     *     X     X
     */
    private static Collection<TwoTuple> optimizeTops(Collection<TwoTuple> tops) {
        if (log.debugEnabled()) {
            log.debug("tops size before optimize : " + tops.size());
        }
        // Price ascending, then offset ascending, so the last element is the highest price and,
        // among equal prices, the largest offset.
        return optimize((o1, o2) -> {
            if (o1.price > o2.price) {
                return 1;
            }
            if (o1.price < o2.price) {
                return -1;
            }
            return Integer.compare(o1.offset, o2.offset);
        }, tops);
    }

    /*
     * remove dominated values from the top or bottom
     */
    private static Collection<TwoTuple> optimize(Comparator<TwoTuple> priceOrder, Collection<TwoTuple> toOptimize) {
        if (toOptimize.isEmpty()) {
            return toOptimize;
        }
        // The TreeSet treats tuples the comparator ranks equal as one, so repeated price-offset
        // pairs collapse.
        NavigableSet<TwoTuple> priceSet = new TreeSet<>(priceOrder);
        priceSet.addAll(toOptimize);
        Set<TwoTuple> toDrop = new HashSet<>();
        // Walks down from the last element; each earlier element with an offset no larger than the
        // current one is dropped, because its limit follows from the current one. Example for tops
        // (20, 3.0), (5, 4.0), (10, 5.0): (10, 5.0) drops (5, 4.0) and keeps (20, 3.0), leaving
        // two tuples.
        TwoTuple currentDominating = priceSet.last();
        do {
            for (TwoTuple tt : priceSet.headSet(currentDominating, false)) {
                if (currentDominating.offset >= tt.offset) {
                    toDrop.add(tt);
                }
            }
            priceSet.removeAll(toDrop);
            toDrop.clear();
            // The current element is never in its own head set, so it remains and lower() can step
            // to the next survivor.
            currentDominating = priceSet.lower(currentDominating);
        } while (currentDominating != null);
        return priceSet;
    }

    private static MinMax simpleMinMax(int height, Iterable<YData> datas) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        int maxTopOffset = Integer.MIN_VALUE;
        int maxBottomOffset = Integer.MIN_VALUE;
        for (YData data : datas) {
            double price = data.getData();
            min = Math.min(min, price);
            max = Math.max(max, price);
            maxTopOffset = Math.max(maxTopOffset, data.getTopOffset());
            maxBottomOffset = Math.max(maxBottomOffset, data.getBottomOffset());
        }
        //trying to be sure that there is visible room to place a data
        int simpleHeight = Math.max(height - maxBottomOffset - maxTopOffset, (int) (MIN_ALLOWED_SIMPLE_HEIGHT_RATIO * height));
        double span = max - min;
        // A flat series would give a zero ratio and no padding, so one price unit is spread over
        // the height instead.
        if (TosMath.isZero(span)) {
            span = 1;
        }
        double ratio = span / simpleHeight;
        MinMax result = new MinMax(min - ratio * (maxBottomOffset / 2), max + ratio * (maxTopOffset / 2));
        if (log.debugEnabled()) {
            log.debug("simpleMinMax : " + result.toString());
        }
        return result;
    }

    private static final Logging log = Logging.getLogging(SimplexSolver.class);

    static {
        log.configureDebugEnabled(false);
    }
}
