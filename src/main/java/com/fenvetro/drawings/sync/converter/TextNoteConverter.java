/*
 * Translates chart text notes to and from their stored data form, in both directions, through one
 * shared instance. Alignment, display mode and font style go through static two-way tables that
 * are filled once at class load. In these tables getOld turns a data value into the chart value
 * and getNew does the reverse. Fonts and colors are rebuilt around the undefined-font marker, so a
 * note with no font round-trips as undefined rather than as an AWT font.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.FontStyle;
import com.fenvetro.toschart.drawings.TextNote;
import com.fenvetro.toschart.drawings.model.DrawingColor;
import com.fenvetro.toschart.drawings.model.DrawingFont;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.TextNoteData;
import com.fenvetro.toschart.drawings.model.builder.TextNoteBuilder;

import java.awt.Font;

/**
 * Converts TextNoteData to TextNote and vice versa.
 */
class TextNoteConverter extends DrawingConverter<TextNote, TextNoteData> {

    public static final TextNoteConverter INSTANCE = new TextNoteConverter();

    /**
     * Each table pairs a data-side value (first type) with a chart-side value (second type). The
     * static block fills them during class initialisation, and the private constructor that builds
     * INSTANCE never reads them.
     */
    private static final DrawingStructureConverter<TextNoteData.Alignment, TextNote.TextAlignment> ALIGNMENTS = new DrawingStructureConverter<>();
    private static final DrawingStructureConverter<TextNoteData.TextStyle, TextNote.TextNoteDisplayMode> STYLES = new DrawingStructureConverter<>();
    private static final DrawingStructureConverter<DrawingFont.Style, Integer> FONT_STYLES = new DrawingStructureConverter<>();

    static {
        ALIGNMENTS.addMapping(TextNoteData.Alignment.BOTTOM, TextNote.TextAlignment.BOTTOM);
        ALIGNMENTS.addMapping(TextNoteData.Alignment.TOP, TextNote.TextAlignment.TOP);
        ALIGNMENTS.addMapping(TextNoteData.Alignment.LEFT, TextNote.TextAlignment.LEFT);
        ALIGNMENTS.addMapping(TextNoteData.Alignment.RIGHT, TextNote.TextAlignment.RIGHT);

        STYLES.addMapping(TextNoteData.TextStyle.FULL, TextNote.TextNoteDisplayMode.FULL_TEXT);
        STYLES.addMapping(TextNoteData.TextStyle.FIRST_LINE, TextNote.TextNoteDisplayMode.FIRST_LINE_ONLY);
        STYLES.addMapping(TextNoteData.TextStyle.ICON, TextNote.TextNoteDisplayMode.ICON_ONLY);

        FONT_STYLES.addMapping(DrawingFont.Style.PLAIN, Font.PLAIN);
        FONT_STYLES.addMapping(DrawingFont.Style.BOLD, Font.BOLD);
        FONT_STYLES.addMapping(DrawingFont.Style.ITALIC, Font.ITALIC);
        // AWT style flags are bits, so bold italic is stored as their union: BOLD (1) | ITALIC (2)
        // = 3, and getNew maps 3 back to BOLD_ITALIC.
        FONT_STYLES.addMapping(DrawingFont.Style.BOLD_ITALIC, Font.BOLD | Font.ITALIC);
    }

    private TextNoteConverter() {}

    /**
     * The undefined check comes first because an undefined style becomes the shared UNDEFINED_FONT
     * marker without its font being read.
     */
    private static DrawingFont toDrawingFont(FontStyle fontStyle) {
        if (fontStyle.isUndefined())
            return DrawingFont.UNDEFINED_FONT;
        Font font = fontStyle.getFont();
        return new DrawingFont(font.getName(), FONT_STYLES.getNew(font.getStyle()), font.getSize());
    }

    private static FontStyle toFontStyle(DrawingFont font, DrawingColor color) {
        // The font is compared with the marker by equals. An undefined data font gives an
        // undefined chart style, and the color argument is dropped in that case.
        if (DrawingFont.UNDEFINED_FONT.equals(font))
            return FontStyle.createUndefinedFontStyle();
        Integer fontStyle = FONT_STYLES.getOld(font.getStyle());
        return new FontStyle(toCustomColor(color), new Font(font.getName(), fontStyle, font.getSize()));
    }

    @Override
    public TextNote toDrawing(String id, TextNoteData data) {
        TextNote textNote = new TextNote(id);
        textNote.setText(data.getText());
        textNote.setShowArrow(data.isShowArrow());
        textNote.setDisplayMode(STYLES.getOld(data.getTextStyle()));
        textNote.setTextAlignment(ALIGNMENTS.getOld(data.getAlignment()));
        textNote.setBegin(toChartingPoint(data.getPosition()));
        textNote.setFontStyle(toFontStyle(data.getFont(), data.getColor()));

        return textNote;
    }

    @Override
    public TextNoteData toDrawingData(TextNote textNote) {
        // The font comes from the storable font style, but the color is read from the displayed
        // font style. Point and font go into the builder constructor, and the other fields are set
        // through the with-calls.
        return new TextNoteBuilder(
            toDrawingPoint(textNote.getBegin()),
            toDrawingFont(textNote.getStorableFontStyle())
        )
            .withAlignment(ALIGNMENTS.getNew(textNote.getTextAlignment()))
            .withTextStyle(STYLES.getNew(textNote.getDisplayMode()))
            .withShowArrow(textNote.isShowArrow())
            .withName(textNote.getName())
            .withText(textNote.getText())
            .withColor(toDrawingColor(textNote.getFontStyle().getColor()))
            .build();
    }

    @Override
    public TextNoteData newDrawingData() {
        // An empty note has a not-available position and the undefined font, and every other field
        // keeps the builder's default.
        return new TextNoteBuilder(DrawingPoint.createNaPoint(), DrawingFont.UNDEFINED_FONT).build();
    }

}
