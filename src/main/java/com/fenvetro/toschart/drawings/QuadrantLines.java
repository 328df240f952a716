/*
 * A Fibonacci-style level set that can add the drawing's own name to its level labels, with the
 * name position kept in nameStyle alongside the inherited curves. Defaults and copies carry
 * nameStyle and a fresh copy of the curves.
 */
package com.fenvetro.toschart.drawings;

/**
 * Quadrant Lines drawing.
 */
public class QuadrantLines extends FibonacciRetracements {

  private PriceLevel.NameStyle nameStyle;
  
  public QuadrantLines(String uuid) {
    super(uuid, false);
  }

  public QuadrantLines() {
    super(false);
  }

  @Override
  public void initDefaults() {
    // The parent's defaults are applied first, then this default's name style and a copied curve
    // list replace them.
    super.initDefaults();
    QuadrantLines defaultDrawing = (QuadrantLines) context.getDefaultForDrawing(getClass());
    if (defaultDrawing == null) return;
    nameStyle = defaultDrawing.nameStyle;
    curves = copyCurves(defaultDrawing.getCurves());
  }

  @Override
  public void copy(Drawing drawing) {
    super.copy(drawing);
    if (!(drawing instanceof QuadrantLines)) return;
    QuadrantLines quadrantLines = (QuadrantLines) drawing;
    this.begin = quadrantLines.begin == null ? null : quadrantLines.begin.copy();
    this.end = quadrantLines.end == null ? null : quadrantLines.end.copy();
    this.curves = copyCurves(quadrantLines.getCurves());
    this.nameStyle = quadrantLines.nameStyle;
  }

  @Override
  protected boolean areStylesShown() {
    // A null nameStyle also counts as shown, since only DO_NOT_SHOW is excluded.
    return super.areStylesShown() || nameStyle != PriceLevel.NameStyle.DO_NOT_SHOW;
  }

  @Override
  protected String getStyleLabel(boolean select_ends, int i, PriceLevel.NameStyle nameStylePosition) {
    String drawingName = getName();
    String label = super.getStyleLabel(select_ends, i, nameStylePosition);
    // Only the position matching nameStyle gets the name: a base label "0.5" with name "Q" gives
    // "0.5 (Q)", and a null base label gives just "Q".
    if (nameStyle == nameStylePosition) {
      label = label != null ? 
          label + " (" + drawingName + ")" : drawingName;
    }
    return label;
  }

  @CanBeDefault
  @ParameterMode(order = 6)
  public PriceLevel.NameStyle getDrawingNameStyle() {
    return nameStyle;
  }

  @ParameterMode(getTitleKey = "Show name:")
  public void setDrawingNameStyle(PriceLevel.NameStyle nameStyle) {
    this.nameStyle = nameStyle;
  }

  @Override
  @ParameterMode(getFieldKey = "Quadrant Lines")
  public void setCurves(FibonacciCurve... curves) {
    super.setCurves(curves);
  }

}
