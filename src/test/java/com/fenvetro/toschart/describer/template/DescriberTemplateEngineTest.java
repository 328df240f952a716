/*
 * Parses templates with `DescriberTemplateParser` and fills them through `DescriberTemplateEngine`
 * with plot values and a current symbol, then checks the pieces produced. Value pieces keep the
 * raw number and their pattern, so formatting is left to the client. Choices pick text by a plot's
 * value, with a default when no case matches. Study references become TLC link pieces with their
 * inputs. `${...}` names become plain symbol text.
 */
package com.fenvetro.toschart.describer.template;

import com.fenvetro.toschart.describer.api.DescriptionPiece;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Templates parsed and filled with plot values.
 */
public class DescriberTemplateEngineTest {
    /**
     * The root passed here is the one every TLC link URL must start with.
     */
    private final DescriberTemplateEngine engine = new DescriberTemplateEngine("http://localhost/ref");

    /**
     * Parses first and then fills, with AAPL as the symbol for `${this_symbol}`.
     */
    private List<DescriptionPiece> generate(String template, Map<String, Double> values) {
        return engine.generate(DescriberTemplateParser.parse(template), values, "AAPL");
    }

    @Test
    public void fillsValuesChoicesStudyLinksAndSymbols() {
        // The pieces alternate with the literal text between them: 0 is the value, 1 is " is ", 2
        // is the choice, 3 is a space, 4 is the study link, 5 is a space, and 6 to 8 are the two
        // symbols and the slash.
        List<DescriptionPiece> pieces = generate(
            "{v|#.0} is {p ? 1 = \"up\" : default = \"flat\"} [Average(3, price = close)] ${this_symbol}/${IBM}",
            Map.of("v", 2.345, "p", 1.0));
        // The raw 2.345 is kept together with "#.0" rather than being formatted here.
        assertEquals(new DescriptionPiece.DoubleValuePiece(2.345, "#.0"), pieces.get(0));
        assertEquals(new DescriptionPiece.PlainTextPiece("up"), pieces.get(2));
        DescriptionPiece.TlcLinkPiece link = (DescriptionPiece.TlcLinkPiece) pieces.get(4);
        assertEquals("Average", link.getStudyId());
        // The positional input "3" and the named input price = close are kept apart.
        assertEquals(Collections.singletonList("3"), link.getSimpleInputValues());
        assertEquals(Map.of("price", "close"), link.getNamedInputValues());
        assertTrue(link.getUrl(), link.getUrl().startsWith("http://localhost/ref"));
        assertEquals(Arrays.asList(new DescriptionPiece.PlainTextPiece("AAPL"), new DescriptionPiece.PlainTextPiece("/"),
            new DescriptionPiece.PlainTextPiece("IBM")), pieces.subList(6, 9));

        // With p = 0 no case matches, so the choice falls back to its default text.
        assertEquals(new DescriptionPiece.PlainTextPiece("flat"), generate("{p ? 1 = \"up\" : default = \"flat\"}",
            Map.of("p", 0.0)).get(0));
    }

    @Test
    public void rejectsAnUnclosedPlot() {
        // A plot reference without its closing brace is rejected at parse time.
        assertThrows(TemplateParseException.class, () -> DescriberTemplateParser.parse("value {v|#.0"));
    }
}
