/*
 * Turns a parsed template into a list of description pieces by mapping each template piece, in
 * order, to one output piece. Plain text and links pass through. Plot references become numeric
 * values looked up by plot name, and switches become the text chosen for the plot's value. Study
 * links get a reference URL built from the root URL, and symbol references resolve to an explicit
 * symbol or the current one. The engine keeps only the root URL, so one instance can serve many
 * calls.
 */
package com.fenvetro.toschart.describer.template;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptWebReferenceUtils;
import com.fenvetro.toschart.describer.api.DescriptionPiece;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Generates description from provided {@link DescriberTemplate} using provided {@code Map<String, Double> thinkScriptValues}
 * that contains current plot values.
 * <p>
 * Refer to {@link DescriberTemplateParser} for templates description.
 * <p>
 * As a result, returns a list of {@link DescriptionPiece}, one per template piece.
 */
public final class DescriberTemplateEngine {

    private static final Logging log = Logging.getLogging(DescriberTemplateEngine.class);
    private final String referenceRootUrl;

    public DescriberTemplateEngine(String referenceRootUrl) {
        this.referenceRootUrl = referenceRootUrl;
    }

    public List<DescriptionPiece> generate(@NotNull DescriberTemplate template, @NotNull Map<String, Double> thinkScriptValues,
                                           @NotNull String symbol) {
        // match takes one handler per piece kind and calls the one for this piece, so each
        // template piece yields one description piece in the same order.
        return template.getPieces().stream()
                .map(p -> p.match(plainTextPiece -> new DescriptionPiece.PlainTextPiece(plainTextPiece.getText()),
                        thinkScriptPlotPiece -> {
                            Double value = thinkScriptValues.get(thinkScriptPlotPiece.getPlotName());
                            // A plot missing from the value map is not fatal. It is logged and
                            // rendered as its template text, so plot rsi becomes the literal {rsi}
                            // and the rest of the description still renders.
                            if (value == null) {
                                log.warn("Could not find plot '" + thinkScriptPlotPiece.getPlotName() + "'");
                                return new DescriptionPiece.PlainTextPiece("{" + thinkScriptPlotPiece.getPlotName() + "}");
                            }
                            return new DescriptionPiece.DoubleValuePiece(value, thinkScriptPlotPiece.getFormatPattern());
                        },
                        studyLinkPiece -> createTlcLinkPiece(studyLinkPiece, referenceRootUrl),
                        linkPiece -> composePlainLink(linkPiece.getText(), linkPiece.getUrl()),
                        switchPiece -> formatSwitch(switchPiece, thinkScriptValues),
                        symbolRefPiece -> formatSymbol(symbolRefPiece, symbol)))
                .collect(Collectors.toList());
    }

    private static DescriptionPiece.TlcLinkPiece createTlcLinkPiece(DescriberTemplatePiece.TlcLinkPiece linkPiece, String rootUrl) {
        String scriptName = linkPiece.getStudy();
        // Builds the study's reference address from the configured root URL; the parsed unnamed
        // and named input values are carried over unchanged.
        String url = ThinkScriptWebReferenceUtils.composeScriptReferencePath(scriptName, rootUrl);
        DescriberTemplatePiece.TlcLinkPiece.InputValues inputs = linkPiece.getInputValues();
        return new DescriptionPiece.TlcLinkPiece(scriptName, url, inputs.getUnnamedValues(), inputs.getNamedValues());
    }

    private static DescriptionPiece.LinkPiece composePlainLink(String text, String url) {
        return new DescriptionPiece.LinkPiece(text, url);
    }

    private static DescriptionPiece formatSwitch(DescriberTemplatePiece.Switch switchPiece, Map<String, Double> thinkScriptValues) {
        return new DescriptionPiece.PlainTextPiece(switchPiece.getOptionValue(thinkScriptValues.get(switchPiece.getPlotName())));
    }

    private static DescriptionPiece formatSymbol(DescriberTemplatePiece.SymbolRefPiece symbolRefPiece, String curSymbol) {
        return new DescriptionPiece.PlainTextPiece(symbolRefPiece.getSymbol().orElse(curSymbol));
    }

}
