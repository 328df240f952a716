/*
 * Collects static Swing and script-text helpers for the thinkScript editor. It buckets named items
 * into letter-range groups, builds titled header panels and right-aligned number spinners, and
 * classifies mouse buttons. It also edits script bodies by regex to drop declare and input
 * statements. Predefined-script lookups check studies first and strategies second, and
 * isUserDefined and hasPreDefinedScript both rest on that order. The class holds only constants,
 * built once when it loads.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.functions.Declare;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.strategies.BaseStrategy;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.util.CommonWebReferenceUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Provide utility methods in different areas.
 */
public class GuiUtils {
	/**
	 * Inclusive lower and upper bounds of the group size that splitList searches.
	 */
	public static final int MIN_GROUP_SIZE = 15;
	public static final int MAX_GROUP_SIZE = 20;
	/**
	 * Filled in the static block below with the font family names that the local graphics
	 * environment reports.
	 */
	public static final String[] FONT_NAME_LIST;
	public static final String[] FONT_SIZE_LIST = {
		"8", "10", "11", "12", "14", "16", "18", "20", "24", "30", "36", "40", "48", "60", "72"
    };
	public static final int MAX_FONT_SIZE = 300;
	public static final int MIN_FONT_SIZE = 8;
	
	public static final Border LIST_BORDER = UIManager.getBorder("List.border");
	public static final String USER_VERSION_SUFFIX = "UserVersion";

	/**
	 * Used only as a source of FontMetrics in calculateStringHeight.
	 */
	private static final JLabel STATIC_LABEL = new JLabel();

	static {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		FONT_NAME_LIST = ge.getAvailableFontFamilyNames();
	}

	public static final String RESET_TO_DEFAULT =
			LocalizerHook.getString_u("toschart.thinkscript.gui.GuiUtils.ResetToDefault", "Reset to Default");

	public static final int MAX_TITLE_LENGTH = 40;

	/**
	 * Connector words that makeTitleCapitalization leaves exactly as written unless they begin the
	 * string.
	 */
	@NonNls
	private static final String[] SPEC_WORDS = {"a", "an", "the", "and", "but", "for", "not", "or",
	                                            "so",  "yet", "at",  "with", "into", "to", "by", "till",
	                                            "up", "down", "from", "off", "over", "on", "upon", "out",
	                                            "over", "near"};

	public static final Insets CANCEL_INSETS = new Insets(0, 25, 0, 25);

	public static final int BUTTONS_HGAP = 10;

	/**
	 * Group 1 captures what precedes a statement: a run of line breaks, preceding text without '#'
	 * up to a semicolon, or the string start. Replacing a match with $1 keeps that text and drops
	 * only the statement.
	 */
	@NonNls private static final String DECLARE_PATTERN_PREFIX = "(?i)(([\\n\\r]+)|((([\\n\\r]+)|(^))[^#^\\n]+?;)|(^))\\s*";
	/**
	 * Takes the statement's semicolon plus trailing blanks through the next line break, so
	 * removing the statement leaves no empty line behind.
	 */
	@NonNls private static final String DECLARE_PATTERN_POSTFIX = ";([\\s]*[\\n\\r])?";
	/**
	 * Matches, in any case, an input statement from the word input up to its first semicolon.
	 */
	@NonNls private static final Pattern REPLACE_INPUTS_PATTERN = Pattern.compile(DECLARE_PATTERN_PREFIX + "input[\\w\\W]*?" + DECLARE_PATTERN_POSTFIX);

	@NonNls public static final String FIXED_COMPARISON_NAME = "Comparison";
	@NonNls public static final String COMPARISON_NAME_PREFIX = FIXED_COMPARISON_NAME + " (";
	@NonNls public static final String COMPARISON_NAME_SUFFIX = ")";

	/**
	 * The pattern #0 prints whole numbers without grouping and with at least one digit.
	 * createIntegerSpinner uses it.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private static final DecimalFormat INTEGER_DECIMAL_FORMAT = new DecimalFormat("#0");

	private GuiUtils() {}


	public static Map<String, List<String>> splitList(Collection<String> source) {
		return splitList(source, s -> s);
	}

	/**
	 * Splits source, in iteration order, into consecutive chunks keyed by the first characters of
	 * the first and last item names, such as A-F. The TreeMap returns the keys sorted. Every name
	 * must be non-empty because charAt(0) is read, and an empty source yields an empty map.
	 */
	public static <T> Map<String, List<T>> splitList(Collection<T> source, Function<T, String> nameExtractor) {
		// select best group_size in [min_size..max_size] that makes
		// best use of available source size
		int groupSize = MIN_GROUP_SIZE;
		// The kept size is the one leaving the largest remainder, with ties going to the smaller
		// size. For 47 items, 15 leaves 2, 16 leaves 15, and 17 to 20 leave 13 down to 7, giving
		// groups of 16, 16 and 15. A remainder of zero counts as worst, so 45 items give 16, 16
		// and 13.
		int rest = source.size() % groupSize;
		for (int size = MIN_GROUP_SIZE + 1; size <= MAX_GROUP_SIZE; size++)
			if (rest < source.size() % size) {
				groupSize = size;
				rest = source.size() % size;
			}
		// One counter serves all duplicate names, so suffixes keep rising across different names:
		// after A-Z(2), a repeated B-C gets (3).
		int dubbedGroupNum = 2; // for enumerating of dubbed groups
		Map<String, List<T>> res = new TreeMap<>();
		Set<String> dubbedGroupNames = new HashSet<>();
		// split source by groups of the defined groupSize
		for (Iterator<T> it = source.iterator(); it.hasNext();) {
			StringBuilder groupName = new StringBuilder();
			List<T> group = new ArrayList<>();
			T item = it.next();
			group.add(item);
			String name = nameExtractor.apply(item);
			char firstLetter = name.charAt(0);
			// Starts at 1 because the first item is already in the group. The last group stops
			// early when the iterator runs out.
			for (int i = 1; i < groupSize && it.hasNext(); i++) {
				group.add(it.next());
			}
			T lastItem = group.get(group.size() - 1);
			char lastLetter = nameExtractor.apply(lastItem).charAt(0);
			// create group name
			groupName.append(firstLetter).append("-").append(lastLetter);
			// if result already has the same group name, it is remembered
			// as a dubbed group to correct its name later
			if (res.containsKey(groupName.toString())) {
				dubbedGroupNames.add(groupName.toString());
				groupName.append("(").append(dubbedGroupNum++).append(")");
			}
			res.put(groupName.toString(), group);
			groupName.setLength(0);
		}

		// correct dubbed groups. Example of dubbing name in result map:
		// A-S, A-Z, A-Z(2)
		//  ===>
		// A-S, A-Z(1), A-Z(2)
		for (String groupName : dubbedGroupNames) {
			List<T> value = res.get(groupName);
			res.remove(groupName);
			res.put(groupName + "(1)", value);
		}
		return res;
	}
	
	/**
	 * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2. The long result is then
	 * narrowed to int.
	 */
	public static int round(double number) {
		return (int) Math.round(number);
	}

	/**
	 * False when the right button is also down, so a two-button press does not count as a left
	 * click.
	 */
	public static boolean isLeftButtonEvent(MouseEvent event) {
		return SwingUtilities.isLeftMouseButton(event) && !SwingUtilities.isRightMouseButton(event);
	}

	/**
	 * Also true for events whose legacy modifiers carry META_MASK.
	 */
	public static boolean isRightButtonEvent(MouseEvent event) {
		return SwingUtilities.isRightMouseButton(event) || (event.getModifiers() & MouseEvent.META_MASK) == MouseEvent.META_MASK;
	}

	public static boolean isMiddleButtonEvent(MouseEvent event) {
		return SwingUtilities.isMiddleMouseButton(event);
	}

	/**
	 * @return the height of any string of any font
	 */
	public static int calculateStringHeight(ThinkScriptLaf lookAndFeel) {
		// Line height depends only on the font, not on any text, so the chart writing font of the
		// look-and-feel alone fixes the result.
		Font font = lookAndFeel.getWritingsOnChartFont();
		return STATIC_LABEL.getFontMetrics(font).getHeight();
	}

	/**
	 * Returns null for a null root. Otherwise it appends the preview path containing the current
	 * look-and-feel code, ending in a slash.
	 */
	public static String getLAFPreview(String root) {
		if (root == null) {
			return null;
		}
		return root + "/preview/" + CommonWebReferenceUtils.getLAFCode() + "/thinkscript/reference/";
	}

	/**
	 * Returns JPanel with header and inserted components
	 *
	 * @param title Title
	 * @param components Components
	 * @return JPanel
	 */
	public static JPanel createTitledPanel(String title, JComponent... components) {
		// Lays out one GridBag row: the header label, then a glue cell with weightx 1 that takes
		// all spare width, then each component at weightx 0. The components therefore sit at the
		// right edge.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBackground(UIManager.getColor("SectionHeader.Background"));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

		// Titles longer than 40 characters are cut to 40 and given three dots.
		title = limitLine(title, MAX_TITLE_LENGTH);

		JLabel header = new JLabel(title);
		header.setForeground(UIManager.getColor("SectionHeader.Foreground"));
		gbc.insets = new Insets(4, 10, 4, 1);
		panel.add(header, gbc);

		gbc.weightx = 1;
		panel.add(Box.createHorizontalGlue(), gbc);
		// Reset so the components after the glue get no extra width.
		gbc.weightx = 0;

		gbc.insets = new Insets(1, 0, 1, 10);
		
		for (JComponent component : components) {
			panel.add(component, gbc);
		}
		return panel;
	}

	/**
	 * A 50-character string with limit 40 comes back as its first 40 characters plus three dots,
	 * 43 in all. The string must be non-null.
	 */
	public static String limitLine(String string, int limit) {
		if (string.length() > limit) {
			return string.substring(0, limit) + "...";
		}
		return string;
	}

	/**
	 * Wraps a predefined study's name and body, or returns null when ThinkScriptUtils knows no
	 * study by that name.
	 */
	@Deprecated
	@Nullable
	public static ScriptEssence getPreDefinedStudyByName(String studyName) {
		ScriptDefinition definition = ThinkScriptUtils.getPreDefinedStudyByName(studyName);
		if (definition == null) {
			return null;
		}
		return new ScriptEssence(definition.getName(), definition.getBody());
	}
	/**
	 * Looks the body up among the scripts in BaseStrategy.STRATEGIES_PACKAGE and tags the result
	 * as a strategy. Returns null when none is found.
	 */
	@Nullable
	public static ScriptEssence getPreDefinedStrategyByName(String strategyName) {
		String body = ScriptUtils.findBodyByName(strategyName, BaseStrategy.STRATEGIES_PACKAGE);

		if (body == null) {
			return null;
		}
		return new ScriptEssence(strategyName, body, ScriptType.STRATEGY);
	}

	@Nullable
	public static ScriptEssence getPreDefinedScript(String scriptName) {
		// Studies are tried first, so a name shared by a study and a strategy resolves to the
		// study.
		ScriptEssence study = getPreDefinedStudyByName(scriptName);
		if (study != null) {
			return study;
		}

		return getPreDefinedStrategyByName(scriptName);

	}

	/**
	 * True when the name matches neither a predefined study nor a predefined strategy.
	 */
	public static boolean isUserDefined(ScriptDefinition scriptEssence) {
		return !hasPreDefinedScript(scriptEssence.getName());
	}

	public static boolean hasPreDefinedScript(String scriptName) {
		return getPreDefinedScript(scriptName) != null;
	}


	/**
	 * This method returns a String with the first letter in each word uppercase
	 * @param str - String for processing
	 * @return String with the first letter in each word uppercase
	 */
	public static String makeTitleCapitalization(String str) {
		StringBuilder result = new StringBuilder(str);
		int index = 0;
		boolean is_spec_word = false;
		StringBuilder word = new StringBuilder();
		// A string that upper-casing leaves unchanged, including one with no letters, is returned
		// as it is.
		if (str.toUpperCase().equals(str))
			return str;
		for (int i = 0; i <= result.length(); i++) { //<=length for closing word (in bottom)
			if (i != result.length() && Character.isLetterOrDigit(result.charAt(i))) {
				if (word.length() == 0)
					index = i; 
				word.append(result.charAt(i));
			} else if (word.length() > 0) {
				// The word starting at index 0 is always capitalized, even a connector word. A
				// string that begins with a space has no such word.
				if (index != 0) {
					for (String spec_word : SPEC_WORDS) {
						if (word.toString().equalsIgnoreCase(spec_word)) {
							is_spec_word = true;
							break;
						}
					}
				}
				// Each other word gets its first character upper-cased and the rest lower-cased,
				// in place. For example, moving AVERAGE of the day becomes Moving Average Of the
				// Day, since of is not in SPEC_WORDS.
				if (!is_spec_word || index == 0) {
					result.replace(index, index + word.length(), 
							(String.valueOf(result.charAt(index)).toUpperCase()
							+ word.substring(1).toLowerCase()));
				}
				// Cleared here because the search above only ever sets the flag.
				is_spec_word = false;
				word.delete(0, word.length());
			} 
		}
		return result.toString();
	}

	/**
	 * The method deletes the declaration from the body
	 * @param body script body
	 * @param declareName declare name
	 * @return	String with removed declare
	 */

	public static String replaceDeclareFromBody(String body, String declareName) {
		// declareName goes into the regex unquoted, so any regex characters in it act as syntax.
		// The prefix's (?i) makes keyword and name match in any case, and $1 restores the text
		// before the statement.
		return body.replaceAll(DECLARE_PATTERN_PREFIX + "declare[\\s\\n\\r]+" + declareName +
			"[\\s\\n\\r]*" + DECLARE_PATTERN_POSTFIX, "$1");
	}

	
	/**
	 * The method removes inputs definition from the script body
	 * @param body full script body
	 */
	public static String removeInputsFromBody(String body) {
		Matcher matcher = REPLACE_INPUTS_PATTERN.matcher(body);
		String afterMatch;
		// One pass replaces only non-overlapping matches, and each match consumes the text before
		// its statement, so an input statement right after another can survive a pass. The loop
		// repeats until a pass changes nothing and returns that result.
		while (!(afterMatch = matcher.replaceAll("$1")).equals(body)) {
			body = afterMatch;
			matcher = REPLACE_INPUTS_PATTERN.matcher(body);
		}
		return afterMatch;
	}
	
	/**
	 * Writes the cleaned body back into the given definition.
	 */
	public static void fixDeclarations(ScriptDefinition essence) {
		String body = essence.getBody();
		essence.setBody(fixDeclarations(body));
	}

	public static String fixDeclarations(String body) {
		// Every Declare marked hidden has its declaration removed; all others stay in the body.
		for (Declare declare : Declare.values()) {
			if (declare.isHidden()) {
				body = replaceDeclareFromBody(body, declare.name());
			}
		}
		return body;
	}

	public static boolean isComparison(String studyName) {
		// Matches Comparison in any case, or a name that starts exactly with Comparison ( and ends
		// with ), such as Comparison (ABC). A null name throws at indexOf.
		return FIXED_COMPARISON_NAME.equalsIgnoreCase(studyName) ||
		       (studyName.indexOf(COMPARISON_NAME_PREFIX) == 0
				       && studyName.endsWith(COMPARISON_NAME_SUFFIX));
	}

	public static JSpinner createSpinner(SpinnerModel model, boolean setPrefSize) {
		if (model == null) {
			throw new NullPointerException("Model can't be null");
		}
		JSpinner result = new JSpinner(model);
		initJSpinner(result, setPrefSize);
		return result;
	}

	public static JSpinner createDecimalSpinner(SpinnerNumberModel model, DecimalFormat decimalFormat, boolean setPrefSize) {
		if (decimalFormat == null) {
			throw new NullPointerException("DecimalFormat can't be null");
		}
		NumberFormatter numberFormatter = new NumberFormatter(decimalFormat);
		// The formatter parses to Double, so edits in the spinner text produce Double values.
		numberFormatter.setValueClass(Double.class);
		return createDecimalSpinner(model, numberFormatter, setPrefSize);
	}

	public static JSpinner createIntegerSpinner(SpinnerNumberModel model, boolean setPrefSize) {
		NumberFormatter numberFormatter = new NumberFormatter(INTEGER_DECIMAL_FORMAT);
		// The #0 format together with the Integer value class makes typed text parse to Integer.
		numberFormatter.setValueClass(Integer.class);
		return createDecimalSpinner(model, numberFormatter, setPrefSize);
	}

	private static JSpinner createDecimalSpinner(SpinnerNumberModel model, NumberFormatter formatter, boolean setPrefSize) {

		if (model == null) {
			throw new NullPointerException("Model can't be null");
		}
		
		if (formatter == null) {
			throw new NullPointerException("Formatter can't be null");
		}
		
		JSpinner result = new JSpinner(model);
		initJSpinner(result, setPrefSize);

		((JSpinner.DefaultEditor)result.getEditor()).getTextField().
			setFormatterFactory(new DefaultFormatterFactory(formatter));
		return result;
	}

	private static void initJSpinner(JSpinner spinner, boolean setPrefSize) {
		if (setPrefSize) {
			// Width becomes five times the natural height: a spinner 20 pixels high is sized 100
			// by 20.
			int prefHeight = spinner.getPreferredSize().height;
			spinner.setPreferredSize(new Dimension(prefHeight * 5, prefHeight));
		}
		// The cast requires a JSpinner.DefaultEditor, which the standard editors of JSpinner
		// extend. A custom editor of another type fails here.
		JFormattedTextField textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		textField.setEditable(true);
		((DefaultFormatter) textField.getFormatter()).setOverwriteMode(false);
		textField.setHorizontalAlignment(SwingConstants.RIGHT);

	}
}
