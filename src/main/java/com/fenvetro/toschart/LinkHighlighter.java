/*
 * Highlights hyperlinks in an HTML text component on mouse hover. Every leaf element carrying an
 * anchor with an href is indexed by that href, and hovering over any one of them recolours all
 * elements with the same href. The index is rebuilt when text is inserted. Leaving the component,
 * or moving onto text without a link, restores the default style. Per-component state lives in the
 * links map and in highlightedLinks, and changeStyle writes styles through the document's
 * character attributes.
 */
package com.fenvetro.toschart;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

public class LinkHighlighter {

    @NonNls
    private static final String HOVER_HYPERLINK_STYLE = "HoverHyperlinkStyle";
    @NonNls
    private static final String DEFAULT_HYPERLINK_STYLE = "DefaultHyperlinkStyle";

    @NonNls
    private static final String HYPERLINK_TAG = "a";
    @NonNls
    private static final String ATTRIBUTE_HREF = "href";

    /**
     * Maps each href to the leaf elements that carry it. Each href has exactly one list, so
     * comparing list identity tells whether the same link is still hovered.
     */
    private final Map<String, List<Element>> links = new HashMap<>();

    private final Style highlightStyle;
    private final Style defaultStyle;

    private final Predicate<String> linksFilter;

    /**
     * The list from links currently painted with the hover style, or null when nothing is
     * highlighted.
     */
    private List<Element> highlightedLinks;

    /**
     * @param textComponent must be set with HTML content
     * @throws IllegalArgumentException if {@code textComponent} has no HTML content
     */
    public static void addLinkHighlighting(final JTextComponent textComponent, HighlightingSettings settings) throws IllegalArgumentException {
        // A highlighter is created on each call, and after installation it is referenced only by
        // the listeners it adds.
        new LinkHighlighter(settings).installToTheComponent(textComponent);
    }

    /**
     * Both styles are built from a new StyleSheet and set only the foreground colour and
     * underline, with the same underline flag for both.
     */
    private LinkHighlighter(HighlightingSettings settings) {
        StyleSheet css = new StyleSheet();

        highlightStyle = createLinkStyle(css, HOVER_HYPERLINK_STYLE, settings.hoverColor, settings.underlineLink);
        defaultStyle = createLinkStyle(css, DEFAULT_HYPERLINK_STYLE, settings.defaultColor, settings.underlineLink);

        linksFilter = settings.linksFilter;
    }

    /**
     * Non-HTML documents are rejected before any listener is added, so a failed install leaves the
     * component unchanged.
     */
    private void installToTheComponent(JTextComponent textComponent) throws IllegalArgumentException {
        boolean hasHtmlContent = textComponent.getDocument() instanceof HTMLDocument;
        if (!hasHtmlContent) {
            throw new IllegalArgumentException("Component must have HTML content");
        }

        refreshLinks(textComponent, linksFilter);

        textComponent.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                updateAtPoint(textComponent, e.getPoint());
            }
        });

        textComponent.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                setDefaultStyle(textComponent);
            }
        });

        // Only insertions rebuild the index. The style changes this class makes arrive as
        // attribute changes, which changedUpdate ignores, so highlighting does not trigger a
        // rescan.
        textComponent.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                refreshLinks(textComponent, linksFilter);
            }

            public void removeUpdate(DocumentEvent e) {}

            public void changedUpdate(DocumentEvent e) {}
        });


    }

    /**
     * The map is cleared first, so hrefs of elements no longer in the document are dropped.
     */
    private void refreshLinks(JTextComponent textComponent, Predicate<String> linksFilter) {
        links.clear();
        extractLinks(textComponent.getDocument().getDefaultRootElement(), linksFilter);
    }

    /**
     * Maps the mouse point to a document offset and takes the character element there. A link that
     * passed the filter highlights its group, and text without a link restores the default. A link
     * excluded by the filter leaves the current highlight as it is.
     */
    private void updateAtPoint(JTextComponent textComponent, Point p) {
        int pos = textComponent.viewToModel(p);
        if (pos >= 0) {
            HTMLDocument document = (HTMLDocument) textComponent.getDocument();
            Element element = document.getCharacterElement(pos);
            if (element != null) {
                String link = getElementLink(element);
                if (link != null) {
                    List<Element> elements = links.get(link);
                    if (elements != null) {
                        highlightHyperlinks(textComponent, elements);
                    }
                } else {
                    setDefaultStyle(textComponent);
                }
            }
        }
    }

    /**
     * Walks the element tree depth first and indexes only leaves, the same kind of element
     * getCharacterElement returns on hover, testing each href against the filter before storing
     * it.
     */
    private void extractLinks(Element element, Predicate<String> linksFilter) {
        if (element.getElementCount() == 0) {
            String link = getElementLink(element);
            if (link != null && linksFilter.test(link)) {
                links.computeIfAbsent(link, s -> new ArrayList<>()).add(element);
            }
        } else {
            for (int i = 0; i < element.getElementCount(); i++) {
                extractLinks(element.getElement(i), linksFilter);
            }
        }
    }

    /**
     * Reads the attribute named "a" and, if its value is itself an attribute set, that set's
     * "href". Anything else, including a non-string href, gives null.
     */
    private static String getElementLink(Element element) {
        Object attributeA = getAttributeValueByName(element.getAttributes(), HYPERLINK_TAG);
        if (attributeA instanceof AttributeSet) {
            Object hrefValue = getAttributeValueByName(((AttributeSet) attributeA), ATTRIBUTE_HREF);
            if (hrefValue instanceof String) {
                return (String) hrefValue;
            }
        }
        return null;
    }

    /**
     * Names are matched by toString, so an attribute keyed by a tag object or by a plain string
     * with the same text is found. Returns the first match, or null.
     */
    private static Object getAttributeValueByName(AttributeSet attributeSet, String attributeName) {
        Enumeration<?> attributeNames = attributeSet.getAttributeNames();
        while (attributeNames.hasMoreElements()) {
            Object attribute = attributeNames.nextElement();
            if (attributeName.equals(attribute.toString())) {
                return attributeSet.getAttribute(attribute);
            }
        }
        return null;
    }

    /**
     * Reuses a style already registered under that name in the context; otherwise creates one with
     * the given colour and underline flag.
     */
    private static Style createLinkStyle(
            StyleContext styleSheet,
            String styleName,
            Color color,
            boolean underlined) {

        Style resultStyle = styleSheet.getStyle(styleName);
        if (resultStyle == null) {
            resultStyle = styleSheet.addStyle(styleName, null);
            resultStyle.addAttribute(StyleConstants.Foreground, color);
            resultStyle.addAttribute(StyleConstants.Underline, underlined);
        }
        return resultStyle;
    }


    /**
     * Does nothing while the same list stays hovered. Otherwise the previous group is reset to the
     * default style before the new group gets the hover style.
     */
    private void highlightHyperlinks(JTextComponent textComponent, List<Element> elementsToHighLight) {
        if (elementsToHighLight != highlightedLinks) {
            if (highlightedLinks != null) {
                setDefaultStyle(textComponent);
            }
            highlightedLinks = elementsToHighLight;
            changeStyle(textComponent, highlightStyle);
        }
    }

    /**
     * Order matters: the style is applied while highlightedLinks still names the group, and only
     * then is the field cleared.
     */
    private void setDefaultStyle(JTextComponent textComponent) {
        changeStyle(textComponent, defaultStyle);
        highlightedLinks = null;
    }

    /**
     * Merges the style into each element's existing attributes over its start to end offsets,
     * without replacing them; a null group is a no-op.
     */
    private void changeStyle(JTextComponent textComponent, Style style) {
        if (highlightedLinks == null) {
            return;
        }

        for (Element element : highlightedLinks) {
            HTMLDocument doc = (HTMLDocument) textComponent.getDocument();
            int start = element.getStartOffset();
            int end = element.getEndOffset();
            doc.setCharacterAttributes(start, end - start, style, false);
        }
    }

    /**
     * Colours and underline are fixed at construction. The filter defaults to accepting every href
     * and can be replaced, with the setter returning this for chaining.
     */
    public static class HighlightingSettings {

        private final Color defaultColor;
        private final Color hoverColor;

        private final boolean underlineLink;

        private Predicate<String> linksFilter = s -> true;

        public HighlightingSettings(Color defaultColor, Color hoverColor, boolean underlineLink) {
            this.defaultColor = defaultColor;
            this.hoverColor = hoverColor;
            this.underlineLink = underlineLink;
        }

        public HighlightingSettings setLinksFilter(Predicate<String> linksFilter) {
            this.linksFilter = linksFilter;
            return this;
        }

    }
}
