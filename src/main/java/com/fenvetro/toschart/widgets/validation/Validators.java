package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.tos.localizer.LocalizerHook;

public class Validators {
    private static final String ENTER_TEXT_PLEASE = LocalizerHook.getString_u("toschart.widgets.validation.Validator.EnterTextPlease", "Enter text, please");
    private static final String TEXT_IS_TOO_LONG = LocalizerHook.getString_u("toschart.widgets.validation.Validator.TextIsTooLong", "Text is too long");

    /**
     * Set names shouldn't start with DEF_X_ because it is a reserved prefix.
     *
     * @param maxLengthForSetNames the maximum length of the names OK.
     * @return the validator to apply.
     */
    public static Validator getSetNameValidator(int maxLengthForSetNames) {
        // Order matters. The blank check runs first, so empty names get its message rather than
        // another one.
        return new Validator(
            new ValidateNull(),                         // cannot be null
            new ValidatePrefix("DEF_X_"),               // cannot start with DEF_X_
            new ValidateLength(maxLengthForSetNames));  //cannot be too long
    }

    /**
     * Text notes allow up to 1000 characters.
     */
    public static Validator getTextNoteValidator() {
        return new Validator(
            new ValidateNull(ENTER_TEXT_PLEASE),        // Text notes cannot be null
            new ValidateLength(1000, TEXT_IS_TOO_LONG));   // cannot be too long
    }

    /**
     * Drawing names allow up to 30 characters.
     */
    public static Validator getDrawingNameValidator() {
        return new Validator(
            new ValidateNull(),                 // cannot be null
            new ValidateLength(30));            //cannot be too long
    }

    /**
     * Blank text is caught before the symbol parser sees it.
     */
    public static Validator getSymbolNameValidator() {
        return new Validator(
            new ValidateNull(),             // cannot be null
            new ValidateSymbol());          // must be a valid symbol
    }
}
