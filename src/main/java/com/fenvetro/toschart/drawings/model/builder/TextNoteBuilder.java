/*
 * Holds the pieces of a text note (position, font, color, text, text style, arrow flag and
 * alignment) and passes them with the base builder's name to a TextNoteData in build. A new
 * builder requires a position and a font. The remaining fields start with the default line color,
 * full text style, arrow shown and left alignment. The copy constructor takes every field from an
 * existing note for editing.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingColor;
import com.fenvetro.toschart.drawings.model.DrawingFont;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.TextNoteData;

import java.util.Objects;

public class TextNoteBuilder extends DrawingBuilder<TextNoteBuilder> {
    private DrawingPoint position;
    private DrawingFont font;
    /**
     * Uses the default line color, not the fill color that the oval and rectangle builders use.
     */
    private DrawingColor color = DrawingColor.createDefaultLineColor();
    private String text = "";
    private TextNoteData.TextStyle textStyle = TextNoteData.TextStyle.FULL;
    private boolean showArrow = true;
    private TextNoteData.Alignment alignment = TextNoteData.Alignment.LEFT;

    /**
     * Position and font have no defaults, so both are required and null-checked here; later
     * setters replace them unchecked.
     */
    public TextNoteBuilder(final DrawingPoint position, final DrawingFont font) {
        this.position = Objects.requireNonNull(position);
        this.font = Objects.requireNonNull(font);
    }

    public TextNoteBuilder(final TextNoteData src) {
        super(src);
        this.text = src.getText();
        this.font = src.getFont();
        this.color = src.getColor();
        this.textStyle = src.getTextStyle();
        this.showArrow = src.isShowArrow();
        this.alignment = src.getAlignment();
        this.position = src.getPosition();
    }

    public TextNoteBuilder withText(final String text) {
        this.text = text;
        return this;
    }

    public TextNoteBuilder withFont(final DrawingFont font) {
        this.font = font;
        return this;
    }

    public TextNoteBuilder withColor(final DrawingColor color) {
        this.color = color;
        return this;
    }

    public TextNoteBuilder withTextStyle(final TextNoteData.TextStyle textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    public TextNoteBuilder withShowArrow(final boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    public TextNoteBuilder withAlignment(final TextNoteData.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextNoteBuilder withPosition(final DrawingPoint position) {
        this.position = position;
        return this;
    }

    @Override
    public TextNoteData build() {
        // The argument order here differs from the field order, so keep it in line with the
        // TextNoteData constructor.
        return new TextNoteData(getName(), text, textStyle, showArrow, alignment, font, color, position);
    }
}
