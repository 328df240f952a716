/*
 * Builds the four HTML style sheets used by a column's text panes, all in the constructor. Colours
 * come from the owner's look and feel, and spacing comes from size multipliers handed to
 * StyleBuilder. The back link, categories and instruments sheets style h2, h3 and body. The pages
 * sheet styles the page-number table, its cells and its links. SecondLevelColumn creates a new
 * instance each time it builds its content.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;

import java.util.Objects;

import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

class SecondLevelStyle {
    /**
     * Horizontal inset shared by the categories, instruments and pages sheets, so that their text
     * starts at the same distance from the edge.
     */
    private static final float LEFT_RIGHT_MULTIPLIER = 1.5f;
    private static final float CATEGORIES_GAP = 0.6f;
    private static final float INSTRUMENT_TOP_GAP = 0.8f;
    private static final float INSTRUMENT_BOTTOM_GAP = 0.3f;

    @NonNls
    private static final String BOLD_FONT_WEIGHT = "bold";
    @NonNls
    private static final String H2_TAG = "h2";
    @NonNls
    private static final String BODY_TAG = "body";
    @NonNls
    private static final String H3_TAG = "h3";

    static final float BIG_FONT_SIZE = 1.23f;
    static final float TOP_GAP_MULTIPLIER = 1.2f;

    private final FredPanelLafOwner owner;

    private final StyleSheet backButtonStyle;
    private final StyleSheet categoriesStyle;
    private final StyleSheet instrumentsStyle;
    private final StyleSheet pagesStyle;

    /**
     * The sheets are built eagerly, and every create method reads owner, so owner must be assigned
     * before these calls.
     */
    public SecondLevelStyle(FredPanelLafOwner owner) {
        this.owner = Objects.requireNonNull(owner);
        this.backButtonStyle = createBackLinkStyle();
        this.categoriesStyle = createCategoriesStyle();
        this.instrumentsStyle = createInstrumentsStyle();
        this.pagesStyle = createPagesStyle();
    }

    public StyleSheet getBackLinkStyle() {
        return backButtonStyle;
    }

    public StyleSheet getCategoriesStyle() {
        return categoriesStyle;
    }

    public StyleSheet getInstrumentsStyle() {
        return instrumentsStyle;
    }

    public StyleSheet getPagesStyle() {
        return pagesStyle;
    }

    private StyleSheet createBackLinkStyle() {
        StyleSheet css = new StyleSheet();
        css.addRule(new StyleBuilder(owner, H2_TAG)
                .fontColor(owner.getFredLaf().getHighlightTextColor())
                .fontSize(BIG_FONT_SIZE)
                .margins(TOP_GAP_MULTIPLIER, 0, TOP_GAP_MULTIPLIER, LEFT_RIGHT_MULTIPLIER)
                .build());
        return css;
    }

    private StyleSheet createCategoriesStyle() {
        StyleSheet css = new StyleSheet();
        css.addRule(new StyleBuilder(owner, H2_TAG)
                .fontWeight(BOLD_FONT_WEIGHT)
                .margins(CATEGORIES_GAP, LEFT_RIGHT_MULTIPLIER, CATEGORIES_GAP, LEFT_RIGHT_MULTIPLIER)
                .build());

        // The bottom margin on body leaves a gap after the subcategory table.
        css.addRule(new StyleBuilder(owner, BODY_TAG)
                .margins(0, 0, CATEGORIES_GAP, 0)
                .fontColor(owner.getFredLaf().getHighlightTextColor())
                .build());

        return css;
    }

    private StyleSheet createInstrumentsStyle() {
        StyleSheet css = new StyleSheet();
        css.addRule(new StyleBuilder(owner, H2_TAG)
                .margins(INSTRUMENT_TOP_GAP, LEFT_RIGHT_MULTIPLIER, INSTRUMENT_BOTTOM_GAP, LEFT_RIGHT_MULTIPLIER)
                .fontWeight(BOLD_FONT_WEIGHT)
                .build());

        css.addRule(new StyleBuilder(owner, H3_TAG)
                .margins(0, LEFT_RIGHT_MULTIPLIER, 0, LEFT_RIGHT_MULTIPLIER)
                .build());

        // The bottom margin on body leaves a gap after the last instrument, equal to the top gap
        // above each symbol heading.
        css.addRule(new StyleBuilder(owner, BODY_TAG)
                .margins(0, 0, INSTRUMENT_TOP_GAP, 0)
                .fontColor(owner.getFredLaf().getHighlightTextColor())
                .build());

        return css;
    }

    private StyleSheet createPagesStyle() {
        StyleSheet css = new StyleSheet();
        // The table's horizontal margins are 1.5 - 0.3 = 1.2, and each cell adds 0.3 on each side.
        // The first page number therefore starts at the same 1.5 inset used in the other sheets.
        float left = 0.3f;
        css.addRule(new StyleBuilder(owner, "table")
            .margins(0, LEFT_RIGHT_MULTIPLIER - left, 0, LEFT_RIGHT_MULTIPLIER - left)
            .build());
        css.addRule(new StyleBuilder(owner, "td")
            .margins(0, left, 0, left)
            .build());
        // Page links get their own colour from the look and feel and are always underlined.
        css.addRule(new StyleBuilder(owner, "a")
            .fontColor(owner.getFredLaf().getPageLinkColor())
                .textDecoration("underline")
            .build());
        return css;
    }
}
