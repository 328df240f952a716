/*
 * Immutable model of a text note placed at one chart point, holding the text, how much of it
 * shows, an arrow flag, its alignment, font and color. Every reference field is null-checked in
 * the constructor, so equals, hashCode and toString can use the fields directly. The note's right
 * time bound is just its position's time, and changes go through toBuilder.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.TextNoteBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class TextNoteData extends DrawingData {

    private static final long serialVersionUID = 1L;

    /**
     * No Gson annotations here, so these constants are written under their own names, unlike
     * Alignment's one-letter codes.
     */
    public enum TextStyle {
        FULL,
        FIRST_LINE,
        ICON
    }

    public enum Alignment {
        @SerializedName("L") LEFT,
        @SerializedName("R") RIGHT,
        @SerializedName("T") TOP,
        @SerializedName("B") BOTTOM
    }

    private final String text;
    private final TextStyle textStyle;
    private final boolean showArrow;
    @SerializedName("align")
    private final Alignment alignment;
    private final DrawingFont font;
    private final DrawingColor color;
    private final DrawingPoint position;

    public TextNoteData(String name, String text, TextStyle textStyle, boolean showArrow,
                        Alignment alignment, DrawingFont font, DrawingColor color, DrawingPoint position) {
        super(name);
        // A null in any reference field argument fails construction with NullPointerException
        // before the object exists.
        this.text = Objects.requireNonNull(text);
        this.textStyle = Objects.requireNonNull(textStyle);
        this.showArrow = showArrow;
        this.alignment = Objects.requireNonNull(alignment);
        this.font = Objects.requireNonNull(font);
        this.color = Objects.requireNonNull(color);
        this.position = Objects.requireNonNull(position);
    }

    public String getText() {
        return text;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public DrawingFont getFont() {
        return font;
    }

    public DrawingColor getColor() {
        return color;
    }

    public DrawingPoint getPosition() {
        return position;
    }

    @Override
    public long getRightTimeBound() {
        return position.getTime();
    }

    @Override
    public TextNoteBuilder toBuilder() {
        return new TextNoteBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TextNoteData that = (TextNoteData) o;

        if (showArrow != that.showArrow) return false;
        if (textStyle != that.textStyle) return false;
        if (alignment != that.alignment) return false;
        if (!font.equals(that.font)) return false;
        if (!color.equals(that.color)) return false;
        if (!text.equals(that.text)) return false;
        return position.equals(that.position);
    }

    @Override
    public int hashCode() {
        // Hashes the parent's result together with every field equals compares, in a chain that
        // multiplies by 31.
        int result = super.hashCode();
        result = 31 * result + textStyle.hashCode();
        result = 31 * result + (showArrow ? 1 : 0);
        result = 31 * result + alignment.hashCode();
        result = 31 * result + font.hashCode();
        result = 31 * result + color.hashCode();
        result = 31 * result + text.hashCode();
        result = 31 * result + position.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "textStyle=" + textStyle +
                ", showArrow=" + showArrow +
                ", alignment=" + alignment +
                ", font=" + font +
                ", text='" + text + '\'' +
                ", color='" + color + '\'' +
                ", position=" + position;
    }
}
