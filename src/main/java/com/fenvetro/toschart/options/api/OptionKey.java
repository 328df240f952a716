/*
 * Links the call and put sides to their thinkscript fundamental type and to the item key under
 * which the data provider binds each side's per-bar option lists.
 */
package com.fenvetro.toschart.options.api;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

import java.util.Collections;
import java.util.List;

public enum OptionKey {
  CALL(FundamentalType.OPTION_CALL),
  PUT(FundamentalType.OPTION_PUT);

  private final ItemObjectKey<List<OptionInfo>> key;
  private final FundamentalType type;

  OptionKey(FundamentalType type) {
    this.type = type;
    // The class token comes from an empty list's runtime class because a generic List<OptionInfo>
    // has no class literal.
    this.key = new ItemObjectKey<>(Collections.<OptionInfo>emptyList().getClass());
  }

  public ItemObjectKey<List<OptionInfo>> getKey() {
    return key;
  }

  public FundamentalType getType() {
    return type;
  }
}
