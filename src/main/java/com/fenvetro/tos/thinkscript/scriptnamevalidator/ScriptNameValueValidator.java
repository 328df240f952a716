/*
 * Adapts DefaultScriptNameValidator to the ValueValidator contract. isValid runs every name check
 * against the standard length limit. When there are errors, it turns them into one HTML message in
 * currentErrorMessage; when the name passes, it clears that message. parse returns the text
 * unchanged, so the validated value is the string itself.
 */
package com.fenvetro.tos.thinkscript.scriptnamevalidator;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.widgets.validation.ValueValidator;

import java.util.Collection;
import java.util.Set;

public class ScriptNameValueValidator extends ValueValidator<String> {

	private static final String NAME_IS_TOO_LONG = LocalizerHook.getString_u(
		"toschart.script.gui.ScriptNameValueValidator.NameIsTooLong", "Name is too long (%1$d/%2$d)");
	private static final String NAME_ENDS_WITH_RESERVED_SUFFIX = LocalizerHook.getString_u(
		"toschart.script.gui.ScriptNameValueValidator.NameEndsWithReservedSuffix", "The name must not end up with 'UserVersion'. The suffix is reserved.");
	private static final String NAME_CAN_NOT_BE_EMPTY = LocalizerHook.getString_u(
		"toschart.script.gui.ScriptNameValueValidator.NameCanNotBeEmpty", "The name can not be empty.");
	private static final String NAME_MUST_NOT_START_WITH_DIGIT = LocalizerHook.getString_u(
		"toschart.script.gui.ScriptNameValueValidator.NameMustNotStartWithDigit", "The name must not start with a digit.");
	private static final String NAME_IS_ALREADY_USED = LocalizerHook.getString_u(
		"toschart.script.gui.ScriptNameValueValidator.NameIsAlreadyUsed", "The name is already used.");

	private final ScriptNameValidator validator;

	public ScriptNameValueValidator(Collection<String> userNames) {
		this.validator = new DefaultScriptNameValidator(userNames);
	}

	@Override
	public boolean isValid(String text) {
		final int maxAllowedLength = ScriptNameUtils.MAX_ALLOWED_SCRIPT_NAME_LENGTH;
		// The errors come back in enum declaration order, and that order fixes the order of the
		// message lines.
		Set<ScriptNameError> errors = validator.validate(text, maxAllowedLength);
		if (errors.isEmpty()) {
			currentErrorMessage = "";
			return true;
		} else {
			StringBuilder sb = new StringBuilder();
			for (ScriptNameError error : errors) {
				switch (error) {
				case TOO_LONG:
					// For a 105-character name, this gives "Name is too long (105/100)".
					sb.append(String.format(NAME_IS_TOO_LONG, text.length(), maxAllowedLength));
					break;
				case ENDS_WITH_SUFFIX:
					sb.append(NAME_ENDS_WITH_RESERVED_SUFFIX);
					break;
				case DOESNT_MATCH_PATTERN:
					sb.append(NAME_MUST_NOT_START_WITH_DIGIT);
					break;
				case ALREADY_USED_BY_DEFAULT_SETS:
				// Reserved, user-taken and permission-restricted names all append the same text,
				// so that text repeats when more than one of these applies.
				case ALREADY_USED_BY_USER:
				case NOT_ALLOWED_BY_PERMISSION:
					sb.append(NAME_IS_ALREADY_USED);
					break;
				case EMPTY:
					sb.append(NAME_CAN_NOT_BE_EMPTY);
					break;
				default:
					break;
				}
				// Every message, the last included, ends with a break. For "1aUserVersion", the
				// digit message comes first, then the suffix message.
				sb.append("<br/>");
			}

			// The text is wrapped as HTML so that the <br/> separators take effect.
			currentErrorMessage = HtmlUtils.wrapHtml(sb.toString());
			return false;
		}
	}

	@Override
	protected String parse(String text) {
		// No conversion is done: the parsed value is the text itself.
		return text;
	}
}
