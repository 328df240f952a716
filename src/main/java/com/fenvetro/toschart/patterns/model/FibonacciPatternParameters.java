/*
 * Holds immutable filter settings for Fibonacci patterns and decides whether a found pattern
 * passes them. The constructor validates the 10..500 bar-length range, the three 0..10 sensitivity
 * settings and a non-null direction, so every instance respects those ranges. isPatternMatch
 * checks length and direction first. It then requires each of the pattern's clarity, price
 * symmetry and time symmetry to reach its setting.
 */
package com.fenvetro.toschart.patterns.model;

import java.io.Serializable;

public class FibonacciPatternParameters implements Serializable, AnyPatternParameters<FibonacciPattern> {

    public static final int MIN_PATTERN_LENGTH = 10;
    public static final int MAX_PATTERN_LENGTH = 500;

    /**
     * Upper end of each sensitivity setting; it is public, and FibonacciPatternParametersBuilder
     * validates against this same limit.
     */
    public static final int SENSITIVITY_MAX = 10;
    /**
     * Multiplier applied to each setting before comparison; at 1, a setting of 7 requires a
     * pattern score of at least 7.
     */
    private static final int SENSITIVITY_SCALE_FACTOR = 1;
    private static final long serialVersionUID = 6931592926094996427L;

    /**
     * Full length range, any direction and all thresholds at 0, so it accepts every pattern of
     * 10..500 bars whose three scores are not negative.
     */
    public static final FibonacciPatternParameters DEFAULT =
            new FibonacciPatternParameters(
                    MIN_PATTERN_LENGTH,
                    MAX_PATTERN_LENGTH,
                    Direction.BOTH,
                    0,0,0);

    private final int minLength;
    private final int maxLength;

    /**
     * Package-private, so the builder can reject a bad length when the setter is called rather
     * than at build time; for example, 9 and 501 throw, while 10 and 500 pass.
     */
    static void checkBarLength(int barLength, String name) {
        if (barLength < MIN_PATTERN_LENGTH || barLength > MAX_PATTERN_LENGTH)
            throw new IllegalArgumentException(String.format("%s length must be in [%d..%d] : (%d)", name, MIN_PATTERN_LENGTH, MAX_PATTERN_LENGTH, barLength));
    }

    private final Direction direction;
    private final int clarity;
    private final int priceSymmetry;
    private final int timeSymmetry;

    /**
     * The argument order is priceSymmetry, timeSymmetry, clarity, which differs from the field
     * order; swapping two of them still compiles, because all are int.
     */
    public FibonacciPatternParameters(final int minLength,
                                      final int maxLength,
                                      final Direction direction,
                                      final int priceSymmetry,
                                      final int timeSymmetry,
                                      final int clarity) {

        checkBarLength(minLength, "Min");
        checkBarLength(maxLength, "Max");

        if (maxLength < minLength)
            throw new IllegalArgumentException("Max bar length is less than min one. Max: " + maxLength + ", min: " + minLength);

        if (clarity < 0 || clarity > SENSITIVITY_MAX)
            throw new IllegalArgumentException("Clarity is "+clarity+ " but should be [0..10]");

        if (priceSymmetry < 0 || priceSymmetry > SENSITIVITY_MAX)
            throw new IllegalArgumentException("Price Symmetry is"+priceSymmetry+ " but should be [0..10]");
            
        if (timeSymmetry < 0 || timeSymmetry > SENSITIVITY_MAX)
            throw new IllegalArgumentException("Time Symmetry is"+timeSymmetry+ " but should be [0..10");

        // Numeric checks run first, so when several arguments are invalid, the exception reports
        // the first failing one in this order.
        if (direction == null)
            throw new NullPointerException("Direction can't be null");

        this.minLength = minLength;
        this.maxLength = maxLength;
        this.direction = direction;
        this.clarity = clarity;
        this.priceSymmetry = priceSymmetry;
        this.timeSymmetry = timeSymmetry;
    }

    @Override
    public boolean isPatternMatch(FibonacciPattern pattern) {
        // Inclusive bounds: with min 10 and max 50, patterns of 10 and 50 bars pass.
        if ((pattern.getLength() < getMinLength()) ||
            (pattern.getLength() > getMaxLength()))
            return false;

        // Direction.BOTH in the settings accepts any direction; otherwise the constants must be
        // identical.
        if ((getDirection() != pattern.getDirection()) &&
            (getDirection() != Direction.BOTH))
            return false;

        // Compute the user preference of the patterns quality
        int clarityOkay = (pattern.getClarity() >= getClarity()*SENSITIVITY_SCALE_FACTOR) ? 1 : 0;
        int priceSymmetryOkay = (pattern.getPriceSymmetry() >= getPriceSymmetry()*SENSITIVITY_SCALE_FACTOR) ? 1 : 0;
        int timeSymmetryOkay = (pattern.getTimeSymmetry() >= getTimeSymmetry()*SENSITIVITY_SCALE_FACTOR) ? 1 : 0;

        // All three flags must be 1, so a single score below its setting rejects the pattern.
        return (clarityOkay > 0) && (priceSymmetryOkay > 0) && (timeSymmetryOkay > 0);
    }


    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getClarity() {
        return clarity;
    }

    public int getPriceSymmetry() {
        return priceSymmetry;
    }

    public int getTimeSymmetry() {
        return timeSymmetry;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FibonacciPatternParameters)) return false;

        FibonacciPatternParameters that = (FibonacciPatternParameters) o;

        if (maxLength != that.maxLength) return false;
        if (minLength != that.minLength) return false;
        if (direction != that.direction) return false;
        if (priceSymmetry != that.priceSymmetry) return false;
        if (timeSymmetry != that.timeSymmetry) return false;
        if (clarity != that.clarity) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = minLength;
        result = 31 * result + maxLength;
        result = 31 * result + direction.hashCode();
        result = 31 * result + clarity;
        result = 31 * result + priceSymmetry;
        result = 31 * result + timeSymmetry;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PatternParameters{");
        sb.append("minLength=").append(minLength);
        sb.append(", maxLength=").append(maxLength);
        sb.append(", direction=").append(direction);
        sb.append(", clarity=").append(clarity);
        sb.append(", timeSymmetry=").append(timeSymmetry);
        sb.append("priceSymmetry=").append(priceSymmetry);
        sb.append('}');
        return sb.toString();
    }
}
