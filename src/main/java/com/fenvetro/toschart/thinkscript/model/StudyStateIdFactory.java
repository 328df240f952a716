/*
 * Turns a study's calculation inputs into a state string. Inputs are sorted by key, rendered as
 * key=value, joined into a bracketed list and prefixed with the list's CRC32 checksum and "#".
 * Sorting makes the result independent of map iteration order, so equal input maps give equal
 * strings.
 */
package com.fenvetro.toschart.thinkscript.model;

import static java.lang.String.valueOf;
import static java.util.Comparator.comparing;

import java.util.Map;
import java.util.StringJoiner;
import java.util.zip.CRC32;

import org.jetbrains.annotations.NonNls;

class StudyStateIdFactory {

    @NonNls
    private static final String CHECKSUM_DELIMITER = "#";

    private StudyStateIdFactory() {
    }

    /**
     * @return a string representation of a study settings that is used as a unique id for the studies on the chart.
     */
    public static String calculateStateId(ThinkscriptCalculateSettings settings) {
        Map<String, Object> inputs = settings.getInputs();
        if (inputs.isEmpty()) {
            // A study with no inputs gets an empty state id, with no checksum and no brackets.
            return "";
        }

        StringJoiner inputsJoiner = new StringJoiner(";", "[", "]");
        // Values are rendered through string concatenation, so their toString() output is part of
        // the id.
        inputs.entrySet().stream()
            .sorted(comparing(Map.Entry::getKey))
            .forEach(entry -> inputsJoiner.add(formatInput(entry)));

        String inputsAsString = inputsJoiner.toString();

        // For example, inputs {period=14, avg=SMA} become "[avg=SMA;period=14]", and the result is
        // that text's checksum in decimal, then "#", then the list.
        return String.join(CHECKSUM_DELIMITER, valueOf(calculateChecksum(inputsAsString)), inputsAsString);
    }

    private static String formatInput(Map.Entry<String, Object> inputEntry) {
        return inputEntry.getKey() + "=" + inputEntry.getValue();
    }

    private static long calculateChecksum(String string) {
        CRC32 checksum = new CRC32();
        // getBytes() uses the platform default charset, so non-ASCII input text can give different
        // checksums under different default charsets.
        checksum.update(string.getBytes());
        return checksum.getValue();
    }
}
