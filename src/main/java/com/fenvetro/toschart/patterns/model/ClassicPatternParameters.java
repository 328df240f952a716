/*
 * Holds an immutable set of user filter settings for classic chart patterns and tests found
 * patterns against them. The constructor rejects out-of-range lengths and sensitivities and null
 * enums, so every instance satisfies those ranges, and the other methods rely on that.
 * isPatternMatch applies exact filters first: bar length, then direction, trend and breakout,
 * where BOTH accepts anything. It then compares five 0..5 sensitivity settings, scaled to 0..1,
 * against the pattern's scores.
 */
package com.fenvetro.toschart.patterns.model;

import java.io.Serializable;

public class ClassicPatternParameters implements AnyPatternParameters<ClassicPattern>, Serializable {

    /**
     * Shared instance built by a PatternParametersBuilder with no settings changed.
     */
    public static final ClassicPatternParameters DEFAULT = new PatternParametersBuilder().build();

    /**
     * Inclusive bounds that checkBarLength applies to both minLength and maxLength; a one-bar
     * pattern is the shortest accepted.
     */
    public static final int MIN_PATTERN_LENGTH = 1;
    public static final int MAX_PATTERN_LENGTH = 500;

    /**
     * Upper end of every sensitivity setting, and the divisor that maps a setting onto the 0..1
     * scale used in isPatternMatch.
     */
    private static final int SENSITIVITY_MAX = 5;
    private static final long serialVersionUID = -7653282168059263774L;

    private final int minLength;
    private final int maxLength;

    private final Direction direction;
    private final Trend trend;
    private final Breakout breakout;

    /**
     * Five sensitivity settings, each held within 0..SENSITIVITY_MAX by the constructor; a higher
     * setting means a higher minimum score in isPatternMatch.
     */
    private final int initialTrend;
    private final int breakoutStrength;
    private final int volumeIncrease;
    private final int uniformity;
    private final int clarity;


    /**
     * Used by the constructor for both ends of the length range; it is package-private, so other
     * classes in this package can call it. Example: 0 or 501 throws, and name labels which bound
     * failed.
     */
    static void checkBarLength(int barLength, String name) {
        if (barLength < MIN_PATTERN_LENGTH || barLength > MAX_PATTERN_LENGTH)
            throw new IllegalArgumentException(String.format("%s length must be in [%d..%d] : (%d)", name, MIN_PATTERN_LENGTH, MAX_PATTERN_LENGTH, barLength));
    }

    protected ClassicPatternParameters(int minLength, int maxLength, Direction direction, Trend trend,
                                       Breakout breakout, int initialTrend, int breakoutStrength,
                                       int volumeIncrease, int uniformity, int clarity) {

        // Each end is range-checked on its own before the two are compared, so a bad value reports
        // its allowed range rather than an ordering error; min equal to max is allowed and matches
        // exactly one length.
        checkBarLength(minLength, "Min");
        checkBarLength(maxLength, "Max");

        if (maxLength < minLength)
            throw new IllegalArgumentException("Max bar length is less than min one. Max: " + maxLength + ", min: " + minLength);

        if (initialTrend < 0 || initialTrend > SENSITIVITY_MAX)
            throw new IllegalArgumentException("Initial trend is " + initialTrend + " but should be in [0..5]");

        if (breakoutStrength < 0 || breakoutStrength > SENSITIVITY_MAX)
            throw new IllegalArgumentException("Breakout strength is " + breakoutStrength + " but should be in [0..5]");

        if (volumeIncrease < 0 || volumeIncrease > SENSITIVITY_MAX)
            throw new IllegalArgumentException("Volume increase is " + volumeIncrease + " but should be in [0..5]");

        if (uniformity < 0 || uniformity > SENSITIVITY_MAX)
            throw new IllegalArgumentException("Uniformity is " + uniformity + " but should be in [0..5]");

        if (clarity < 0 || clarity > SENSITIVITY_MAX)
            throw new IllegalArgumentException("Clarity is " + clarity + " but should be in [0..5]");

        // Enums are checked after the numbers, so when several arguments are bad, the first
        // failing check in this order decides the exception; non-null enums let hashCode call
        // their hashCode directly.
        if (direction == null)
            throw new NullPointerException("Direction can't be null");

        if (trend == null)
            throw new NullPointerException("Trend can't be null");

        if (breakout == null)
            throw new NullPointerException("Breakout can't be null");


        this.minLength = minLength;
        this.maxLength = maxLength;
        this.direction = direction;
        this.trend = trend;
        this.breakout = breakout;
        this.initialTrend = initialTrend;
        this.breakoutStrength = breakoutStrength;
        this.volumeIncrease = volumeIncrease;
        this.uniformity = uniformity;
        this.clarity = clarity;
    }


    @Override
    public boolean isPatternMatch(ClassicPattern pattern) {

        // Length bounds are inclusive: with min 20 and max 40, lengths 20 and 40 match, while 19
        // and 41 do not.
        if ((pattern.getLength() < getMinLength()) ||
            (pattern.getLength() > getMaxLength()))
            return false;

        // BOTH in the settings accepts any pattern direction; otherwise the pattern's direction
        // must be the identical constant.
        if ((getDirection() != pattern.getDirection() ) &&
            (getDirection() != Direction.BOTH))
            return false;


        // Same wildcard rule for trend and breakout, compared against the pattern's trend change
        // and breakout type.
        if ((getTrend() != Trend.BOTH  ) &&
            (getTrend() != pattern.getTrendChange()))
            return false;


        if ((getBreakout() != Breakout.BOTH ) &&
            (getBreakout() != pattern.getBreakoutType()))
            return false;


        // Each integer setting becomes a minimum fraction: 3 gives 3/5 = 0.6, so a pattern score
        // of 0.6 passes and 0.59 fails; 0 gives 0.0, which any score of at least zero meets.
        double serialize_InitialTrend = ((double) getInitialTrend()) / SENSITIVITY_MAX;
        double serialize_VolumeIncrease = ((double) getVolumeIncrease()) / SENSITIVITY_MAX;
        double serialize_Uniformity = ((double) getUniformity()) / SENSITIVITY_MAX;
        double serialize_Clarity  = ((double) getClarity())/ SENSITIVITY_MAX;
        double serialize_BreakoutStrength = ((double) getBreakoutStrength()) / SENSITIVITY_MAX;

        // All five scores must reach their thresholds, since Double.compare(...) >= 0 means score
        // >= threshold; the uniformity setting is checked against the pattern's symmetry score.
        return ((Double.compare(pattern.getInitialTrend() , serialize_InitialTrend) >= 0)  &&
                (Double.compare(pattern.getVolumeIncrease() , serialize_VolumeIncrease) >= 0)  &&
                (Double.compare(pattern.getSymmetry() , serialize_Uniformity) >= 0)  &&
                (Double.compare(pattern.getClarity() , serialize_Clarity) >= 0)  &&
                (Double.compare(pattern.getBreakoutStrength() , serialize_BreakoutStrength) >= 0)) ;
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

    public Trend getTrend() {
        return trend;
    }

    public Breakout getBreakout() {
        return breakout;
    }

    public int getInitialTrend() {
        return initialTrend;
    }

    public int getBreakoutStrength() {
        return breakoutStrength;
    }

    public int getVolumeIncrease() {
        return volumeIncrease;
    }

    public int getUniformity() {
        return uniformity;
    }

    public int getClarity() {
        return clarity;
    }



    /**
     * Uses instanceof, so a subclass instance with the same ten field values compares equal; enums
     * are compared by identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClassicPatternParameters)) return false;

        ClassicPatternParameters that = (ClassicPatternParameters) o;

        if (breakoutStrength != that.breakoutStrength) return false;
        if (clarity != that.clarity) return false;
        if (initialTrend != that.initialTrend) return false;
        if (maxLength != that.maxLength) return false;
        if (minLength != that.minLength) return false;
        if (uniformity != that.uniformity) return false;
        if (volumeIncrease != that.volumeIncrease) return false;
        if (breakout != that.breakout) return false;
        if (direction != that.direction) return false;
        if (trend != that.trend) return false;

        return true;
    }

    /**
     * Combines the same ten fields as equals with the usual 31 multiplier; enum hash codes are
     * identity-based, so the result can differ between JVM runs and should not be stored.
     */
    @Override
    public int hashCode() {
        int result = minLength;
        result = 31 * result + maxLength;
        result = 31 * result + direction.hashCode();
        result = 31 * result + trend.hashCode();
        result = 31 * result + breakout.hashCode();
        result = 31 * result + initialTrend;
        result = 31 * result + breakoutStrength;
        result = 31 * result + volumeIncrease;
        result = 31 * result + uniformity;
        result = 31 * result + clarity;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PatternParameters{");
        sb.append("minLength=").append(minLength);
        sb.append(", maxLength=").append(maxLength);
        sb.append(", direction=").append(direction);
        sb.append(", trend=").append(trend);
        sb.append(", breakout=").append(breakout);
        sb.append(", initialTrend=").append(initialTrend);
        sb.append(", breakoutStrength=").append(breakoutStrength);
        sb.append(", volumeIncrease=").append(volumeIncrease);
        sb.append(", uniformity=").append(uniformity);
        sb.append(", clarity=").append(clarity);
        sb.append('}');
        return sb.toString();
    }


    /**
     * Static factory that forwards to the protected constructor, with the same validation and
     * exceptions.
     */
    @Deprecated
    public static ClassicPatternParameters createInstance(int minLength,
                                                          int maxLength,
                                                          Direction direction,
                                                          Trend trend,
                                                          Breakout breakout,
                                                          int initialTrend,
                                                          int breakoutStrength,
                                                          int volumeIncrease,
                                                          int uniformity,
                                                          int clarity){

        return new ClassicPatternParameters(minLength, maxLength, direction, trend, breakout, initialTrend, breakoutStrength, volumeIncrease, uniformity, clarity);

    }

}
