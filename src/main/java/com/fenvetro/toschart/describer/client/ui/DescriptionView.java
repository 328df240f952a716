/*
 * Renders a chart description as styled HTML in a read-only, transparent JTextPane whose
 * stylesheet is built from the describer look-and-feel colors. setDescription turns each piece of
 * a successful description into an HTML fragment: plain text, a formatted number, an external
 * link, or a study-reference link followed by a hint icon. It joins the fragments inside a
 * regular-text div and sets them as the pane text. Failures and setError show either a fixed
 * localized message or the error in red, depending on the ErrorStyle given at construction. A
 * hyperlink listener sends mouse clicks on study-reference spans to a balloon popup and every
 * other activation to the browser, reporting each one to the click-stream reporter.
 */
package com.fenvetro.toschart.describer.client.ui;

import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptWebReferenceUtils;
import com.fenvetro.toschart.LinkHighlighter;
import com.fenvetro.toschart.describer.api.Description;
import com.fenvetro.toschart.describer.api.DescriptionPiece;
import com.fenvetro.toschart.describer.client.DescriberClickStreamReporter;
import com.fenvetro.toschart.describer.client.api.DescriberLaf;
import com.fenvetro.toschart.describer.client.api.DescriberLafOwner;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.LocalHtmlEditorKit;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view for text in different styles, based on JTextPane with HTML content.
 */
public class DescriptionView {
    /**
     * Shown by the SIMPLE error style in place of whatever message the caller passes.
     */
    private static final String COULD_NOT_DESCRIBE =
        LocalizerHook.getString_u("toschart.describer.client.ui.DescriptionView.CouldNotDescribe",
            "No description is available for the selected chart.");
    /**
     * Alpha 0 lets the parent's background show through the text pane.
     */
    private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

    private static final String REGULAR_TEXT_CSS_CLASS = "regular-text"; // the whole description text
    private static final String PLACEHOLDER_CSS_CLASS = "placeholder"; // placeholder messages

    /**
     * A virtual family name with no installed font behind it; the document's getFont override maps
     * it to the LAF icon font.
     */
    private static final String ICON_FONT_FAMILY_NAME =  "IconFont";

    private static final String ICON_CSS_CLASS = "icon"; // icon font

    private static final String TLC_LINK_CSS_CLASS = "tlc-link"; // bold web links
    private static final String EXT_LINK_CSS_CLASS = "ext-link"; // underlined web links

    private final DescriberLaf describerLaf;
    private final String tlcUrl;
    private final ErrorStyle errorStyle;
    private final JTextPane textPane;
    private final TickSizeProvider tickSizeProvider;

    /**
     * Caps how many outer description parts setDescription renders; the default of
     * Integer.MAX_VALUE applies no cap. A new limit takes effect only on the next setDescription
     * call.
     */
    private int descriptionPartsLimit = Integer.MAX_VALUE;

    public DescriptionView(DescriberLafOwner lafOwner, String tlcUrl, ErrorStyle errorStyle, TickSizeProvider tickSizeProvider) {
        // The lambda reporter discards every event, so this constructor shows the same behavior
        // without any reporting.
        this(lafOwner, tlcUrl, errorStyle, new DescriberClickStreamReporter((reporterName, pageName, data) -> {}),
            tickSizeProvider);
    }

    public DescriptionView(DescriberLafOwner lafOwner, String tlcUrl, ErrorStyle errorStyle,
                           @NotNull DescriberClickStreamReporter clickStreamReporter,
                           TickSizeProvider tickSizeProvider)
    {
        this.describerLaf = lafOwner.getDescriberLaf();
        this.tlcUrl = tlcUrl;
        this.errorStyle = errorStyle;
        this.tickSizeProvider = tickSizeProvider;

        textPane = new JTextPane();
        textPane.setEditable(false);
        textPane.setBorder(BorderFactory.createEmptyBorder());
        textPane.setBackground(TRANSPARENT_COLOR);
        // The same StyleSheet instance goes to both the editor kit and the document, so the class
        // rules resolve when HTML is parsed.
        StyleSheet css = createCss(lafOwner);
        HTMLEditorKit htmlEditorKit = new LocalHtmlEditorKit(css);
        textPane.setEditorKit(htmlEditorKit);
        // the icon font family is resolved to the LAF's icon font, if there is one
        Font customIconFont = lafOwner.getDescriberLaf().getIconFont();
        // The document is installed after setEditorKit because setEditorKit replaces the document
        // with the kit's default one, which would drop this getFont override.
        textPane.setStyledDocument(new HTMLDocument(css) {
            private static final long serialVersionUID = -3943556262244372686L;

            @Override
            public Font getFont(AttributeSet attr) {
                // For the icon family, the LAF icon font is used when present, otherwise the
                // inherited lookup; deriveFont then forces plain style at the CSS size, so a 12pt
                // attribute gives a 12pt plain icon.
                if (ICON_FONT_FAMILY_NAME.equals(StyleConstants.getFontFamily(attr))) {
                    Font font = customIconFont != null ? customIconFont : super.getFont(attr);
                    return font.deriveFont(Font.PLAIN, StyleConstants.getFontSize(attr));
                } else {
                    return super.getFont(attr);
                }
            }
        });

        // renders TLC-hints in a different way than external links
        LinkHighlighter.addLinkHighlighting(textPane,
            new LinkHighlighter.HighlightingSettings(describerLaf.getExtLinkColor(), describerLaf.getExtLinkHoverColor(),
                true)
                .setLinksFilter(link -> !link.startsWith(tlcUrl)));

        // ENTERED and EXITED events are ignored here; hover coloring of external links comes from
        // LinkHighlighter.
        textPane.addHyperlinkListener(e -> {
            if (!HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                return;
            }

            // TLC links clicked with the mouse open a balloon popup, anything else goes to the browser
            String link = e.getURL() == null ? e.getDescription() : e.getURL().toExternalForm();
            InputEvent inputEvent = e.getInputEvent();
            // The popup needs a screen point, so a TLC link activated from the keyboard has no
            // MouseEvent and falls through to the browser branch.
            if (isTlcLinkSpan(e.getSourceElement()) && inputEvent instanceof MouseEvent) {
                // The span title holds the study id, which is written by formatTlcLinkPiece.
                clickStreamReporter.studyHintActivated(getLinkTitle(e.getSourceElement()));
                Font font = lafOwner.getFontLookAndFeel().getFont();
                lafOwner.getComponentFactory()
                    .createBalloonPopupBuilder()
                    .withOwner(textPane)
                    .withFont(font)
                    .withLink(link)
                    .withPointToShow(((MouseEvent)inputEvent).getLocationOnScreen())
                    .withoutTail()
                    .statical()
                    .build().show(4);
            } else {
                clickStreamReporter.externalLinkActivated(link);
                Browser.openURL(link);
            }
        });
    }

    /**
     * Defines one rule per CSS class used in the generated HTML, so each class's color follows the
     * current LAF.
     */
    private static StyleSheet createCss(DescriberLafOwner lafOwner) {
        StyleSheet css = new StyleSheet();
        DescriberLaf laf = lafOwner.getDescriberLaf();
        String regularTextColorCss = String.format(".%s { %s; }", REGULAR_TEXT_CSS_CLASS,
            awtToCssTextColor(laf.getRegularTextColor()));
        css.addRule(regularTextColorCss);
        css.addRule(String.format("span.%s { %s; font-weight: bold; }", TLC_LINK_CSS_CLASS,
            awtToCssTextColor(laf.getTlcLinkColor())));
        css.addRule(String.format("span.%s { %s; text-decoration: underline; }", EXT_LINK_CSS_CLASS,
            awtToCssTextColor(laf.getExtLinkColor())));
        Color placeHolderColor = lafOwner.getStubLookAndFeel().getMessageColor();
        css.addRule(String.format("span.%s { %s; }", PLACEHOLDER_CSS_CLASS,
            awtToCssTextColor(placeHolderColor)));
        // the icon uses the TLC-link color to match the link it belongs to
        css.addRule(String.format("span.%s { font-family: \"%s\"; font-weight: normal; %s; } ", ICON_CSS_CLASS,
            ICON_FONT_FAMILY_NAME, awtToCssTextColor(laf.getTlcLinkColor())));
        return css;
    }

    private static String awtToCssTextColor(Color c) {
        // Example: Color(255, 128, 0, 200) has getRGB 0xC8FF8000; masking gives 0xFF8000 and the
        // rule "color: #FF8000". The %06X format keeps leading zeros, so pure blue gives "0000FF".
        return String.format("color: #%06X", dropAwtAlpha(c));
    }

    private static int dropAwtAlpha(Color c) {
        // A six-digit CSS hex color has no alpha channel, so only the low 24 RGB bits are kept.
        return c.getRGB() & 0x00FFFFFF;
    }

    /**
     * The icon span counts as a TLC link too, so clicking the hint icon opens the same popup as
     * clicking the study name.
     */
    private static boolean isTlcLinkSpan(Element sourceElement) {
        Object candidate = getSpanCssClass(sourceElement);
        return TLC_LINK_CSS_CLASS.equals(candidate) || ICON_CSS_CLASS.equals(candidate);
    }

    @Nullable
    private static Object getSpanCssClass(Element sourceElement) {
        AttributeSet attributes = sourceElement.getAttributes();
        // HTMLDocument stores an inline span's own attributes as a nested AttributeSet under the
        // HTML.Tag.SPAN key of the character element; text outside any span yields null.
        Object spanAttributes = attributes.getAttribute(HTML.Tag.SPAN);
        if (!(spanAttributes instanceof AttributeSet)) {
            return null;
        }
        return ((AttributeSet)spanAttributes).getAttribute(HTML.Attribute.CLASS);
    }

    @Nullable
    private static String getLinkTitle(Element sourceElement) {
        AttributeSet attributes = sourceElement.getAttributes();
        Object spanAttributes = attributes.getAttribute(HTML.Tag.SPAN);
        if (!(spanAttributes instanceof AttributeSet)) {
            return null;
        }
        // Returns null when the span has no title attribute.
        return (String)((AttributeSet)spanAttributes).getAttribute(HTML.Attribute.TITLE);
    }

    /**
     * An explicit pattern in the piece takes priority; otherwise the value is rounded with
     * UiUtils.roundByTickSize to the symbol's tick size and printed with the symbol's price
     * format.
     */
    private static String formatDoubleValuePiece(DescriptionPiece.DoubleValuePiece valuePiece,
                                                 TickSizeProvider tickSizeProvider, String symbol)
    {
        Optional<String> explicitFormatPattern = valuePiece.getFormatPattern();
        if (explicitFormatPattern.isPresent()) {
            // A new DecimalFormat is built on each call; for example, the pattern "0.00" formats
            // 3.14159 as "3.14".
            DecimalFormat format = new DecimalFormat(explicitFormatPattern.get());
            return format.format(valuePiece.getValue());
        } else {
            double tickSize = tickSizeProvider.getTickSize(symbol);
            double roundedValue = UiUtils.roundByTickSize(valuePiece.getValue(), tickSize);
            return tickSizeProvider.getPriceFormat(symbol).format(roundedValue);
        }
    }

    private static String formatExtLinkPiece(DescriptionPiece.LinkPiece linkPiece) {
        // The ext-link class gives the underline and color; LinkHighlighter then handles hover for
        // this anchor because its URL does not start with tlcUrl.
        return String.format("<a href=\"%s\"><span class=\"%s\">%s</span></a>", linkPiece.getUrl(), EXT_LINK_CSS_CLASS,
            linkPiece.getText());
    }

    private String formatTlcLinkPiece(DescriptionPiece.TlcLinkPiece linkPiece) {
        // The href comes from the study id and tlcUrl. The constructor's link filter leaves a URL
        // out of external highlighting only when the URL starts with tlcUrl.
        String lafAwareUrl = ThinkScriptWebReferenceUtils.composeScriptReferencePath(linkPiece.getStudyId(), tlcUrl);
        // the study name and the hint icon are placed inside one anchor, with no whitespace between them
        String html = String.format("<a href=\"%s\"><span title=\"%s\" class=\"%s\">%s</span>",
            lafAwareUrl, linkPiece.getStudyId(), TLC_LINK_CSS_CLASS, linkPiece.getStudyId());

        // The icon span carries the same title as the name span, so getLinkTitle returns the study
        // id whichever span is clicked.
        html += String.format("<span title=\"%s\" class=\"%s\">%s</span>",linkPiece.getStudyId(), ICON_CSS_CLASS,
            describerLaf.getHintIconText());

        html += "</a>";
        return html;
    }

    @NotNull
    public JComponent getView() {
        return textPane;
    }

    public void setPlaceholder(@NotNull String message) {
        // Whatever the pane showed before, a description or an error, is replaced by the message
        // in the placeholder color.
        textPane.setText("<span class=\"" + PLACEHOLDER_CSS_CLASS + "\">" + message + "</span>");
    }

    public void setDescriptionPartsLimit(int limit) {
        this.descriptionPartsLimit = limit;
    }

    public void setDescription(Description description, String symbol) {
        // accept calls exactly one of the two handlers: success renders the pieces and failure
        // routes its message through setError.
        description.accept(success -> {
                // Pieces within a part are concatenated, and parts are joined with no separator.
                // Example: with a limit of 2 and three parts, only the first two parts are
                // rendered inside the div.
                String html =
                    success.getPieces().stream()
                        .limit(descriptionPartsLimit)
                        .map(descriptionPart ->
                            descriptionPart.stream()
                                .map(piece -> piece.match(
                                    DescriptionPiece.PlainTextPiece::getText,
                                    doublePiece -> formatDoubleValuePiece(doublePiece, tickSizeProvider, symbol),
                                    DescriptionView::formatExtLinkPiece,
                                    this::formatTlcLinkPiece
                                ))
                                .collect(Collectors.joining())
                         )
                        .collect(Collectors.joining("",
                            String.format("<html><body><div class=\"%s\">", REGULAR_TEXT_CSS_CLASS), "</div></body></html>"));
                textPane.setText(html);
            },
            failure -> setError(failure.getMessage())
        );
    }

    public void setError(@NotNull String message) {
        // With a null cause, VERBOSE shows only the bold message, without the line break and cause
        // text.
        setError(message, null);
    }

    public void setError(@NotNull String message, @Nullable Throwable cause) {
        // SIMPLE ignores both message and cause. VERBOSE wraps the message in bold red HTML and
        // appends the cause's toString after a line break.
        switch (errorStyle) {
            case SIMPLE:
                textPane.setText(COULD_NOT_DESCRIBE);
                break;
            case VERBOSE:
                StringBuilder errorHtml = new StringBuilder();
                errorHtml.append("<html><font color=\"red\">");
                errorHtml.append("<b>").append(message).append("</b>");
                if (cause != null) {
                    errorHtml.append(":<br>").append(cause);
                }
                errorHtml.append("</font></html>");
                textPane.setText(errorHtml.toString());
                break;
            default:
                // Any other value leaves the pane's current content unchanged.
                break;
        }
    }

    public void clear() {
        // Empties the pane, so neither a placeholder nor an error remains visible.
        textPane.setText("");
    }

    /**
     * Fixed at construction; it controls how much error detail setError exposes to the user.
     */
    public enum ErrorStyle {
        SIMPLE,
        VERBOSE
    }

    /**
     * Dumps each style in the stylesheet to stderr, followed by one tab-separated line per
     * attribute name and value, for inspecting the rules built by createCss.
     */
    private static class CssDebugPrinter {
        static void printCss(StyleSheet css) {
            final Enumeration<?> styleNames = css.getStyleNames();
            while ( styleNames.hasMoreElements() ) {
                String styleName = (String)styleNames.nextElement();
                System.err.println( css.getStyle( styleName ) );

                final Enumeration<?> attributeNames = css.getStyle( styleName ).getAttributeNames ();

                Style style =  css.getStyle( styleName );
                while ( attributeNames.hasMoreElements() ) {
                    Object an = attributeNames.nextElement();
                    System.err.println( "\t" + an + "\t" + style.getAttribute( an ));
                }
            }
        }
    }
}
