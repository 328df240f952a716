/*
 * Static helpers for the chart: they turn prices, indicator values, coefficients and timestamps
 * into label text, measure that text with the chart font, convert points between the chart panel
 * and its children, and resolve tick sizes and subscription labels for symbols. Number and date
 * labels go through shared static formatters that each call reconfigures before formatting, and
 * prepareDateLabel checks that it runs on the Swing event dispatch thread before touching its
 * formatter. Value labels for y-axis bubbles pick a plot key per indicator, find a base value in
 * chart data and scale the value through the y-axis model before formatting. The nested Files
 * class builds paths under one working folder and can create it or empty it.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.gui.util.EventDispatchThreadUtil;
import com.fenvetro.tos.gui.widgets.DecimalSpinnerEditor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionHolder;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.SeasonalitySubgraphController;
import com.fenvetro.toschart.core.SymbolIndicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.elstudies.ComparisonStudyHelper;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.xaxis.api.XAxisPainter;
import com.fenvetro.util.Histogram;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbol;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Holder of static chart helpers; the private constructor prevents instances.
 */
@SuppressWarnings({"UtilityClass", "BooleanVariableAlwaysNegated"})
public class Utils extends BaseUtils {

	private static final Logging log = Logging.getLogging(Utils.class);

	@NonNls public static final String FILE_EXTENSION = ".xml";
	@NonNls public static final String FILE_NAME = "Configuration";

	// Date label patterns come from the localizer, falling back to the given defaults;
	// prepareDateLabel applies them to the shared date formatter according to the scale.
	private static final String YEAR_PATTERN = LocalizerHook.getString_u("toschart.model.Utils.YearPattern", "yy");
	private static final String MONTH_PATTERN = LocalizerHook.getString_u("toschart.model.Utils.MonthPattern", "MMM");
	private static final String DAY_OF_WEEK_PATTERN = LocalizerHook.getString_u("toschart.model.Utils.DayOfWeekPattern", "EE");
	private static final String ERROR_LABEL = LocalizerHook.getString_u("toschart.model.Utils.ErrorLabel", "Error");

	@SuppressWarnings("WeakerAccess")
	public static boolean CORRECTOR_MODE;

	public static final Set<String> SYMBOLS_SET_FOR_TESTING = new HashSet<String>();

	public static final int SIGNIFICANT_DIGITS = 6;

	// Default style set names share this prefix, so the drawing set is named "DEF_X_DRAWING".
	@NonNls public static final String DEFAULT_SET_PREFIX = "DEF_X_";
	@NonNls public static final String DEFAULT_DRAWING_STYLE = DEFAULT_SET_PREFIX + "DRAWING";
	@NonNls public static final String DEFAULT_SUDIES_STYLE = DEFAULT_SET_PREFIX + "STUDY";
	@NonNls public static final String DEFAULT_CHART_STYLE = DEFAULT_SET_PREFIX + "STYLE";

	/**
	 * Format for small numbers.
	 */
	private static final NumberFormat NF_SMALL_NUMBERS = NumberFormat.getNumberInstance();

	// Format templates are localized strings with fallbacks; the drawing fallback allows at most
	// two fraction digits and the coefficient fallback at most four.
	private static final String INT_FORMAT_TEMPLATE = LocalizerHook.getString_u("toschart.model.Utils.IntFormatTemplate", "#0");
	private static final String DRAWING_FORMAT_TEMPLATE = LocalizerHook.getString_u("toschart.model.Utils.DrawingFormatTemplate", "#0.##");
	private static final String COEFF_FORMAT_TEMPLATE = LocalizerHook.getString_u("toschart.model.Utils.CoeffFormatTemplate", "#0.####");

	private static final DecimalFormat COEFF_FORMATTER = UiUtils.createFormatter(COEFF_FORMAT_TEMPLATE);
	private static final DecimalFormat DRAWING_FORMATTER = UiUtils.createFormatter(DRAWING_FORMAT_TEMPLATE);
	private static final DecimalFormat INTEGER_DECIMAL_FORMAT = new DecimalFormat(INT_FORMAT_TEMPLATE);

	// Package of CompiledStudy, used as the prefix of the class names built by
	// createStudyClassName.
	public static final String EL_PACKAGE_NAME = CompiledStudy.class.getPackage().getName();

	public static final double EPSILON = 4;

	public static final int QUARTER = 91;
	public static final int FIVE_YEAR = 1825;

	// One shared formatter whose time zone and pattern are reset on every prepareDateLabel call,
	// so its state reflects the latest call; the day-of-year pattern is derived once from its
	// default pattern when the class loads.
	private static final SimpleDateFormat DATE_LABEL_FORMATTER = new SimpleDateFormat();
	// Workaround for data like "Day 90 of the year" -> "90 of the year"
	private static final String DAY_OF_YEAR_PATTERN = removePatternLetters(DATE_LABEL_FORMATTER.toPattern(),
		"GywWFEaHkKhmsSzZ");

	// Week labels reuse the month-and-day pattern; prepareDateLabel first moves the date to the
	// Monday of its week.
	private static final String WEEK_OF_YEAR_PATTERN = DAY_OF_YEAR_PATTERN;

	public static final int LABELS_BORDER = 4;

	// Matches one word character followed by a run of lowercase letters, i.e. one word of a
	// camel-case name, for capitalize.
	private static final Pattern CAMEL_WORD = Pattern.compile("(\\w)([a-z]+)");

	// Y-axis bubble text is cut to this many characters, not counting the '.' and ',' that
	// SEPARATORS matches.
	private static final int MAX_BUBBLE_TEXT_LENGTH = 6;
	private static final Pattern SEPARATORS = Pattern.compile("[\\.,]");

	// Used only as a source of FontMetrics for the width and height helpers.
	private static final JLabel labelForMetrics = new JLabel();

	private Utils() {}

	public static int getTextHeight(ChartContext context) {
		// Height of the tallest glyph bounds of the on-chart writing font, rounded up, plus 2
		// pixels of padding.
		return (int) Math.ceil(
			context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont().getMaxCharBounds(
				context.getFontRenderContext()).getHeight()) + 2;
	}

	/**
	 * Determines max date string to display.
	 */
	public static String calculateMaxDateString(Calendar[] calendars, boolean daily, ChartContext context) {
		// Formats each calendar with dateToString and keeps the string with the greatest pixel
		// width in the writing font; ties keep the earlier one, and an empty array yields "".
		int res = 0;
		String str = "";
		for (Calendar cal : calendars) {
			String s = dateToString(cal.getTimeInMillis(), daily, context);
			int s_width = calculateStringWidth(context, s);
			if (res < s_width) {
				res = s_width;
				str = s;
			}
		}
		return str;
	}

	private static String dateToString(long time, boolean daily, ChartContext context) {
		// Daily charts show only the date, in the server time zone; intraday charts show "time
		// date" in the chart's own time zone.
		if (daily)
			return DateTimeHelper.formatDateString(time, ChartDataUtils.SERVER_TIMEZONE);
		TimeZone time_zone = context.getTimeZone();

		StringBuilder sb = new StringBuilder(DateTimeHelper.formatTimeString(time, time_zone));
		sb.append(" ");
		sb.append(DateTimeHelper.formatDateString(time, time_zone));

		return sb.toString();
	}

	public static String yAxisFormat(double number) {
		return yAxisFormat(number, SIGNIFICANT_DIGITS);
	}

	public static String yAxisFormat(double number, int significantDigits) {
		// NaN gets the shared NaN text before any rounding.
		if (Double.isNaN(number)) {
			return StringConstants.NAN_STRING;
		}

		// display only "0" instead of "-0"
		if (-0.000000005 <= number && number < 0) {
			// Values in [-0.000000005, 0) would round to zero but keep a minus sign in the
			// formatter, so they are returned as plain "0".
			return "0";
		}
		return format(number, significantDigits, 0);
	}

	private static String format(double number, int significant_digits, int minimal_fractional_digits) {
		if (Double.isNaN(number)) {
			return StringConstants.NAN_STRING;
		}

		// power is the number of fraction digits that keeps significant_digits digits: for a value
		// whose degree is 2, six significant digits give 6 - 1 - 2 = 3 fraction digits. A very
		// small value whose power exceeds 7 is capped at 7, and a negative power leaves no
		// fraction digits, since NumberFormat treats negative limits as zero.
		int degree = UiUtils.getDegree(number);
		int power = significant_digits - 1 - degree;

		// limit the fraction to at most seven digits
		if (power > 7)
			power = 7;

		number = UiUtils.round(number, power);
		// NF_SMALL_NUMBERS is shared, so both digit limits are set on every call before
		// formatting.
		NF_SMALL_NUMBERS.setMaximumFractionDigits(power);
		NF_SMALL_NUMBERS.setMinimumFractionDigits(minimal_fractional_digits);

		return NF_SMALL_NUMBERS.format(number);
	}

	public static String activeDrawingFormat(double number) {
		if (Double.isNaN(number)) {
			return StringConstants.NAN_STRING;
		}
		return DRAWING_FORMATTER.format(number);
	}

	public static String coefFormat(double number) {
		if (Double.isNaN(number)) {
			return StringConstants.NAN_STRING;
		}
		return COEFF_FORMATTER.format(number);
	}

	public static double coefParse(String string) {
		try {
			// Parses with the coefficient formatter; text that does not start with a number yields
			// NaN instead of an exception, and DecimalFormat.parse ignores any text after a
			// leading number.
			return COEFF_FORMATTER.parse(string).doubleValue();
		} catch (ParseException ignored) {
		}
		return Double.NaN;
	}

	public static long mean(long x, long y) {
		// Averages without overflow: the common bits plus half the differing bits give the floor
		// of (x + y) / 2, and when that floor is negative and the sum is odd, 1 is added, so the
		// result rounds toward zero. For x = -3, y = 0: xor = -3, roundedDown = 0 + (-2) = -2, the
		// correction adds 1, giving -1.
		long xor = x ^ y;
		long roundedDown = (x & y) + (xor >> 1);
		return roundedDown + ((xor & 1) & (roundedDown >>> 63));
	}

	/**
	 * Round the value before cast (int)
	 */
	public static int round(double number) {
		return GuiUtils.round(number);
	}

	@NonNls
	public static String createStudyClassName(String studyName) {
		// For studyName "Foo" this yields EL_PACKAGE_NAME + ".FooStudy", a class in the same
		// package as CompiledStudy.
		return EL_PACKAGE_NAME + "." + studyName + "Study";
	}

	/**
	 * Fixes script body modification.
	 * Predefined script body has no prefix "@new" now.
	 * An user body may have "@new" prefix.
	 * If script is predefined we
	 * 1. restore script body as it was before modification (predefined body has no "@new" suffix)
	 * 2. if body with prefix "@new" is found set new name for a new script (not saved)
	 */
	public static void fixScriptBodyModification(ScriptEssence essence) {
		// Looks up a predefined script with the same name; if there is none, or if its body is
		// identical, nothing changes.
		String id = essence.getName();
		ScriptEssence predefinedEssence = GuiUtils.getPreDefinedScript(id);
		if (predefinedEssence == null)
			// script is not predefined
			return;
		if (essence.getBody().equals(predefinedEssence.getBody()))
			// bodies are the same
			return;
		// now body of predefined typeName was modified
		String body = predefinedEssence.getBody();
		// The body is treated as predefined when the predefined body lacks the "# @new" marker,
		// when the current body carries it, when the predefined body is the current body wrapped
		// as "# @new\n" + body + "\n", or when the script is closed source. In that case the
		// predefined body is restored; otherwise the user script is renamed to id + "UserVersion0"
		// so it no longer collides with the predefined name.
		boolean isPredefined = !body.contains("# @new") || essence.getBody().contains("# @new") // predefined typeName is not modified
			|| body.equals("# @new\n" + essence.getBody() + "\n") // predefined typeName was modified by old version
			|| PermissionHolder.isClosedSource(id); // closed resources need a special treatment
		if (isPredefined) {
			// restore script body
			essence.setBody(body);
			return;
		}
		// predefined script name clash for user script
		String fakeUnsavedId = id + "UserVersion0";
		essence.setName(fakeUnsavedId);
		log.warn("Predefined script name clash for user script with legacy ID '" + id + "'.");
	}

	public static double max(double number1, double number2) {
		if (number1 > number2) {
			return number1;
		}
		if (number2 > number1) {
			return number2;
		}

		// Reached when neither value is greater: equal values or a NaN. A single NaN is ignored,
		// so max(NaN, 5) and max(5, NaN) both give 5; only two NaNs give NaN.
		return Double.isNaN(number1) ? number2 : number1;
	}

	public static double min(double number1, double number2) {
		if (number1 < number2) {
			return number1;
		}
		if (number2 < number1) {
			return number2;
		}

		// Same NaN rule as max: min(NaN, 5) and min(5, NaN) both give 5.
		return Double.isNaN(number1) ? number2 : number1;
	}

	public static int calculateStringWidth(ChartContext context, String str) {
		// Uses the same writing font as getTextHeight, so width and height measurements agree for
		// on-chart labels.
		Font font = context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont();
		return labelForMetrics.getFontMetrics(font).stringWidth(str);
	}

	/**
	 * Calculates String height according to the chart look and feel
	 */
	public static int calculateStringHeight(ChartContext context) {
		ChartLookAndFeel lookAndFeel = context.getLookAndFeel();
		return GuiUtils.calculateStringHeight(lookAndFeel.getThinkScriptLaf());
	}

	/**
	 * Calculates String height using font
	 */
	public static int calculateStringHeight(Font font) {
		return labelForMetrics.getFontMetrics(font).getHeight();
	}

	public static int calculateStringWidth(Font font, String str) {
		return labelForMetrics.getFontMetrics(font).stringWidth(str);
	}

	public static String prepareDateLabel(long date, int scale_factor, ChartContext context) {
		// Start time for the Histogram entry written in the finally block, which records elapsed
		// time even for the error label or an exception.
		long now = System.currentTimeMillis();
		try {
			// Must run on the event dispatch thread, since the shared DATE_LABEL_FORMATTER is
			// reconfigured below.
			EventDispatchThreadUtil.checkEventDispatchThread();
			// Daily-ranged charts use the server time zone and others the chart's time zone; the
			// calendar and the formatter share that zone, so the adjusted fields match the printed
			// text.
			TimeZone time_zone = context.isDailyRanged() ? ChartDataUtils.SERVER_TIMEZONE : context.getTimeZone();
			DATE_LABEL_FORMATTER.setTimeZone(time_zone);
			Calendar c = DateTimeHelper.createCalendar(time_zone);
			c.setTime(new Date(date));
			// scale_factor selects the label unit; Calendar field constants and the QUARTER and
			// FIVE_YEAR codes share one switch, and any other value yields ERROR_LABEL.
			switch (scale_factor) {
			case Calendar.YEAR:
				DATE_LABEL_FORMATTER.applyPattern(YEAR_PATTERN);
				return DATE_LABEL_FORMATTER.format(c.getTime());
			case Calendar.MONTH:
				// A month tick that falls in January shows the year instead of the month name,
				// which marks year boundaries.
				if (c.get(Calendar.MONTH) == Calendar.JANUARY) {
					DATE_LABEL_FORMATTER.applyPattern(YEAR_PATTERN);
				} else {
					DATE_LABEL_FORMATTER.applyPattern(MONTH_PATTERN);
				}
				return DATE_LABEL_FORMATTER.format(c.getTime());
			case Calendar.WEEK_OF_YEAR:
				// Moves the date to the Monday of the same week before printing its month and day.
				c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				DATE_LABEL_FORMATTER.applyPattern(WEEK_OF_YEAR_PATTERN);
				return DATE_LABEL_FORMATTER.format(c.getTime());
			case Calendar.DAY_OF_WEEK:
				DATE_LABEL_FORMATTER.applyPattern(DAY_OF_WEEK_PATTERN);
				return DATE_LABEL_FORMATTER.format(c.getTime());
			case Calendar.DAY_OF_YEAR:
			case 14:
				DATE_LABEL_FORMATTER.applyPattern(DAY_OF_YEAR_PATTERN);
				return DATE_LABEL_FORMATTER.format(c.getTime());
			case QUARTER:
				// Snaps to the first day of the quarter: month index 4 (May) gives 4 / 3 * 3 = 3,
				// which is April 1. A quarter starting in January shows the year instead.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, c.get(Calendar.MONTH)/3 * 3);
				if (c.get(Calendar.MONTH) == Calendar.JANUARY) {
					DATE_LABEL_FORMATTER.applyPattern(YEAR_PATTERN);
				} else {
					DATE_LABEL_FORMATTER.applyPattern(MONTH_PATTERN);
				}
				return DATE_LABEL_FORMATTER.format(c.getTime());
			case FIVE_YEAR:
				// Rounds the year down to a multiple of five, so a year ending in 3 or 8 is
				// labelled by the year ending in 0 or 5 just before it.
				c.set(Calendar.YEAR, c.get(Calendar.YEAR)/5 * 5);
				DATE_LABEL_FORMATTER.applyPattern(YEAR_PATTERN);
				return DATE_LABEL_FORMATTER.format(c.getTime());
			default:
				return ERROR_LABEL;
			}
		} finally {
			Histogram.addValue("Utils.prepareDateLabel", System.currentTimeMillis() - now);
		}
	}

	/**
	 * This is simple workaround for days of a year. date format: Day 1 of the year
	 * will become 1 of the year
	 */
	private static String removePatternLetters(String pattern, String letters) {
		// Splits the pattern twice: into the separator runs between letter groups and into the
		// letter groups themselves. For "M/d/yy h:mm a" these are ["", "/", "/", " ", ":", " "]
		// and ["M", "d", "yy", "h", "mm", "a"].
		String[] separators = pattern.split("[GyMwWDdFEaHkKhmsSzZ]+");
		String[] symbols = pattern.split("[^GyMwWDdFEaHkKhmsSzZ]+");
		String result = "";

		for (int i = 0; i < symbols.length; i++) {
			// Each letter group is kept, with the separator before it, only when it contains none
			// of the given letters; with the letters used for DAY_OF_YEAR_PATTERN, the example
			// above becomes "M/d".
			if (!Pattern.compile("[" + letters + "]").matcher(symbols[i]).find()) {
				result += separators[i] + symbols[i];
			}
		}

		return result;
	}

	public static int getXAxisHeight(ChartContext context, XAxisPainter painter) {
		return painter.getPreferredHeight(context.getLookAndFeel(), context.getFontRenderContext());
	}

	public static int getYAxisWidth(ChartContext context, boolean get_potential_width) {
		// Returns zero in preview mode, or when the chart is narrow unless the caller asks for the
		// width the axis would take; && binds before ||.
		if (context.isChartWidthSmall() && !get_potential_width || context.isPreviewMode()) {
			return 0;
		} else {
			return context.getLeftYAxisWidth();
		}
	}
	
	public static boolean isLeftButtonEvent(MouseEvent mouse_event) {
		return GuiUtils.isLeftButtonEvent(mouse_event);
	}

	public static boolean isRightButtonEvent(MouseEvent mouse_event) {
		return GuiUtils.isRightButtonEvent(mouse_event);
	}

	public static boolean isMiddleButtonEvent(MouseEvent event) {
		return GuiUtils.isMiddleButtonEvent(event);
	}

	public static String formatValue(double value, ChartContext context, boolean percentScale, YAxisModel yModel,
		Indicator indicator)
	{
		// Indicators limited to integer axis values are rounded before any scaling.
		if (indicator.hasOnlyIntegerOnYAxis()) {
			value = Math.round(value);
		}

		String str;

		// For mode when chart and YAxis in PriceScale mode (non-INDICATOR mode) only one indicator displayed
		if (yModel.isOnBaseSubgraph() && !indicator.isLeftAxis()) {
			// In this branch, percent values are scaled and shown in the drawing format, while
			// price values are formatted for the chart symbol.
			if (percentScale) {
				value = calculateRoundedValue(context, value, true, yModel, indicator);
				str = activeDrawingFormat(value);
			} else {
				str = ChartNumberFormatHelper.formatPrice(value, context.getSymbolName(), context);
			}
		} else {
			value = calculateRoundedValue(context, value, percentScale, yModel, indicator);
			// Positive values keep six significant digits; zero and negative values get five.
			int significantDigits = value > 0 ? SIGNIFICANT_DIGITS : SIGNIFICANT_DIGITS - 1;
			str = ChartNumberFormatHelper.formatValue(value, context, false, significantDigits);
			// Counts the characters other than '.' and ','; when there are more than six, the
			// string is cut to six such characters plus the separator count. For example,
			// "1,234.5678" has 8, so it becomes its first 6 + 2 characters, "1,234.56".
			int len = SEPARATORS.matcher(str).replaceAll("").length();
			if (len > MAX_BUBBLE_TEXT_LENGTH) {
				str = str.substring(0, MAX_BUBBLE_TEXT_LENGTH + (str.length() - len));
			}
		}
		// NaN values get no percent sign.
		return percentScale && !Double.isNaN(value) ? (str + "%") : str;
	}

	private static double calculateRoundedValue(ChartContext context, double value, boolean percentScale, YAxisModel yModel,
		Indicator indicator)
	{
		// On the base subgraph, the value is mapped relative to a base value taken from the
		// indicator's main plot; elsewhere it is divided by the scale unit and rounded to 2
		// decimals for percent or 5 otherwise.
		if (yModel.isOnBaseSubgraph()) {
			DoubleKey plotKey = getPlotKey(indicator, context);
			double baseValue = getFirstSignificantValue(context, plotKey);
			// In percent mode the raw value goes to calcViewByValue; otherwise it is first divided
			// by the scale unit.
			value = percentScale ? yModel.calcViewByValue(value, baseValue, percentScale)
				: yModel.calcViewByValue(value / yModel.getScaleUnit(), baseValue, percentScale);
		} else {
			value = value / yModel.getScaleUnit();
			if (percentScale) {
				return UiUtils.round(value, 2);
			}
		}
		return UiUtils.round(value, 5);
	}

	private static DoubleKey getPlotKey(Indicator indicator, ChartContext context) {
		// Chooses the data key of the indicator's main series: the close for comparison studies;
		// for symbol indicators, the current-year seasonality plot or the first HLOC close (the
		// close when there are no HLOCs); and the first thinkscript plot for others. The key is
		// null when no such plot exists.
		DoubleKey key = null;
		if (ComparisonStudyHelper.isComparisonStudy(indicator)) {
			key = SymbolUtil.CLOSE;
		} else if (indicator instanceof SymbolIndicator) {
			if (context.getChartMode().getConfiguration().isSeasonality()) {
				key = getSeasonalityCurrentYearKey(indicator);
			} else {
				List<RegularHlocModel<PaletteBasedColor>> hlocs = indicator
					.getIndicatorModel().getUiSettings().getHlocs();
				key = hlocs.isEmpty() ? SymbolUtil.CLOSE : hlocs.get(0).getCloseKey();
			}
		} else {
			List<ThinkscriptPlotModel> plots = indicator.getIndicatorModel()
				.getUiSettings().getPlots();
			if (!plots.isEmpty()) {
				key = plots.get(0).getValuesKey();
			}
		}
		return key;
	}

	private static DoubleKey getSeasonalityCurrentYearKey(Indicator indicator) {
		// The assertions run only when assertions are enabled; the cast below still requires a
		// seasonality subgraph.
		assert indicator instanceof SymbolIndicator : "plot key can be found only with SymbolIndicator";
		assert indicator.getSubgraph() instanceof SeasonalitySubgraphController;
		SeasonalitySubgraphController subgraph = (SeasonalitySubgraphController) indicator.getSubgraph();
		ReadOnlyList<SeasonalityIndicatorModel> indicators = subgraph.getSubgraphModel().getIndicators();
		// Only the first seasonality indicator is searched, and its plot with year offset 0 is the
		// current year; the result is null when there is none.
		if (indicators.size() > 0) {
			for (SeasonalityPlotModel seasonalityPlotModel : indicators.get(0).getSeasonalityPlots()) {
				if (seasonalityPlotModel.getYearOffset() == 0) {
					return seasonalityPlotModel.getValuesKey();
				}
			}
		}
		return null;
	}

	private static double getFirstSignificantValue(ChartContext context, DoubleKey key) {
		// A zero-level value from the common style settings, when not NaN, overrides the chart
		// data.
		double zeroLevelValue = context.getCommonStyleSettings().getZeroLevelValue();
		if (!Double.isNaN(zeroLevelValue)) {
			return zeroLevelValue;
		}

		double value = 0;
		// Without a key the base is 0.
		if (key == null) {
			return value;
		}
		int lastIndex = context.getDataAmount() - 1;
		ChartData chartData = context.getDataProvider().getChartData();
		int i = 0;
		// Scans bars from index 0 for the first value that is neither 0 nor NaN. If none exists,
		// the last value read is returned, which can be 0 or NaN; with no data the result is 0.
		while ((value == 0 || Double.isNaN(value)) && i <= lastIndex) {
			value = chartData.getItem(i).getValue(key);
			i++;
		}
		return value;
	}

	public static String capitalize(String string) {
		// Each match is one camel-case word with its first character upper-cased, followed by a
		// space unless the match reached the end of input, so "movingAverage" becomes "Moving
		// Average". Characters outside any match, such as a capital followed by another capital,
		// are dropped, and "fooBAR" gives "Foo " with a trailing space.
		StringBuilder result = new StringBuilder();
		Matcher matcher = CAMEL_WORD.matcher(string);
		while (matcher.find()) {
			result.append(matcher.group(1).toUpperCase()).append(matcher.group(2));
			if (!matcher.hitEnd()) {
				result.append(' ');
			}
		}
		return result.toString();
	}

	public static boolean isPropertyBeanable(PropertyDescriptor descriptor) {
		// A property counts only if it has both a getter and a setter.
		return descriptor.getReadMethod() != null && descriptor.getWriteMethod() != null;
	}

	public static PropertyDescriptor[] getBeanableProperties(BeanInfo beanInfo) {
		// Keeps, in their original order, only the introspected descriptors that have both
		// accessors.
		PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
		List<PropertyDescriptor> result = new ArrayList<PropertyDescriptor>();
		for (PropertyDescriptor propertyDescriptor : descriptors) {
			if (isPropertyBeanable(propertyDescriptor)) {
				result.add(propertyDescriptor);
			}
		}
		return result.toArray(new PropertyDescriptor[result.size()]);
	}

	public static Point translateRelativeToAbsolute(ChartContext context, Point point, JComponent child) {
		// Converts a point from the child's coordinates to those of the chart panel.
		JComponent host = context.getCommands().getChart().getChartPanel();
		return SwingUtilities.convertPoint(child, point, host);
	}

	public static Point translateAbsoluteToRelative2D(ChartContext context, Point2D point, JComponent child) {
		// Converts from chart panel coordinates to the child's; the int casts truncate the double
		// coordinates toward zero.
		JComponent host = context.getCommands().getChart().getChartPanel();
		return SwingUtilities.convertPoint(host, (int) point.getX(), (int) point.getY(), child);
	}

	// Server time corresponds to Chicago.
	public static long calculateOffsetFromLocalToCST(ChartContext context) {
		// Returns the difference in milliseconds between the chart time zone and the "CST" zone at
		// the current instant, positive when the chart zone is ahead: a zone at UTC+1 against one
		// at UTC-6 gives 7 h = 25,200,000.
		long currentTime = System.currentTimeMillis();
		int offset_Chicago = TimeZone.getTimeZone("CST").getOffset(currentTime);
		int offset_local = context.getTimeZone().getOffset(currentTime);

		return offset_local - offset_Chicago;
	}

	// Builds paths under one working folder, read once from the "workdir" system property with
	// "TOS_CHARTING" as the default; a relative value resolves against the process working
	// directory.
	public static class Files {
		@NonNls private static final String TOS_CHARTING_FOLDER;

		static {
			TOS_CHARTING_FOLDER = System.getProperty("workdir", "TOS_CHARTING");
		}

		private Files() {}

		public static String constructConfigFilename() {
			return constructConfigFilename(0);
		}

		public static String constructConfigFilename(int chartNo) {
			// Chart number 0 gets no suffix: 0 gives "Configuration.xml" and 2 gives
			// "Configuration2.xml" inside the folder.
			return TOS_CHARTING_FOLDER + File.separator + FILE_NAME + (chartNo == 0 ? "" : chartNo) + FILE_EXTENSION;
		}

		@NonNls
		public static String constructSetStorageFilename(int chartNo) {
			// Follows the same numbering rule as the configuration file, with a ".dat" extension.
			return TOS_CHARTING_FOLDER + File.separator + "SetConfiguration" + (chartNo == 0 ? "" : chartNo) + ".dat";
		}

		@NonNls
		public static String constructUserScriptStorageFilename() {
			return TOS_CHARTING_FOLDER + File.separator + "UserScripts.dat";
		}

		public static boolean isConfigExist(int chartNo) {
			File file = new File(constructConfigFilename(chartNo));
			return file.exists();
		}

		public static String constructFilename(@NonNls String file) {
			return TOS_CHARTING_FOLDER + File.separator + file;
		}

		public static void cleanFiles() {
			// Deletes the folder's direct entries but not the folder itself; File.delete does not
			// remove non-empty subdirectories, and its result is ignored.
			File userDir = new File(TOS_CHARTING_FOLDER);
			if (!userDir.exists())
				return;

			File[] files = userDir.listFiles();
			// listFiles returns null when the path is not a directory or cannot be read
			if (files == null)
				return;
			for (File file : files) {
				file.delete();
			}
		}

		public static void createConfigFolder() {
			// mkdir creates only the last level of the path.
			File file = new File(TOS_CHARTING_FOLDER);
			if (!file.exists()) {
				file.mkdir();
			}
		}
	}

	@NotNull
	public static String buildSubscriptionLabel(ChartContext context) {
		// The label is the display symbol, then the upper-cased price type in parentheses unless
		// it is the default, then the aggregation period name, then the market code in brackets
		// when present, e.g. "ABC (BID) <period> [Q]".
		CandleSymbol candleSymbol = context.getChartSymbol().getFullSymbol();
		String displaySymbol = getDisplaySymbol(context);
		StringBuilder result = new StringBuilder(displaySymbol);

		CandlePrice priceType = candleSymbol.getPrice();
		if (priceType != CandlePrice.DEFAULT)
			result.append(" (").append(priceType.toString().toUpperCase()).append(')');
		result.append(' ').append(context.getAggregationPeriodName());

		String marketCode =
			context.getMarketCode() != null && !context.getMarketCode().isEmpty() ? " [" + context.getMarketCode() + "]" :
				"";
		result.append(marketCode);

		return result.toString();
	}

	private static String getDisplaySymbol(ChartContext context) {
		CandleSymbol candleSymbol = context.getChartSymbol().getFullSymbol();
		// Prefers the extended symbol's displayable name; otherwise uses the candle symbol's base
		// symbol with its default namespace dropped.
		return context.getExtendedSymbol() != null &&
			context.getExtendedSymbol().getDisplayableSymbol() != null ?
			context.getExtendedSymbol().getDisplayableSymbol() :
			com.fenvetro.tos.util.SymbolUtil.dropDefaultNamespace(candleSymbol.getBaseSymbol());
	}


	public static String toUpperCaseFirstLetter(String str) {
		// null and "" are returned unchanged; a one-character string goes through
		// String.toUpperCase, which may lengthen it, while longer strings change only their first
		// char.
		if (str == null || str.isEmpty()) {
			return str;
		} else if (str.length() == 1) {
			return str.toUpperCase();
		} else {
			return Character.toUpperCase(str.charAt(0)) + str.substring(1);
		}
	}


	/**
	 * Computes allowed tick size
	 */
	public static double getTickSize(String symbol, ChartContext context) {
		// The chart's own symbol takes its tick size from the extended symbol; any other symbol is
		// parsed as a composite and resolved through the context's provider, and a null parse
		// result raises IllegalArgumentException.
		if (context.getSymbolName().equals(symbol)) {
			return context.getExtendedSymbol().getTickSize();
		} else {
			CompositeCandleSymbol ccs = CompositeCandleSymbol.parseComposite(symbol);
			if (ccs == null)
				throw new IllegalArgumentException("null symbol");
			return getTickSize(ccs, context.getTickSizeProvider());
		}
	}


	public static double getTickSize(CompositeCandleSymbol chartSymbol, TickSizeProvider tickSizeProvider) {
		// A singular symbol, or one with an empty base, asks the provider for the base symbol
		// directly.
		if (chartSymbol.isSingular() || chartSymbol.getBaseSymbol().length() == 0) {
			return tickSizeProvider.getTickSize(chartSymbol.getBaseSymbol());
		}

		int cnt = chartSymbol.getComponentCount();
		// A composite uses the smallest tick size among its components; the starting
		// Double.MAX_VALUE is returned only when there are no components.
		double result = Double.MAX_VALUE;

		for (int i = 0; i < cnt; i++) {
			result = Math.min(result, tickSizeProvider.getTickSize(chartSymbol.getBaseComposite().getSymbol(i)));
		}

		return result;
	}


	/**
	 * Creates decimal spinner with proper lettering for dragging with mouse
	 */
	public static JSpinner createDecimalSpinner(SpinnerNumberModel model, DecimalFormat decimalFormat,
												boolean setPrefSize) {
		// A null format falls back to the integer format.
		if (model == null) {
			throw new NullPointerException("Model can't be null");
		}
		if (decimalFormat == null) {
			decimalFormat = INTEGER_DECIMAL_FORMAT;
		}

		JSpinner result = new JSpinner(model);
		if (setPrefSize) {
			// The preferred height is read while the spinner still has its default editor; the
			// width is set to three times that height, and the same size is used as the minimum.
			int prefHeight = result.getPreferredSize().height;
			Dimension size = new Dimension(prefHeight * 3, prefHeight);
			result.setMinimumSize(size);
			result.setPreferredSize(size);
		}

		// The decimal editor replaces the default editor and uses the given or fallback format.
		DecimalSpinnerEditor spinnerEditorComponent = new DecimalSpinnerEditor(model, decimalFormat);
		result.setEditor(spinnerEditorComponent);
		return result;
	}


	/**
	 * Creates integer spinner with proper lettering for dragging with mouse
	 */
	public static JSpinner createIntegerSpinner(SpinnerNumberModel model, boolean setPrefSize) {
		// Delegates with the integer format, "#0" by default.
		return createDecimalSpinner(model, INTEGER_DECIMAL_FORMAT, setPrefSize);
	}
}
