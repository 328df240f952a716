package com.fenvetro.toschart.yaxis.simplexmethod;

/**
 * Result of the simplex method.
 */
public interface SimplexMethodResult {

    /**
     * Simplex method result type.
     */
    enum Type {

        /**
         * A feasible solution was found; the result contains it.
         */
        FEASIBLE,

        /**
         * The problem has no feasible solution.
         */
        NO_FEASIBLE,

        /**
         * The error result, that means the algorithm reached the maximum number of iterations.
         */
        TOO_MANY_ITERATIONS,

        /**
         * No pivot row could be found, so the objective function is unbounded.
         */
        UNBOUNDED_SOLUTION,

        /**
         * Phase one result meaning that a feasible basis was found and the algorithm continues with phase two.
         */
        NOT_FINISHED
    }

    /**
     * Never NOT_FINISHED for a result returned by SimplexMethod.solve.
     */
    Type getType();

    /**
     * True only for FEASIBLE results.
     */
    boolean solutionFound();

    /**
     * Valid only when solutionFound() is true; otherwise it throws UnsupportedOperationException.
     */
    double[] getSolution();
}
