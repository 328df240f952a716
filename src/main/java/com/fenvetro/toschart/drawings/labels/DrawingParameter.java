/*
 * Each constant holds two format patterns, one for the status string and one for the label box,
 * and puts an already formatted value text into the chosen pattern with String.format. The
 * patterns are fetched from LocalizerHook by key, each with the default pattern written beside it.
 * They live in the nested Templates class, which the JVM initializes when the constant
 * constructors first read it. CHANGE and PERCENT_CHANGE override only the label box path, to force
 * a sign. The declaration order here is the iteration order of the EnumMaps the calculators
 * return.
 */
package com.fenvetro.toschart.drawings.labels;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * All parameters for drawings with labels, which could be shown in the status string or label box
 */
public enum DrawingParameter {

  /**
   * The label box shows the change with an explicit sign: "1.25" becomes "+1.25" under the default
   * "%s" pattern, while the status string stays "Chg: 1.25".
   */
  CHANGE(Templates.CHANGE_STATUS_STRING, Templates.CHANGE_LABEL_BOX) {
    @Override
    public String formatForLabelBox(String valueRepresentation) {
      valueRepresentation = formatSigned(valueRepresentation);
      return super.formatForLabelBox(valueRepresentation);
    }
  },
  /**
   * Signed the same way as CHANGE; with the default box pattern, "3.5" becomes "+3.5%".
   */
  PERCENT_CHANGE(Templates.PERCENT_CHANGE_STATUS_STRING, Templates.PERCENT_CHANGE_LABEL_BOX) {
    @Override
    public String formatForLabelBox(String valueRepresentation) {
      valueRepresentation = formatSigned(valueRepresentation);
      return super.formatForLabelBox(valueRepresentation);
    }
  },
  /**
   * The remaining constants format both strings through the shared base methods with no extra
   * treatment.
   */
  PERCENT_CHANGE_PER_DAY(Templates.PERCENT_CHANGE_DAY_STATUS_STRING, Templates.PERCENT_CHANGE_DAY_LABEL_BOX),
  PERCENT_CHANGE_PER_YEAR(Templates.PERCENT_CHANGE_YEAR_STATUS_STRING, Templates.PERCENT_CHANGE_YEAR_LABEL_BOX),
  DAYS(Templates.DAYS_STATUS_STRING, Templates.DAYS_LABEL_BOX),
  HOURS(Templates.HOURS_STATUS_STRING, Templates.HOURS_LABEL_BOX),
  MINUTES(Templates.MINUTES_STATUS_STRING, Templates.MINUTES_LABEL_BOX),
  BARS(Templates.BARS_STATUS_STRING, Templates.BARS_LABEL_BOX),
  ANGLE(Templates.ANGLE_STATUS_STRING, Templates.ANGLE_LABEL_BOX),
  HEIGHT(Templates.HEIGHT_STATUS_STRING, Templates.HEIGHT_LABEL_BOX),
  PERCENT_HEIGHT(Templates.PERCENT_HEIGHT_STATUS_STRING, Templates.PERCENT_HEIGHT_LABEL_BOX),
  DEVIATION(Templates.DEVIATION_STATUS_STRING, Templates.DEVIATION_LABEL_BOX),
  PERCENT_DEVIATION(Templates.PERCENT_DEVIATION_STATUS_STRING, Templates.PERCENT_DEVIATION_LABEL_BOX);

  /**
   * Status string pattern; it must consume exactly one string argument.
   */
  private final String statusStringTemplate;
  /**
   * Label box pattern; the same one-argument rule applies.
   */
  private final String labelBoxTemplate;

  DrawingParameter(String statusStringTemplate, String labelBoxTemplate) {
    this.statusStringTemplate = statusStringTemplate;
    this.labelBoxTemplate = labelBoxTemplate;
  }

  /**
   * A localized pattern with a second %s throws MissingFormatArgumentException, and an unescaped
   * percent sign is read as a conversion, so a literal percent must be written %%.
   */
  public String formatForStatusString(String valueRepresentation) {
    return String.format(statusStringTemplate, valueRepresentation);
  }

  /**
   * Overridden only by CHANGE and PERCENT_CHANGE, which call this after adding the sign.
   */
  public String formatForLabelBox(String valueRepresentation) {
    return String.format(labelBoxTemplate, valueRepresentation);
  }

  /**
   * Only the first character is tested, so any text not starting with "-" gets a leading "+",
   * including "0", which becomes "+0".
   */
  private static String formatSigned(String valueRepresentation) {
    if (valueRepresentation.startsWith("-")) {
      return valueRepresentation;
    } else {
      return "+" + valueRepresentation;
    }
  }

  /**
   * Each field is fetched once, when this class is initialized, and is final, so the patterns stay
   * fixed for the life of the class.
   */
  private static class Templates {

    /**
     * Status string patterns put a caption before the value; "%%" in the defaults prints a single
     * percent sign.
     */
    private static final String CHANGE_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.ChangeStatusString",
        "Chg: %s"
    );
    private static final String PERCENT_CHANGE_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.PercentChangeStatusString",
        "%%Chg: %s"
    );
    private static final String PERCENT_CHANGE_DAY_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.PercentChangeDayStatusString",
        "%%/day: %s"
    );
    private static final String PERCENT_CHANGE_YEAR_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.PercentChangeYearStatusString",
        "%%/yr: %s"
    );
    private static final String DAYS_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.DaysStatusString",
        "Days: %s"
    );
    private static final String HOURS_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.HoursStatusString",
        "Hrs: %s"
    );
    private static final String MINUTES_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.MinutesStatusString",
        "Mins: %s"
    );
    private static final String BARS_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.BarsStatusString",
        "Bars: %s"
    );
    private static final String ANGLE_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.AngleStatusString",
        "Angle: %s"
    );
    private static final String HEIGHT_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.HeightStatusString",
        "Height: %s"
    );
    private static final String PERCENT_HEIGHT_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.PercentHeightStatusString",
        "Height,%%: %s"
    );
    private static final String DEVIATION_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.DeviationStatusString",
        "Deviation: %s"
    );
    private static final String PERCENT_DEVIATION_STATUS_STRING = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.PercentDeviationStatusString",
        "Deviation,%%: %s"
    );

    /**
     * Label box patterns put the value first and a unit or caption after it. For example, DAYS
     * turns "3" into "3 Days" and PERCENT_HEIGHT turns "4.0" into "4.0% Height".
     */
    private static final String CHANGE_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.ChangeLabelBox",
        "%s"
    );
    private static final String PERCENT_CHANGE_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.PercentChangeLabelBox",
        "%s%%"
    );
    private static final String PERCENT_CHANGE_DAY_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.PercentChangeDayLabelBox",
        "%s %%/day"
    );
    private static final String PERCENT_CHANGE_YEAR_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.PercentChangeYearLabelBox",
        "%s %%/yr"
    );
    private static final String DAYS_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.DaysLabelBox",
        "%s Days"
    );
    private static final String HOURS_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.HoursLabelBox",
        "%s Hrs"
    );
    private static final String MINUTES_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.MinutesLabelBox",
        "%s Mins"
    );
    private static final String BARS_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.BarsLabelBox",
        "%s Bars"
    );
    private static final String ANGLE_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.AngleLabelBox",
        "\u2220%s\u00b0"
    );
    private static final String HEIGHT_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.HeightLabelBox",
        "%s Height"
    );
    private static final String PERCENT_HEIGHT_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.PercentHeightLabelBox",
        "%s%% Height"
    );
    private static final String DEVIATION_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.DeviationLabelBox",
        "%s Deviation"
    );
    private static final String PERCENT_DEVIATION_LABEL_BOX = LocalizerHook.getString_u(
        "toschart.drawings.labels.DrawingParameter.Templates.PercentDeviationLabelBox",
        "%s%% Deviation"
    );
  }
}
