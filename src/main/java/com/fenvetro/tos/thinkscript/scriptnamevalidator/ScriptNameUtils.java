/*
 * Holds the script-name rules and connects them to a text field. A key listener drops typed
 * characters other than letters, digits and underscore. A document filter then runs
 * ScriptNameValueValidator on the field's text. isScriptNameOK applies the same format and length
 * rules without any user-name lookup.
 */
package com.fenvetro.tos.thinkscript.scriptnamevalidator;

import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.widgets.validation.PopupDocumentFilter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.regex.Pattern;

import javax.swing.text.JTextComponent;

public class ScriptNameUtils {
	public static final int MAX_ALLOWED_SCRIPT_NAME_LENGTH = 100;

	public static final KeyAdapter IGNORE_NON_WORD = new KeyAdapter() {
		@Override
		public void keyTyped(KeyEvent e) {
			final Character key = e.getKeyChar();
			// Any other key is consumed and never reaches the field; pasted text does not pass
			// through this listener.
			if (
				!key.equals('_') &&
					!Character.isLetter(key) &&
					!Character.isDigit(key)
				)
			{
				e.consume();
			}
		}
	};

	/**
	 * Requires a leading underscore or ASCII letter, then word characters only: "_a1" matches,
	 * "1a" does not.
	 */
	private static final Pattern SCRIPT_NAME_PATTERN = Pattern.compile("[_a-zA-Z]\\w*");

	private ScriptNameUtils() {
	}

	public static boolean isScriptNameOK(String s) {
		// Null-safe: returns false for null, empty, over-length or non-matching input instead of
		// throwing.
		return s != null && !s.isEmpty() && s.length() <= MAX_ALLOWED_SCRIPT_NAME_LENGTH && doesMatchPattern(s);
	}

	public static boolean doesMatchPattern(String s) {
		return SCRIPT_NAME_PATTERN.matcher(s).matches();
	}

	public static void setUpScriptNameValidation(JTextComponent scriptName, ComponentFactoryOwner componentFactoryOwner,
		Collection<String> userScriptNames)
	{
		scriptName.addKeyListener(IGNORE_NON_WORD);
		PopupDocumentFilter.setDocumentFilter(scriptName, new PopupDocumentFilter<>(scriptName, scriptName,
			new ScriptNameValueValidator(userScriptNames), componentFactoryOwner));
	}
}
