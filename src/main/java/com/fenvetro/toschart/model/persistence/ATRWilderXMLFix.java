/*
 * Rewrites persisted XML so each ATRWilder study element uses the property name ATRLength instead
 * of length. The overrides give XMLFix where such an element starts, where its closing tag is, and
 * how to rewrite the text between them.
 */
package com.fenvetro.toschart.model.persistence;

import org.jetbrains.annotations.NonNls;

/**
 * This fix replaces the length property in ATRWilder study
 * with the ATRLength property
 */
@NonNls
public class ATRWilderXMLFix extends XMLFix {
    private static final String ATR_WILDER_PREFIX = "<object class=\"com.fenvetro.toschart.elstudies.ATRWilderStudy\">";
    private static final String OLD = "<void property=\"length\">";
    private static final String NEW = "<void property=\"ATRLength\">";

    public ATRWilderXMLFix(String source) {
        super(source);
    }

    @Override public int findStartIndex(int index) {
        return source.indexOf(ATR_WILDER_PREFIX, index);
    }

    @Override public int endIndex(int index) {
        // The closing tag is prefixed with the depth text that getTagDepth returns for this
        // position, so the search is tied to the object's depth rather than to the first closing
        // object tag.
        StringBuilder endTag = XmlChartPersistence.getTagDepth(source, index).append("</object>");
        return source.indexOf(endTag.toString(), index);
    }

    @Override public String getChangedPiece(String piece) {
        // replaceAll reads OLD as a regular expression, but it has no metacharacters, so it
        // matches literally and every occurrence in the piece is renamed.
        return piece.replaceAll(OLD, NEW);
    }

}
