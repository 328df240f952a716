/*
 * Renders one column of the category catalogue as a read-only HTML text pane inside a vertical
 * box. The constructor stores the look-and-feel owner, the click listener and the category slice,
 * then builds the pane. Styles derived from the owner's font and colours are applied, link hover
 * highlighting is attached, and the HTML is generated last from the categories. Each top category
 * becomes a heading link followed by its subcategories as plain links, and every link carries the
 * category id so the shared listener can tell which one was clicked.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredCategory;
import com.fenvetro.toschart.LinkHighlighter;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLaf;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.widgets.popup.WebUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

/*
class used to render a single column of first level categories. Each category is represented as a clickable link.
 */
@NonNls
class FirstLevelCategoriesColumn extends JPanel {
    /**
     * Passed to the owner's border factory as the size of the empty border around the whole
     * column.
     */
    private static final float INSET = 1;
    /**
     * These three multipliers scale the base font size, and applyStyles truncates each product to
     * whole points. With a 12pt font the title is 14pt, the paragraph top margin is 7pt and the
     * title bottom gap is 2pt.
     */
    private static final float TITLE_FONT_MULTIPLIER = 1.2F;
    private static final float TOP_MARGIN_MULTIPLIER = 0.6F;
    private static final float TITLE_BOTTOM_GAP_MULTIPLIER = 0.2F;

    private static final String HTML_PAGE_START = "<html><body>";
    private static final String HTML_PAGE_END = "</body></html>";
    /**
     * Format templates filled by applyStyles: each %d takes a point size derived from the font,
     * and each %s takes a font family or a hex colour string.
     */
    private static final String BODY_RULE = "BODY { font-size: %dpt; font-family: '%s'};";
    private static final String P_RULE = "P { font-size: %dpt;" +
            "margin-top: %dpt }";
    private static final String A_RULE = "A { text-decoration: none; color:%s }";
    private static final String H2_RULE = "H2 { font-size: %dpt; margin-bottom: %dpt; font-weight:bold; color:%s }";

    /**
     * Supplies the colours, font and border factory, which are read only while the column is being
     * constructed.
     */
    private final FredPanelLafOwner fredLafOwner;

    private final HyperlinkListener linkCallback;
    /**
     * Rendered in the order given; buildHtml sorts only the subcategories inside each entry.
     */
    private final List<FredCategory> categories;

    FirstLevelCategoriesColumn(FredPanelLafOwner fredLafOwner,
                               HyperlinkListener linkCallback,
                               List<FredCategory> categories) {
        this.fredLafOwner = fredLafOwner;
        this.linkCallback = linkCallback;
        this.categories = categories;
        // init must run after the fields are assigned, because the pane it builds reads categories
        // and linkCallback.
        init();
    }

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        FredPanelLaf fredLaf = fredLafOwner.getFredLaf();
        // The panel and the pane get the same background, so the inset border area matches the
        // text area.
        setBackground(fredLaf.getMainBackgroundColor());

        setFont(fredLafOwner.getFontLookAndFeel().getFont());
        setBorder(fredLafOwner.getBorderFactory().createEmptyBorder(INSET));

        JTextPane pane = createTextPane(fredLaf);
        add(pane);
    }

    @Override
    public Dimension getPreferredSize() {
        //the width of the component is expected to be ignored
        return new Dimension(1, super.getPreferredSize().height);
    }

    private JTextPane createTextPane(FredPanelLaf fredLaf) {
        JTextPane pane = new JTextPane();
        pane.setBackground(fredLaf.getMainBackgroundColor());
        pane.setFocusable(false);
        // The pane works as a clickable display rather than an editor, and a Swing text pane fires
        // hyperlink events only when it is not editable.
        pane.setEditable(false);
        pane.setBorder(BorderFactory.createEmptyBorder());
        pane.setContentType("text/html");
        pane.addHyperlinkListener(linkCallback);
        applyStyles(pane, fredLafOwner);

        LinkHighlighter.HighlightingSettings settings = new LinkHighlighter.HighlightingSettings(fredLaf.getTextColor(), fredLaf.getHoverTextColor(), false);
        LinkHighlighter.addLinkHighlighting(pane, settings);

        // The content is generated last, after the content type, styles, listener and highlighting
        // are in place.
        pane.setText(buildHtml());
        return pane;
    }

    /**
     * Builds a fresh style sheet from the owner's font and colours. Body and paragraphs use the
     * base size, links use the text colour with no underline, and H2 titles use the highlight
     * colour at the scaled size. WebUtils then attaches the sheet to the pane.
     */
    private static void applyStyles(JTextPane pane, FredPanelLafOwner owner) {
        StyleSheet styleSheet = new StyleSheet();
        Font font = owner.getFontLookAndFeel().getFont();
        int fontSize = font.getSize();

        styleSheet.addRule(String.format(BODY_RULE, fontSize, font.getFamily()));
        styleSheet.addRule(String.format(P_RULE, fontSize, (int) (TOP_MARGIN_MULTIPLIER * fontSize)));
        styleSheet.addRule(String.format(A_RULE, WebUtils.colorToHexString(owner.getFredLaf().getTextColor())));
        styleSheet.addRule(String.format(H2_RULE, (int) (TITLE_FONT_MULTIPLIER * fontSize), (int) (TITLE_BOTTOM_GAP_MULTIPLIER * fontSize),
                WebUtils.colorToHexString(owner.getFredLaf().getHighlightTextColor())));
        WebUtils.applyStyles(pane, styleSheet);
    }

    /**
     * Produces a single page: for each category an H2 holding its link, then its subcategories as
     * links. For example, a category with subcategories "B" and "A" yields the heading link, then
     * the A link, then the B link.
     */
    private String buildHtml() {
        StringBuilder builder = new StringBuilder(HTML_PAGE_START);
        for (FredCategory category : categories) {
            builder.append("<h2>");
            appendLink(builder, category);
            builder.append("</h2>");
            // Subcategories are ordered alphabetically by description, whatever order the top
            // categories follow.
            category.getSubcategories().stream().sorted(Comparator.comparing(FredCategory::getDescription))
                    .forEach(fredCategory -> appendLink(builder, fredCategory));
        }
        builder.append(HTML_PAGE_END);
        return builder.toString();
    }

    private static void appendLink(StringBuilder builder, FredCategory fredCategory) {
        // The href is the bare numeric id and the link text is the description. The trailing <p>
        // starts a new paragraph, so the next link gets the P top margin.
        // FirstLevelCategoriesPanel's click handler parses this href back with Integer.valueOf.
        builder.append("<a href =")
                .append(fredCategory.getId())
                .append(">")
                .append(fredCategory.getDescription())
                .append("</a><p>");
    }
}
