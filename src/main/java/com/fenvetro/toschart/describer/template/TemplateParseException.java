/*
 * Builds a parse-failure exception whose message is the given reason followed by the template line
 * containing the failing offset and a caret under that character.
 */
package com.fenvetro.toschart.describer.template;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Collections;

/**
 * The exception occurred when parsing the template.
 */
public final class TemplateParseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    TemplateParseException(String message, String text, int pos) {
        super(message + ". " + prettyPrint(text, pos));
    }

    static String prettyPrint(String text, int pos) {
        try (LineNumberReader lineNumberReader = new LineNumberReader(new StringReader(text))) {
            String line;
            while ((line = lineNumberReader.readLine()) != null) {
                pos -= line.length();
                if (pos <= 0) {
                    return "On line #" + lineNumberReader.getLineNumber() + ":\n" + markPosition(line, pos + line.length());
                }
                pos -= 1; // account for '\n'
            }
        } catch (IOException ignore) {
        }
        return "";
    }

    private static String markPosition(String line, int pos) {
        return line + "\n" + String.join("", Collections.nCopies(pos, " ")) + "^";
    }
}
