package com.fenvetro.toschart.model.persistence;

import org.jetbrains.annotations.NonNls;

public abstract class XMLFix {
    protected String source;

    protected XMLFix(String source) {
        this.source = source;
    }

    /**
     * Find index in string from which method will search start of fixing part of xml
     *
     * @return index of object of which properties would change or -1
     */
    public abstract int findStartIndex(int start);

    private int start;
    private int startIndex(int start) {
        this.start = start;
        return findStartIndex(start);
    }

    public abstract int endIndex(int start);

    private void change(int start, int end) {
        source = source.substring(0, start) + getChangedPiece(source.substring(start, end)) + source.substring(end);
    }

    public abstract String getChangedPiece(String piece);

    @NonNls
    public final static String OBJECT_END = "</object>";

    /**
     * @return result xml after fixing
     */
    public String process() {
        start = 0;
        while (true) {
            start = startIndex(start);
            if (start == -1) {
                break;
            }
            int end = endIndex(start);
            change(start, end);
            start++;
        }
        return source;
    }
}
