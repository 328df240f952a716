package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Main class that describes a drawing.
 *
 * Contains a guid (unique) and meta/visual info, that is shared by all drawings regardless of their
 * type ({@link DrawingMetaData}) and data with specific info depending on the drawing's type
 * ({@link DrawingData}).
 */
public final class DrawingModel implements Serializable {

  /**
   * Changing this value stops previously serialized models from deserializing.
   */
  private static final long serialVersionUID = 1L;
  private final String guid;
  private final DrawingMetaData metaData;
  private final DrawingData data;

  public DrawingModel(String guid, DrawingMetaData metaData, DrawingData data) {
    this.guid = Objects.requireNonNull(guid);
    this.metaData = Objects.requireNonNull(metaData);
    this.data = Objects.requireNonNull(data);
  }

  public String getGuid() {
    return guid;
  }

  public DrawingMetaData getMetaData() {
    return metaData;
  }

  public DrawingData getData() {
    return data;
  }

  /**
   * The new model shares the same metaData and data instances, and only the guid differs. newGuid
   * must be non-null.
   */
  public DrawingModel copy(String newGuid) {
    return new DrawingModel(newGuid, metaData, data);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final DrawingModel that = (DrawingModel) o;

    if (!metaData.equals(that.metaData)) {
      return false;
    }
    // The guid takes part in equality, so a copy made with a new guid is not equal to its source.
    if (!guid.equals(that.guid)) {
      return false;
    }

    return data.equals(that.data);
  }

  @Override
  public int hashCode() {
    int result = guid.hashCode();
    result = 31 * result + metaData.hashCode();
    result = 31 * result + data.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" +
        "guid='" + guid + '\'' +
        ", metaData=" + metaData +
        ", " + data.toString() +
        '}';
  }

}
