/*
 * Immutable model of a classic chart pattern: the shared pattern fields plus its name, trend
 * change, scores, drawn lines, predicted range and times. Instances come only from the nested
 * builder, which collects scalar values, one line builder per line type and a predicted-range
 * builder. It then builds the nested parts and passes them to the private constructor. The
 * breakout type is never set directly; the constructor derives it from the breakout strength. A
 * builder made from an existing pattern copies every field and line, so one value can be changed
 * and the pattern rebuilt.
 */
package com.fenvetro.toschart.patterns.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Classic pattern model
 */
public class ClassicPattern extends BasePattern {

    private static final long serialVersionUID = 3308103526656932976L;

    private final ClassicPatternName patternType;
    private final Trend trendChange;
    private final Breakout breakoutType;
    private final double initialTrend;
    private final double breakoutStrength;
    private final double volumeIncrease;
    private final double clarity;
    private final double symmetry;
    private final double quality;
    private final List<PatternLine> lines;
    private final PatternPredictedRange predictedRange;
    private final long timeFound;
    private final long patternEndTime;

    /**
     * Private, so only the builder can create instances. The argument order here is length before
     * interval, which build matches.
     */
    private ClassicPattern(final long id,
                           final String symbol,
                           final String exchange,
                           final ClassicPatternName patternType,
                           final Trend trendChange,
                           final int length,
                           final int interval,
                           final double initialTrend,
                           final double breakoutStrength,
                           final double volumeIncrease,
                           final double clarity,
                           final double symmetry,
                           final double quality,
                           final List<PatternLine> lines,
                           final PatternPredictedRange predictedRange,
                           final long timeFound,
                           final Direction direction, final long patternEndTime) {
        super(id, symbol, exchange, interval, length, direction);
        this.patternType = patternType;
        this.trendChange = trendChange;
        this.initialTrend = initialTrend;
        // Negative strengths are stored as zero: -0.4 becomes 0.0, while 0.7 stays 0.7. The type
        // below reads the raw argument, but clamping only changes values below zero, so the
        // outcome is the same either way. A NaN strength passes through max unchanged and yields
        // EMERGING.
        this.breakoutStrength = Math.max(0D, breakoutStrength);
        // a positive breakout strength means the breakout has completed
        this.breakoutType = breakoutStrength > 0D ? Breakout.COMPLETE : Breakout.EMERGING;
        this.volumeIncrease = volumeIncrease;
        this.clarity = clarity;
        this.symmetry = symmetry;
        this.quality = quality;
        // Copied into an unmodifiable list, so later edits to the caller's list never reach the
        // pattern and the list from getLines cannot be changed. A null list throws
        // NullPointerException here.
        this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
        this.predictedRange = predictedRange;
        this.timeFound = timeFound;
        this.patternEndTime = patternEndTime;
    }

    @Override
    public ClassicPatternName getPatternType() {
        return patternType;
    }

    public Trend getTrendChange() {
        return trendChange;
    }

    public double getInitialTrend() {
        return initialTrend;
    }

    public double getBreakoutStrength() {
        return breakoutStrength;
    }

    public Breakout getBreakoutType() {
        return breakoutType;
    }

    public double getVolumeIncrease() {
        return volumeIncrease;
    }

    public double getClarity() {
        return clarity;
    }

    public double getSymmetry() {
        return symmetry;
    }

    public double getQuality() {
        return quality;
    }

    /**
     * Returns the unmodifiable list; callers must copy it before making changes.
     */
    public List<PatternLine> getLines() {
        return lines;
    }

    public PatternPredictedRange getPredictedRange() {
        return predictedRange;
    }

    public long getTimeFound() {
        return timeFound;
    }

    public long getPatternEndTime() {
        return patternEndTime;
    }

    @Override
    public String toString() {
        return "ClassicPattern{" +
                "id=" + id +
                ", symbol='" + symbol + '\'' +
                ", exchange='" + exchange + '\'' +
                ", patternType=" + patternType +
                ", trendChange=" + trendChange +
                ", breakoutType=" + breakoutType +
                ", length=" + length +
                ", interval=" + interval +
                ", initialTrend=" + initialTrend +
                ", breakoutStrength=" + breakoutStrength +
                ", volumeIncrease=" + volumeIncrease +
                ", clarity=" + clarity +
                ", symmetry=" + symmetry +
                ", quality=" + quality +
                ", lines=" + lines +
                ", predictedRange=" + predictedRange +
                ", timeFound=" + timeFound +
                ", patternEndTime=" + patternEndTime +
                ", direction=" + direction +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final ClassicPattern that = (ClassicPattern) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        return Double.compare(that.initialTrend, initialTrend) == 0 &&
                Double.compare(that.breakoutStrength, breakoutStrength) == 0 &&
                Double.compare(that.volumeIncrease, volumeIncrease) == 0 &&
                Double.compare(that.clarity, clarity) == 0 &&
                Double.compare(that.symmetry, symmetry) == 0 &&
                Double.compare(that.quality, quality) == 0 &&
                timeFound == that.timeFound &&
                patternType == that.patternType &&
                trendChange == that.trendChange &&
                breakoutType == that.breakoutType &&
                Objects.equals(lines, that.lines) &&
                Objects.equals(predictedRange, that.predictedRange)
                && patternEndTime == that.patternEndTime;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps equal patterns hashing alike.
        return Objects.hash(super.hashCode(), patternType, trendChange, breakoutType, initialTrend,
                breakoutStrength, volumeIncrease, clarity, symmetry, quality, lines, predictedRange, timeFound, patternEndTime);
    }

    /**
     * Builder for {@link ClassicPattern} instances
     */
    public static class Builder extends BasePattern.AbstractBuilder<Builder, ClassicPattern> {

        private ClassicPatternName patternType;
        /**
         * Boxed, unlike the pattern's field. A builder made with the no-argument constructor needs
         * withTimeFound before build; otherwise unboxing null in build throws
         * NullPointerException.
         */
        private Long timeFound;
        private Trend trendChange;
        private double initialTrend;
        private double breakoutStrength;
        private double volumeIncrease;
        private double clarity;
        private double symmetry;
        private double quality;
        private long patternEndTime;
        /**
         * Created by both constructors, so the predicted setters and build never see null.
         */
        private final PatternPredictedRange.Builder predictedRange;
        /**
         * Keyed by line type, so there is at most one line per type, and built lines come out in
         * the enum's declaration order.
         */
        private final Map<PatternLine.Type, PatternLine.Builder> lines = new EnumMap<>(PatternLine.Type.class);

        public Builder() {
            super();
            this.predictedRange = new PatternPredictedRange.Builder();
        }

        public Builder(final ClassicPattern pattern) {
            super(pattern);
            this.patternType = pattern.patternType;
            this.timeFound = pattern.timeFound;
            this.trendChange = pattern.trendChange;
            this.initialTrend = pattern.initialTrend;
            // Copies the already clamped strength, so a rebuilt pattern keeps the same strength
            // and breakout type.
            this.breakoutStrength = pattern.breakoutStrength;
            this.volumeIncrease = pattern.volumeIncrease;
            this.clarity = pattern.clarity;
            this.symmetry = pattern.symmetry;
            this.quality = pattern.quality;
            this.predictedRange = new PatternPredictedRange.Builder(pattern.predictedRange);
            // Wraps each line in its own builder keyed by its type; if two lines share a type, the
            // later one replaces the earlier.
            pattern.getLines().stream()
                    .map(PatternLine.Builder::new)
                    .forEach(builder -> lines.put(builder.getType(), builder));
            this.patternEndTime = pattern.patternEndTime;
        }

        @Override
        public ClassicPattern build() {
            // Runs build on the line and range builders on each call, so one builder can produce
            // several patterns.
            return new ClassicPattern(id, symbol, exchange, patternType, trendChange, length, interval, initialTrend,
                    breakoutStrength, volumeIncrease, clarity, symmetry, quality, this.buildLines(),
                    predictedRange.build(), timeFound, direction, patternEndTime);
        }

        private List<PatternLine> buildLines() {
            return lines.values().stream()
                    .map(PatternLine.Builder::build)
                    .collect(Collectors.toList());
        }

        public Builder withPatternType(final ClassicPatternName patternType) {
            this.patternType = patternType;
            return this;
        }

        public Builder withTrendChange(final Trend trendChange) {
            this.trendChange = trendChange;
            return this;
        }

        public Builder withInitialTrend(final double initialTrend) {
            this.initialTrend = initialTrend;
            return this;
        }

        public Builder withBreakoutStrength(final double breakoutStrength) {
            this.breakoutStrength = breakoutStrength;
            return this;
        }

        public Builder withVolumeIncrease(final double volumeIncrease) {
            this.volumeIncrease = volumeIncrease;
            return this;
        }

        public Builder withClarity(final double clarity) {
            this.clarity = clarity;
            return this;
        }

        public Builder withSymmetry(final double symmetry) {
            this.symmetry = symmetry;
            return this;
        }

        public Builder withQuality(final double quality) {
            this.quality = quality;
            return this;
        }

        public Builder withStartTime(final PatternLine.Type type, final long time) {
            // On first use of a type, a line builder is created for it. Later calls for the same
            // type, such as an end price after a start price, update that same line.
            this.lines.computeIfAbsent(type, PatternLine.Builder::new).withStartTime(time);
            return this;
        }

        public Builder withStartPrice(final PatternLine.Type type, final double price) {
            this.lines.computeIfAbsent(type, PatternLine.Builder::new).withStartPrice(price);
            return this;
        }

        public Builder withEndTime(final PatternLine.Type type, final long time) {
            this.lines.computeIfAbsent(type, PatternLine.Builder::new).withEndTime(time);
            return this;
        }

        public Builder withEndPrice(final PatternLine.Type type, final double price) {
            this.lines.computeIfAbsent(type, PatternLine.Builder::new).withEndPrice(price);
            return this;
        }

        /**
         * The predicted setters forward to the single range builder rather than storing fields
         * here.
         */
        public Builder withPredictedStartTime(final long predictedStartTime) {
            this.predictedRange.withStartTime(predictedStartTime);
            return this;
        }

        public Builder withPredictedStartPrice(final double predictedStartPrice) {
            this.predictedRange.withStartPrice(predictedStartPrice);
            return this;
        }

        public Builder withPredictedEndTime(final long predictedEndTime) {
            this.predictedRange.withEndTime(predictedEndTime);
            return this;
        }

        public Builder withPredictedEndPrice(final double predictedEndPrice) {
            this.predictedRange.withEndPrice(predictedEndPrice);
            return this;
        }

        public Builder withTimeFound(final long timeFound) {
            this.timeFound = timeFound;
            return this;
        }

        public Builder withPatternEndTime(final long patternEndTime) {
            this.patternEndTime = patternEndTime;
            return this;
        }
    }
}
