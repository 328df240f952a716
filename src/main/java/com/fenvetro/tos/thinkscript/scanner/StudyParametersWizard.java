/*
 * Scans a script line by line for wizard directives and appends one entry per recognised line to
 * the caller's list, in source order: a Plots marker, an input Field or a Text. Each directive
 * must start in the first column of its line. A repeated input name, compared without regard to
 * case, is still appended, and the method returns a formatted message naming it. With several
 * repeats, only the message for the last one is returned.
 */
package com.fenvetro.tos.thinkscript.scanner;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parse parameters, in input string like:
 * #wizard input: SomeName
 * #wizard text: SomeDescription
 */
public class StudyParametersWizard {

	/**
	 * Because matches() requires the whole line to fit, "#wizard input:  Length " yields the name
	 * "Length" after trim, and the prefix matches in any case.
	 */
	private static final Pattern WIZARD_INPUT_TOKEN = Pattern.compile("#wizard input:(.*)", Pattern.CASE_INSENSITIVE);

	private static final Pattern WIZARD_TEXT_TOKEN = Pattern.compile("#wizard text:(.*)", Pattern.CASE_INSENSITIVE);
	@NonNls
	private static final String WIZARD_PLOTS = "#wizard plots";

	private static final String DUPLICATE_HINT_FOR_INPUT_PARAMETER = LocalizerHook.getString_u("toschart.thinkscript.scanner.StudyParametersWizard.DuplicateHintForInputParameter", "Duplicate hint for input parameter %s");

	private StudyParametersWizard() {}

	/**
	 * Parse the source code with to find
	 * special token for set up study parameters dialog.
	 * @param sourceCodeBody script source text.
	 * @param result list receiving the found fields.
	 * @return error message for a duplicate input hint, or null.
	 */
	@Nullable
	public static String parseScript(@NotNull String sourceCodeBody, @NotNull List<IField> result) {
		Scanner sc = new Scanner(sourceCodeBody);
		String errorMessage = null;
		while (sc.hasNextLine()) {
			String line = sc.nextLine();
			// Unlike the two patterns, this prefix check is case-sensitive, and it is tried first.
			if (line.startsWith(WIZARD_PLOTS)) {
				result.add(new Plots());
				continue;
			}
			Matcher m = WIZARD_INPUT_TOKEN.matcher(line);
			if (m.matches()) {
				final String input = m.group(1).trim();
				final Field inputField = new Field(input);
				// Also catches names the caller put in the list before this call, since contains
				// relies on Field.equals.
				if (result.contains(inputField)) {
					errorMessage = String.format(DUPLICATE_HINT_FOR_INPUT_PARAMETER, input);
				}
				result.add(inputField);
				continue;
			}

			m = WIZARD_TEXT_TOKEN.matcher(line);
			if (m.matches()) {
				final String text = m.group(1).trim();
				result.add(new Text(text));
			}
		}
		return errorMessage;
	}

	public interface IField {

	}

	public static class Text implements IField {
		private final String text;

		public Text(final String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		@NonNls
		@Override
		public String toString() {
			return "Text{" +
				"text='" + text + '\'' +
				'}';
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final Text text1 = (Text)o;

			// Text values compare case-sensitively, unlike Field names.
			return text.equals(text1.text);

		}

		@Override
		public int hashCode() {
			return text.hashCode();
		}
	}

	/**
	 * Has no equals of its own, so each Plots instance equals only itself.
	 */
	public static class Plots implements IField {
	}

	public static class Field implements IField {
		private final String propertyName;

		public Field(final String propertyName) {
			this.propertyName = propertyName;
		}

		public String getPropertyName() {
			return propertyName;
		}

		@NonNls
		@Override
		public String toString() {
			return "Field{" +
				"propertyName='" + propertyName + '\'' +
				'}';
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final Field field = (Field)o;

			// Input names compare case-insensitively, so "length" and "LENGTH" are duplicates;
			// hashCode lowercases the name to stay consistent with this.
			return propertyName.equalsIgnoreCase(field.propertyName);

		}

		@Override
		public int hashCode() {
			return propertyName.toLowerCase().hashCode();
		}
	}
}
