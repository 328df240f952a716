/*
 * Callback that receives the symbols whose option data has been updated.
 */
package com.fenvetro.toschart.options.dataprovider;

import java.util.Collection;

public interface OptionUpdateListener {
  void optionsUpdated(Collection<String> symbols);
}
