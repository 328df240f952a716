// Stand-in for the thinkScript engine's functions that a script instance itself serves.
package com.fenvetro.tos.thinkscript.data;

/**
 * Functions of the language answered by the script instance: value labels, background and title colours,
 * colours from RGB.
 */
public interface ThinkScriptInternalScriptAPI {
    /** SystemAddValueLabel(level, value, above, color) on bar curBar + offset. */
    void addValueLabel(int curBar, int offset, double level, double value, boolean above, CustomColor color);

    /** AssignBackgroundColor(color) on bar curBar + offset. */
    void assignBackgroundColor(int curBar, int offset, CustomColor color);

    /** CreateColor(red, green, blue). */
    CustomColor createColor(double red, double green, double blue);

    /** SetTitleColor(color). */
    void assignTitleColor(CustomColor color);

    /** testString(text) of the tests: the text as it is. */
    String testString(String text);
}
