/*
 * Marker type for runtime models kept in a subgraph's KeyedModel.
 */
package com.fenvetro.toschart.core.model;

public interface RuntimeSubgraphBasedModel {

}
