/*
 * Carries the solver's successful outcome: the variable values extracted from the final tableau,
 * always reporting the FEASIBLE type.
 */
package com.fenvetro.toschart.yaxis.simplexmethod;

/**
 * Simplex method result - OK, and contains solution
 */
final class Feasible implements SimplexMethodResult {

    private final double[] solution;

    Feasible(final double[] solution) {
        this.solution = solution;
    }

    @Override
    public double[] getSolution() {
        // Returns the array passed to the constructor itself, not a copy, so every caller shares
        // it.
        return solution;
    }

    @Override
    public boolean solutionFound() {
        return true;
    }

    @Override
    public Type getType() {
        return Type.FEASIBLE;
    }
}
