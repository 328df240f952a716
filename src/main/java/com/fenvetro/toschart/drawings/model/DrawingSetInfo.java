/*
 * Holds the fixed identity of a drawing set (guid, name, default flag and flavors), with Gson
 * field keys set by SerializedName. Every constructor funnels into the four-argument one, which
 * rejects a null guid or name, caps the name at MAX_NAME_LENGTH and stores the flavors in its own
 * EnumSet. Constructors without a guid draw a random UUID. Instances are compared and hashed on
 * all four fields.
 */
package com.fenvetro.toschart.drawings.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NonNls;

/**
 * Describes constant drawing set parameters:
 * <li>guid: unique id</li>
 * <li>name: name of drawing set</li>
 * <li>default: whether this is the default drawing set</li>
 * <li>flavors: set of {@link Flavor}s of this drawing set</li>
 */
public class DrawingSetInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  @NonNls
  public static final String DEFAULT_NAME = "Default";
  public static final int MAX_NAME_LENGTH = 50;
  @NonNls
  private static final String TRUNCATED_NAME_ENDING = "...";

  @SerializedName("guid")
  private final String guid;

  @SerializedName("name")
  private final String name;

  @SerializedName("default")
  private final boolean defaultSet;

  @SerializedName("flavors")
  private final Set<Flavor> flavors;

  /**
   * Each call gets a fresh random guid, so two default infos made this way are not equal under
   * equals even though name, flag and flavors match.
   */
  public static DrawingSetInfo createDefaultSetInfo() {
    return new DrawingSetInfo(DEFAULT_NAME, true, Collections.emptySet());
  }

  public DrawingSetInfo(String name) {
    this(UUID.randomUUID().toString(), name);
  }

  public DrawingSetInfo(String guid, String name) {
    this(guid, name, false, Collections.emptySet());
  }

  public DrawingSetInfo(String name, boolean defaultSet, Set<Flavor> flavors) {
    this(UUID.randomUUID().toString(), name, defaultSet, flavors);
  }

  public DrawingSetInfo(String guid, String name, boolean defaultSet, Set<Flavor> flavors) {
    this.guid = Objects.requireNonNull(guid, "guid can't be null");
    this.name = Objects.requireNonNull(name, "name can't be null");
    // Length counts UTF-16 chars: 50 passes, while 51 throws IllegalArgumentException whose
    // message shows the name cut to its first 50 chars plus the ending.
    if (name.length() > MAX_NAME_LENGTH) {
      String template = "Drawings set's name can't be longer than %d chars, current name: \"%s\"";
      throw new IllegalArgumentException(String.format(template, MAX_NAME_LENGTH, truncateName(name)));
    }
    this.defaultSet = defaultSet;
    // EnumSet.copyOf rejects an empty collection that is not itself an EnumSet, hence the empty
    // check. A null flavors set fails here with NullPointerException, and the copy keeps later
    // changes to the caller's set out.
    this.flavors = flavors.isEmpty() ? EnumSet.noneOf(Flavor.class) : EnumSet.copyOf(flavors);
  }

  private static String truncateName(String name) {
    // With a shorter name, substring(0, 50) would throw, so the only caller invokes this after the
    // length check; the assert is checked only when assertions are enabled.
    assert name.length() > MAX_NAME_LENGTH;
    return name.substring(0, MAX_NAME_LENGTH) + TRUNCATED_NAME_ENDING;
  }

  public String getName() {
    return name;
  }

  public String getGuid() {
    return guid;
  }

  public boolean isDefault() {
    return defaultSet;
  }

  public Set<Flavor> getFlavors() {
    // Read-only view over the internal set; iteration follows the enum's declaration order.
    return Collections.unmodifiableSet(flavors);
  }

  public boolean hasFlavor(Flavor flavor) {
    return flavors.contains(flavor);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final DrawingSetInfo that = (DrawingSetInfo) o;

    if (defaultSet != that.defaultSet) {
      return false;
    }
    if (!guid.equals(that.guid)) {
      return false;
    }
    if (!name.equals(that.name)) {
      return false;
    }

    return flavors.equals(that.flavors);
  }

  @Override
  public int hashCode() {
    int result = guid.hashCode();
    result = 31 * result + name.hashCode();
    result = 31 * result + (defaultSet ? 1 : 0);
    result = 31 * result + flavors.hashCode();
    return result;
  }

  @NonNls
  @Override
  public String toString() {
    return "DrawingSetInfo{" +
        "guid=" + guid +
        ", name='" + name + '\'' +
        ", default='" + defaultSet + '\'' +
        ", flavors=" + Arrays.toString(flavors.toArray()) +
        '}';
  }

}
