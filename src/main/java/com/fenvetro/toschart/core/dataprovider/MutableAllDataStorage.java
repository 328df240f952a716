/*
 * Storage that also hands out agents, through which data providers are bound into it.
 */
package com.fenvetro.toschart.core.dataprovider;

public interface MutableAllDataStorage extends AllDataStorage {

    DataStorageAgent createAgent();
}
