/*
 * Immutable snapshot of script text with a caret position and a time. Equality and hash use only
 * position and source, so snapshots of the same text and caret taken at different times are equal.
 */
package com.fenvetro.tos.thinkscript.gui;

import org.jetbrains.annotations.NonNls;

/**
 * Save state of script source code
 */
public class TextState {
    private final long time;
    private final int position;
    private final String source;

    public TextState(long time, int position, String source) {
        // The position may equal the length, meaning the caret is after the last character: for
        // "abc", 0 to 3 pass and 4 throws. A null source throws a NullPointerException here.
        if (position < 0 || position > source.length()) {
            throw new IllegalArgumentException("Position " + position + " outside of " + source.length());
        }
        this.time = time;
        this.position = position;
        this.source = source;
    }

    public int getPosition() {
        return position;
    }

    public String getSource() {
        return source;
    }

    public long getTime() {
        return time;
    }

    @NonNls
    @Override
    public String toString() {
        return "TextState{position=" + position + ", source='" + source + "'}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TextState textState = (TextState) o;

        if (position != textState.position) {
            return false;
        }
        return source.equals(textState.source);
    }

    @Override
    public int hashCode() {
        int result = position;
        result = 31 * result + source.hashCode();
        return result;
    }
}
