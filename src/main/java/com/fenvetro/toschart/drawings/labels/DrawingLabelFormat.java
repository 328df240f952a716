/*
 * Picks which of a DrawingParameter's two patterns applies. LABEL_BOX goes through
 * formatForLabelBox and STATUS_STRING through formatForStatusString, so the sign forced on CHANGE
 * and PERCENT_CHANGE appears only in the box.
 */
package com.fenvetro.toschart.drawings.labels;

public enum DrawingLabelFormat {

  LABEL_BOX {
    @Override
    public String formatParameter(DrawingParameter parameter, String valueRepresentation) {
      return parameter.formatForLabelBox(valueRepresentation);
    }
  },
  STATUS_STRING {
    @Override
    public String formatParameter(DrawingParameter parameter, String valueRepresentation) {
      return parameter.formatForStatusString(valueRepresentation);
    }
  };

  public abstract String formatParameter(DrawingParameter parameter, String valueRepresentation);

}
