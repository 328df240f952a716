/*
 * One boolean query, whether studies expand automatically, left to implementers.
 */
package com.fenvetro.toschart.thinkscript.model;

public interface StudiesAutoExpansionSetting {

    boolean isStudiesAutoExpand();
}
