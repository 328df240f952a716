/*
 * Marker type for storable models kept in a subgraph's KeyedModel.
 */
package com.fenvetro.toschart.core.model;

public interface StorableSubgraphBasedModel {

}
