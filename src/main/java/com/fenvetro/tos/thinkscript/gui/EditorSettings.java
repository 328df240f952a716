/*
 * Holds the editor's display preferences and panel geometry as an immutable value. Every field is
 * final and set once by the constructor, so changing a setting means calling one of the static
 * apply methods. Each of these builds a new instance from an existing one plus the new values and
 * leaves the original untouched. DEFAULT_EDITOR_SETTINGS is the starting point, with its side
 * panel width and help divider derived from the component size. equals and hashCode cover all
 * thirteen fields, so two instances built from the same values compare equal.
 */
package com.fenvetro.tos.thinkscript.gui;

import org.jetbrains.annotations.NonNls;

public class EditorSettings {

    /**
     * Values for sidePanelChoice; DEFAULT_EDITOR_SETTINGS starts on REFERENCE, and NOTHING is the
     * empty choice.
     */
    @NonNls public static final String REFERENCE = "Reference";
    @NonNls public static final String INSPECTOR = "Inspector";
    public static final String NOTHING = "";

    /**
     * Default sizes used by DEFAULT_EDITOR_SETTINGS for the main editor, the error panel and the
     * pattern editor window.
     */
    public static final int COMPONENT_WIDTH = 1000;
    public static final int COMPONENT_HEIGHT = 400;
    public static final int ERROR_PANEL_HEIGHT = 65;
    public static final int DEFAULT_PATTERN_EDITOR_WIDTH = 1000;
    public static final int DEFAULT_PATTERN_EDITOR_HEIGHT = 800;
    public static final int DEFAULT_PATTERN_EDITOR_DIVIDER = 400;

    /**
     * Help and autocomplete are on delay, with Monospaced at size 16 in a 1000 by 400 editor.
     * Integer division gives a side panel width of 1000/3 = 333 and a help divider of 400/3 = 133.
     * The error panel is 65 high, and the pattern editor is 1000 by 800 with its split at 400. The
     * int and String constants above are compile-time constants, so they are already set when this
     * initializer runs.
     */
    public static final EditorSettings DEFAULT_EDITOR_SETTINGS =
    new EditorSettings(true, true, REFERENCE, "Monospaced", 16,
            COMPONENT_WIDTH, COMPONENT_HEIGHT, calcSidePanelWidth(COMPONENT_WIDTH), calcHelpDividerLocation(COMPONENT_HEIGHT),
            ERROR_PANEL_HEIGHT,
            DEFAULT_PATTERN_EDITOR_WIDTH, DEFAULT_PATTERN_EDITOR_HEIGHT, DEFAULT_PATTERN_EDITOR_DIVIDER);

    private final boolean helpOnDelay;
    private final boolean autocompleteOnDelay;
    private final String sidePanelChoice;
    private final String fontFamily;
    private final int fontSize;
    private final int editorWidth;
    private final int editorHeight;
    private final int sidePanelWidth;
    private final int helpDividerLocation;
    private final int errorPanelHeight;

    /**
     * Size and split position of the pattern editor, kept apart from the main editor geometry and
     * changed only through applyPatternEditorSize and applyPatternEditorDivider.
     */
    private final int patternEditorWidth;
    private final int patternEditorHeight;
    private final int patternEditorDivider;

    /**
     * Arguments are positional and mostly ints, so swapping two compiles silently, and every apply
     * method below must keep this exact order. No value is checked or clamped here.
     */
    public EditorSettings(boolean helpOnDelay, boolean autocompleteOnDelay, String sidePanelChoice,
                          String fontFamily, int fontSize,
                          int editorWidth, int editorHeight, int sidePanelWidth, int helpDividerLocation,
                          int errorPanelHeight,
                          int patternEditorWidth, int patternEditorHeight, int patternEditorDivider) {

        this.helpOnDelay = helpOnDelay;
        this.autocompleteOnDelay = autocompleteOnDelay;
        this.sidePanelChoice = sidePanelChoice;
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        this.editorWidth = editorWidth;
        this.editorHeight = editorHeight;
        this.sidePanelWidth = sidePanelWidth;
        this.helpDividerLocation = helpDividerLocation;
        this.errorPanelHeight = errorPanelHeight;

        this.patternEditorWidth = patternEditorWidth;
        this.patternEditorHeight = patternEditorHeight;
        this.patternEditorDivider = patternEditorDivider;
    }

    /**
     * Returns a new instance with the given editor width and height, taking every other argument
     * from settings through its getters. The passed instance is not modified, so callers must keep
     * the returned one.
     */
    public static EditorSettings applyEditorSize(EditorSettings settings, int editorWidth, int editorHeight) {

        return new EditorSettings(
                settings.isHelpOnDelay(), settings.isAutocompleteOnDelay(), settings.sidePanelChoice,
                settings.getFontFamily(), settings.getFontSize(), editorWidth, editorHeight,
                settings.getSidePanelWidth(), settings.getHelpDividerLocation(),
                settings.getErrorPanelHeight(),
                settings.getPatternEditorWidth(), settings.getPatternEditorHeight(),
                settings.getPatternEditorDivider());
    }

    /**
     * Same pattern for font family and size, but this one reads the two delay flags and the side
     * panel choice straight from the fields rather than through the getters.
     */
    public static EditorSettings applyFontSettings(EditorSettings settings, String fontFamily, int fontSize) {

        return new EditorSettings(
            settings.helpOnDelay, settings.autocompleteOnDelay, settings.sidePanelChoice, fontFamily, fontSize,
            settings.getEditorWidth(), settings.getEditorHeight(), settings.getSidePanelWidth(),
            settings.getHelpDividerLocation(), settings.getErrorPanelHeight(),
            settings.getPatternEditorWidth(), settings.getPatternEditorHeight(), settings.getPatternEditorDivider());
    }

    /**
     * Replaces only the side panel choice, such as REFERENCE or INSPECTOR, and keeps the stored
     * side panel width.
     */
    public static EditorSettings applySidePanel(EditorSettings settings, String sidePanelChoice) {

        return new EditorSettings(
                settings.isHelpOnDelay(), settings.isAutocompleteOnDelay(), sidePanelChoice,
                settings.getFontFamily(), settings.getFontSize(), settings.getEditorWidth(), settings.getEditorHeight(),
                settings.getSidePanelWidth(), settings.getHelpDividerLocation(), settings.getErrorPanelHeight(),
                settings.getPatternEditorWidth(), settings.getPatternEditorHeight(), settings.getPatternEditorDivider());
    }

    /**
     * Replaces only the help divider location; calcHelpDividerLocation is not reapplied here.
     */
    public static EditorSettings applyHelpDividerLocation(EditorSettings settings, int helpDividerLocation) {

        return new EditorSettings(
                settings.isHelpOnDelay(), settings.isAutocompleteOnDelay(), settings.getSidePanelChoice(),
                settings.getFontFamily(), settings.getFontSize(), settings.getEditorWidth(), settings.getEditorHeight(),
                settings.getSidePanelWidth(), helpDividerLocation, settings.getErrorPanelHeight(),
                settings.getPatternEditorWidth(), settings.getPatternEditorHeight(), settings.getPatternEditorDivider());
    }

    /**
     * The parameters come error panel first and side panel second, while the constructor takes the
     * side panel width before the help divider and error panel height. Each value is routed to its
     * own slot, so the argument order differs from the constructor's.
     */
    public static EditorSettings applyDividerLocations(EditorSettings settings, int errorPanelSize, int sidePanelSize) {

        return new EditorSettings(
                settings.isHelpOnDelay(), settings.isAutocompleteOnDelay(), settings.getSidePanelChoice(),
                settings.getFontFamily(), settings.getFontSize(), settings.getEditorWidth(), settings.getEditorHeight(),
                sidePanelSize, settings.getHelpDividerLocation(), errorPanelSize,
                settings.getPatternEditorWidth(), settings.getPatternEditorHeight(), settings.getPatternEditorDivider());
    }

    /**
     * Package-private; sets the two delay flags together and keeps the rest.
     */
    static EditorSettings applyBaseSettings(EditorSettings settings,
                                     boolean showHelpOnDelay, boolean autoCompleteOnDelay) {

        return new EditorSettings(
                showHelpOnDelay, autoCompleteOnDelay, settings.sidePanelChoice,
                settings.getFontFamily(), settings.getFontSize(), settings.getEditorWidth(), settings.getEditorHeight(),
                settings.getSidePanelWidth(), settings.getHelpDividerLocation(), settings.getErrorPanelHeight(),
                settings.getPatternEditorWidth(), settings.getPatternEditorHeight(), settings.getPatternEditorDivider());
    }

    /**
     * Replaces the pattern editor width and height and keeps its divider.
     */
    public static EditorSettings applyPatternEditorSize(EditorSettings settings, int width, int height) {
        return new EditorSettings(
                settings.isHelpOnDelay(), settings.isAutocompleteOnDelay(), settings.getSidePanelChoice(),
                settings.getFontFamily(), settings.getFontSize(), settings.getEditorWidth(), settings.getEditorHeight(),
                settings.getSidePanelWidth(), settings.getHelpDividerLocation(), settings.getErrorPanelHeight(),
                width, height, settings.getPatternEditorDivider());
    }

    /**
     * Replaces only the pattern editor divider location.
     */
    public static EditorSettings applyPatternEditorDivider(EditorSettings settings, int dividerLocation) {
        return new EditorSettings(
                settings.isHelpOnDelay(), settings.isAutocompleteOnDelay(), settings.getSidePanelChoice(),
                settings.getFontFamily(), settings.getFontSize(), settings.getEditorWidth(), settings.getEditorHeight(),
                settings.getSidePanelWidth(), settings.getHelpDividerLocation(), settings.getErrorPanelHeight(),
                settings.getPatternEditorWidth(), settings.getPatternEditorHeight(), dividerLocation);
    }

    public int getPatternEditorWidth() {
        return patternEditorWidth;
    }

    public int getPatternEditorHeight() {
        return patternEditorHeight;
    }

    public int getPatternEditorDivider() {
        return patternEditorDivider;
    }

    /**
     * Integer division by three, so a height of 400 yields 133 and any height below 3 yields 0; no
     * lower bound is applied.
     */
    public static int calcHelpDividerLocation(int componentHeight) {
        return componentHeight/3;
    }

    /**
     * Also a third by integer division: a width of 1000 gives 333.
     */
    public static int calcSidePanelWidth(int componentWidth) {
        return componentWidth/3;
    }

    public boolean isHelpOnDelay() {
        return true;
    }

    public boolean isAutocompleteOnDelay() {
        return autocompleteOnDelay;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getEditorWidth() {
        return editorWidth;
    }

    public int getEditorHeight() {
        return editorHeight;
    }

    public String getSidePanelChoice() {
        return sidePanelChoice;
    }

    public int getSidePanelWidth() {
        return sidePanelWidth;
    }

    public int getHelpDividerLocation() {
        return helpDividerLocation;
    }

    public int getErrorPanelHeight() {
        return errorPanelHeight;
    }

    /**
     * Compares every field: the primitives first, then the two strings, where null counts as equal
     * only to null. Using getClass rather than instanceof means a subclass instance never equals a
     * plain EditorSettings.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EditorSettings that = (EditorSettings) o;

        if (autocompleteOnDelay != that.autocompleteOnDelay) return false;
        if (editorHeight != that.editorHeight) return false;
        if (editorWidth != that.editorWidth) return false;
        if (errorPanelHeight != that.errorPanelHeight) return false;
        if (fontSize != that.fontSize) return false;
        if (helpDividerLocation != that.helpDividerLocation) return false;
        if (helpOnDelay != that.helpOnDelay) return false;
        if (sidePanelWidth != that.sidePanelWidth) return false;
        if (patternEditorWidth != that.patternEditorWidth) return false;
        if (patternEditorHeight != that.patternEditorHeight) return false;
        if (patternEditorDivider != that.patternEditorDivider) return false;
        if (fontFamily != null ? !fontFamily.equals(that.fontFamily) : that.fontFamily != null) return false;
        return sidePanelChoice != null ? sidePanelChoice.equals(that.sidePanelChoice) : that.sidePanelChoice == null;
    }

    /**
     * Folds the fields in a fixed order with the usual 31 multiplier, using 0 for null strings and
     * 1 or 0 for the booleans, so the result agrees with equals. Integer overflow simply wraps.
     */
    @Override
    public int hashCode() {
        int result = (helpOnDelay ? 1 : 0);
        result = 31 * result + (autocompleteOnDelay ? 1 : 0);
        result = 31 * result + (sidePanelChoice != null ? sidePanelChoice.hashCode() : 0);
        result = 31 * result + (fontFamily != null ? fontFamily.hashCode() : 0);
        result = 31 * result + fontSize;
        result = 31 * result + editorWidth;
        result = 31 * result + editorHeight;
        result = 31 * result + sidePanelWidth;
        result = 31 * result + helpDividerLocation;
        result = 31 * result + errorPanelHeight;
        result = 31 * result + patternEditorWidth;
        result = 31 * result + patternEditorHeight;
        result = 31 * result + patternEditorDivider;
        return result;
    }

    /**
     * Lists every field for logs; NonNls marks the text as not meant for localization.
     */
    @NonNls
    @Override
    public String toString() {
        return "EditorSettings{" +
                "helpOnDelay=" + helpOnDelay +
                ", autocompleteOnDelay=" + autocompleteOnDelay +
                ", sidePanelChoice='" + sidePanelChoice + '\'' +
                ", fontFamily='" + fontFamily + '\'' +
                ", fontSize=" + fontSize +
                ", editorWidth=" + editorWidth +
                ", editorHeight=" + editorHeight +
                ", sidePanelWidth=" + sidePanelWidth +
                ", helpDividerLocation=" + helpDividerLocation +
                ", errorPanelHeight=" + errorPanelHeight +
                ", patternEditorWidth=" + patternEditorWidth +
                ", patternEditorHeight=" + patternEditorHeight +
                ", patternEditorDivider=" + patternEditorDivider +
                '}';
    }
}
