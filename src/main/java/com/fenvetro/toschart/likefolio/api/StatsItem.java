/*
 * Immutable mention counts for one item. The neutral count and a sentiment percentage are derived
 * once in the constructor and stored alongside the given counts, and equality and hashing cover
 * every field, derived ones included.
 */
package com.fenvetro.toschart.likefolio.api;

public class StatsItem {
    private final int mentionsCount;
    private final int negativeCount;
    private final int positiveCount;
    private final int neutralCount;
    private final double sentiment;

    /**
     * Validation runs before any field is set, so a rejected call leaves no partial object.
     */
    public StatsItem(int mentionsCount, int negativeCount, int positiveCount) {
        if (mentionsCount < 0 || negativeCount < 0 || positiveCount < 0) {
            throw new IllegalArgumentException("Mentions count can not be negative");
        }
        // This check keeps the derived neutralCount from going negative.
        if (mentionsCount < (negativeCount + positiveCount)) {
            throw new IllegalArgumentException("mentionsCount can not be less than (positiveCount + negativeCount)");
        }
        this.mentionsCount = mentionsCount;
        this.negativeCount = negativeCount;
        this.positiveCount = positiveCount;
        this.neutralCount = mentionsCount - positiveCount - negativeCount;
        // Sentiment is the positive share of opinionated mentions only: 10 mentions with 2
        // negative and 6 positive gives 100 * 6 / 8 = 75.0 and neutral 2. With no positive or
        // negative mentions the result is 0 instead of a division by zero.
        this.sentiment = (positiveCount + negativeCount) != 0 ? 100.0 * positiveCount / (positiveCount + negativeCount) : 0;
    }

    public int getMentionsCount() {
        return mentionsCount;
    }

    public int getNegativeCount() {
        return negativeCount;
    }

    public int getPositiveCount() {
        return positiveCount;
    }

    public int getNeutralCount() {
        return neutralCount;
    }

    /**
     * @return sentiment index, 0..100
     */
    public double getSentiment() {
        return sentiment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StatsItem statsItem = (StatsItem) o;
        if (mentionsCount != statsItem.mentionsCount) {
            return false;
        }
        if (negativeCount != statsItem.negativeCount) {
            return false;
        }
        if (positiveCount != statsItem.positiveCount) {
            return false;
        }
        if (neutralCount != statsItem.neutralCount) {
            return false;
        }
        // Double.compare keeps equality consistent with the doubleToLongBits-based hash below.
        return Double.compare(statsItem.sentiment, sentiment) == 0;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = mentionsCount;
        result = 31 * result + negativeCount;
        result = 31 * result + positiveCount;
        result = 31 * result + neutralCount;
        // The double is folded into an int by XOR-ing its upper and lower 32 bits.
        temp = Double.doubleToLongBits(sentiment);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
