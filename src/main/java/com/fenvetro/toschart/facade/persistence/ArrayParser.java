/*
 * Turns bracketed text such as "[1, 2, 3]" into a list, splitting on ", " and handing each piece
 * to the element parser given at construction.
 */
package com.fenvetro.toschart.facade.persistence;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ArrayParser<E> implements Parser<List<E>> {
    private static final String DELIMITER = ", ";
    private static final Pattern PATTERN = Pattern.compile(DELIMITER);
    private final Parser<E> elementParser;

    public ArrayParser(Parser<E> elementParser) {
        this.elementParser = elementParser;
    }

    @Override
    public List<E> parse(String s) {
        if (s.length() < 2 || s.charAt(0) != '[' || s.charAt(s.length() - 1) != ']') {
            throw new IllegalArgumentException("Invalid array string: " + s);
        }
        // The inner text "" of "[]" splits into one empty piece, which the filter drops, so the
        // result is an empty list.
        return Arrays.stream(PATTERN.split(s.substring(1, s.length() - 1)))
            .filter(elem -> !elem.isEmpty()).map(elementParser::parse)
            .collect(Collectors.toList());
    }
}
