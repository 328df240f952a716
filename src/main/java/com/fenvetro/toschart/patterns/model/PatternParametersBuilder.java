/*
 * Collects pattern scan settings, starting from defaults and checking each value as it is set.
 * build() then checks the rule that spans two fields and creates the ClassicPatternParameters.
 * Length checks go to ClassicPatternParameters.checkBarLength, while the five scores are each
 * limited to the inclusive range 0 to 5.
 */
package com.fenvetro.toschart.patterns.model;

/**
 * A builder to create exact pattern parameters
 */
public class PatternParametersBuilder {
	/**
	 * Defaults apply when a setter is never called: lengths 10 to 500, and BOTH for direction,
	 * trend and breakout.
	 */
	private int minLength = 10;
	private int maxLength = 500;
	private Direction direction = Direction.BOTH;
	private Trend trend = Trend.BOTH;
	private Breakout breakout = Breakout.BOTH;
	/**
	 * The five score fields default to 0, the low end of their allowed range.
	 */
	private int initialTrend;
	private int breakoutStrength;
	private int volumeIncrease;
	private int uniformity;
	private int clarity;

	public PatternParametersBuilder() {
	}

	public PatternParametersBuilder withMinLength(int minLength) {
		// The label passed here goes into the check's message; the rule on a single length belongs
		// to ClassicPatternParameters.
		ClassicPatternParameters.checkBarLength(minLength, "Min");
		this.minLength = minLength;
		return this;
	}

	public PatternParametersBuilder withMaxLength(int maxLength) {
		ClassicPatternParameters.checkBarLength(maxLength, "Max");
		this.maxLength = maxLength;
		return this;

	}

	public PatternParametersBuilder withDirection(Direction direction) {
		if (direction == null)
			throw new NullPointerException("Direction can't be null");
		this.direction = direction;
		return this;
	}

	public PatternParametersBuilder withTrend(Trend trend) {
		if (trend == null)
			throw new NullPointerException("Trend can't be null");
		this.trend = trend;
		return this;
	}

	public PatternParametersBuilder withBreakout(Breakout breakout) {
		if (breakout == null)
			throw new NullPointerException("Breakout can't be null");
		this.breakout = breakout;
		return this;
	}

	public PatternParametersBuilder withInitialTrend(int initialTrend) {
		// The bounds are inclusive, so 0 and 5 are accepted while -1 and 6 throw; the other score
		// setters follow the same rule.
		if (initialTrend < 0 || initialTrend > 5)
			throw new IllegalArgumentException("Initial trend is " + initialTrend + " but should be in [0..5]");
		this.initialTrend = initialTrend;
		return this;
	}

	public PatternParametersBuilder withBreakoutStrength(int breakoutStrength) {
		if (breakoutStrength < 0 || breakoutStrength > 5)
			throw new IllegalArgumentException("Breakout strength is " + breakoutStrength + " but should be in [0..5]");
		this.breakoutStrength = breakoutStrength;
		return this;
	}

	public PatternParametersBuilder withVolumeIncrease(int volumeIncrease) {
		if (volumeIncrease < 0 || volumeIncrease > 5)
			throw new IllegalArgumentException("Volume increase is " + volumeIncrease + " but should be in [0..5]");
		this.volumeIncrease = volumeIncrease;
		return this;
	}

	public PatternParametersBuilder withUniformity(int uniformity) {
		if (uniformity < 0 || uniformity > 5)
			throw new IllegalArgumentException("Uniformity is " + uniformity + " but should be in [0..5]");
		this.uniformity = uniformity;
		return this;
	}

	public PatternParametersBuilder withClarity(int clarity) {
		if (clarity < 0 || clarity > 5)
			throw new IllegalArgumentException("Clarity is " + clarity + " but should be in [0..5]");
		this.clarity = clarity;
		return this;
	}

	public ClassicPatternParameters build() {
		// Min and max are compared only here, so the setters can be called in any order:
		// withMaxLength(5) followed by withMinLength(3) builds, but withMaxLength(5) alone fails
		// against the default min of 10. Equal lengths pass.
		if (maxLength < minLength)
			throw new IllegalStateException("Max bar length is less than min one. " +
				"Max: " + maxLength + ", min: " + minLength);
		return new ClassicPatternParameters(minLength, maxLength, direction, trend, breakout,
			initialTrend, breakoutStrength, volumeIncrease, uniformity, clarity);
	}
}
