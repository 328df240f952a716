// Stand-in for the thinkScript engine's factory of bar storages.
package com.fenvetro.tos.thinkscript.runtime.storage;

import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

/**
 * Creates the storage of the bars of a data set.
 */
public interface DataStorageFactory {
    DataStorage create(int length);

    IFundamentalDataHolder createArrayHolder();
}
