package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Describes set of drawings for one symbol, delimited into two parts:
 * <li>{@link DrawingSetInfo} - set of parameters describing whole set.</li>
 * <li>{@link DrawingModel} - set of drawings on specific indicator pane.</li>
 */
public class DrawingSet implements Serializable {

  /**
   * Changing this value stops previously serialized sets from deserializing.
   */
  private static final long serialVersionUID = 2L;

  private final String symbol;
  private final DrawingSetInfo drawingSetInfo;
  private final Map<IndicatorId, Set<DrawingModel>> drawings;

  public DrawingSet(String symbol, DrawingSetInfo drawingSetInfo, Map<IndicatorId, Set<DrawingModel>> drawings) {
    this.symbol = Objects.requireNonNull(symbol, "Symbol can't be null");
    this.drawingSetInfo = Objects.requireNonNull(drawingSetInfo, "DrawingSet's info can't be null");
    Objects.requireNonNull(drawings, "Drawing's map can't be null");

    // The map and each inner set are both copied, so later changes to the caller's collections are
    // not seen here. A null set value throws NullPointerException.
    Map<IndicatorId, Set<DrawingModel>> defensiveCopy = new HashMap<>(drawings);

    defensiveCopy.replaceAll((id, drawingModels) -> Collections
        .unmodifiableSet(new HashSet<>(drawingModels)));

    this.drawings = Collections.unmodifiableMap(defensiveCopy);
  }

  public Map<IndicatorId, Set<DrawingModel>> getDrawings() {
    return drawings;
  }

  public DrawingSetInfo getDrawingSetInfo() {
    return drawingSetInfo;
  }

  public String getSymbol() {
    return symbol;
  }

  /**
   * Sums the model counts of all panes. An empty map gives 0.
   */
  public int getDrawingCount() {
    return drawings.values().stream()
        .mapToInt(Set::size)
        .sum();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final DrawingSet that = (DrawingSet) o;

    if (!symbol.equals(that.symbol)) {
      return false;
    }
    if (!drawingSetInfo.equals(that.drawingSetInfo)) {
      return false;
    }
    return drawings.equals(that.drawings);
  }

  /**
   * @param other another drawing set
   * @return true if this set includes all drawings from another set
   * and has no extra drawings, false otherwise
   */
  public boolean isSameContent(DrawingSet other) {
    return isSameContent(other.drawings);
  }

  /**
   * @param otherDrawings map of drawings from another drawing set
   * @return true if this set includes all drawings from another set's map
   * and has no extra drawings, false otherwise
   */
  public boolean isSameContent(Map<IndicatorId, Set<DrawingModel>> otherDrawings) {
    // Symbol and set info are not compared here, only the drawings per indicator.
    if (drawings.size() != otherDrawings.size()) {
      return false;
    }

    for (Map.Entry<IndicatorId, Set<DrawingModel>> entry : drawings.entrySet()) {
      IndicatorId currentIndicatorId = entry.getKey();
      Set<DrawingModel> currentModels = entry.getValue();

      Set<DrawingModel> otherModels = otherDrawings.get(currentIndicatorId);
      // An indicator that is missing from the other map, or that holds a different number of
      // models, fails at once.
      if (otherModels == null || otherModels.size() != currentModels.size()) {
        return false;
      }

      // Models are matched by their data only, so guids and meta data are ignored. A copy under a
      // new guid counts as the same content.
      Set<DrawingData> currentDatas = currentModels.stream()
          .map(DrawingModel::getData)
          .collect(Collectors.toSet());

      for (DrawingModel otherModel : otherModels) {
        if (!currentDatas.contains(otherModel.getData())) {
          return false;
        }
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = symbol.hashCode();
    result = 31 * result + drawingSetInfo.hashCode();
    result = 31 * result + drawings.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "DrawingSet{" +
        "symbol='" + symbol + '\'' +
        ", drawingSetInfo=" + drawingSetInfo +
        ", drawings=" + drawings +
        '}';
  }

}
