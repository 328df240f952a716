/*
 * Supplies the option contracts for a base symbol and registers listeners for option updates,
 * returning a Closeable that the data provider closes when it unregisters.
 */
package com.fenvetro.toschart.options.dataprovider;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.thinkscript.integration.OptionData;

import java.util.List;

public interface OptionProvider {

  List<OptionData> getOptionsData(String symbol);

  Closeable addOptionUpdateListener(OptionUpdateListener listener);
}
