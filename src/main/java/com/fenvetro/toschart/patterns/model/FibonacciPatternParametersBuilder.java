/*
 * Collects Fibonacci filter settings step by step and creates FibonacciPatternParameters from
 * them. Each setter validates its own value at once and returns the builder for chaining. The
 * relation between min and max length is checked only in build, so the two length setters can be
 * called in either order.
 */
package com.fenvetro.toschart.patterns.model;

public class FibonacciPatternParametersBuilder {
    private int minLength = FibonacciPatternParameters.MIN_PATTERN_LENGTH;
    /**
     * Defaults span the full 10..500 range with any direction, and the three sensitivity settings
     * default to 0.
     */
    private int maxLength = 500;

    private Direction direction = Direction.BOTH;

    private int timeSymmetry;

    private int priceSymmetry;

    private int clarity;

    /**
     * Only this one value is checked here: withMinLength(300) after withMaxLength(200) succeeds,
     * and the pair fails later in build.
     */
    public FibonacciPatternParametersBuilder withMinLength(int minLength) {
        FibonacciPatternParameters.checkBarLength(minLength, "Min");
        this.minLength = minLength;
        return this;
    }

    public FibonacciPatternParametersBuilder withMaxLength(int maxLength) {
        FibonacciPatternParameters.checkBarLength(maxLength, "Max");
        this.maxLength = maxLength;
        return this;
    }

    public FibonacciPatternParametersBuilder withDirection(Direction direction) {
        if (direction == null)
            throw new NullPointerException("Direction can't be null");
        this.direction = direction;
        return this;
    }

    public FibonacciPatternParametersBuilder withTimeSymmetry(int timeSymmetry) {
        if (timeSymmetry < 0 || timeSymmetry > FibonacciPatternParameters.SENSITIVITY_MAX) {
            throw new IllegalArgumentException(
                    "Time Symmetry is " + timeSymmetry + " but should be in [0..10]");
        }

        this.timeSymmetry = timeSymmetry;
        return this;
    }

    public FibonacciPatternParametersBuilder withPriceSymmetry(int priceSymmetry) {
        if (priceSymmetry < 0 || priceSymmetry > FibonacciPatternParameters.SENSITIVITY_MAX) {
            throw new IllegalArgumentException(
                    "Price Symmetry is " + priceSymmetry + " but should be in [0..10]");
        }

        this.priceSymmetry = priceSymmetry;
        return this;
    }

    public FibonacciPatternParametersBuilder withClarity(int clarity) {
        if (clarity < 0 || clarity > FibonacciPatternParameters.SENSITIVITY_MAX) {
            throw new IllegalArgumentException(
                    "Clarity is " + clarity + " but should be in [0..10]");
        }

        this.clarity = clarity;
        return this;
    }

    public FibonacciPatternParameters build(){
        // A reversed range surfaces here as IllegalStateException, a fault in the builder's
        // collected state, rather than as the constructor's IllegalArgumentException; the
        // constructor still repeats all its other checks.
        if (maxLength < minLength) {
            throw new IllegalStateException(
                    "Max bar length is less than min one. Max: " + maxLength + ", min: " + minLength);
        }

        // Arguments follow the constructor's order: price symmetry, then time symmetry, then
        // clarity.
        return new FibonacciPatternParameters(minLength,
                maxLength,
                direction,
                priceSymmetry,
                timeSymmetry,
                clarity);
    }
}
