/*
 * Creates format panels for two indicator kinds, studies and swamis, each typed with its
 * properties panel.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.model.Study;

public interface FormatPanelFactory {

    FormatPanel<StudyPropertiesPanel, Study> createFormatScriptPanel(Study study);

    FormatPanel<SwamiPropertiesPanel, Swami> createFormatSwamiPanel(Swami swami);

}
