package com.fenvetro.toschart.yaxis.simplexmethod;

/**
 * Simplex method result - something that should prevent returning OK result and terminating the algorithm.
 */
final class BadResult implements SimplexMethodResult {

    private final Type resultType;

    BadResult(final Type resultType) {
        // FEASIBLE belongs to Feasible; this class carries every other outcome, including the
        // internal NOT_FINISHED signal.
        assert resultType != Type.FEASIBLE;
        this.resultType = resultType;
    }

    @Override
    public double[] getSolution() {
        // Callers must check solutionFound() before asking for a solution.
        throw new UnsupportedOperationException(
            "Trying to get solution from SimplexMethodResult without solution");
    }

    @Override
    public boolean solutionFound() {
        return false;
    }

    @Override
    public Type getType() {
        return resultType;
    }
}
