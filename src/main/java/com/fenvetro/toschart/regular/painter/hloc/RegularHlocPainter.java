/*
 * Fixes the data-sequence painter to the regular model type, so the painters in HlocPaintersByType
 * share one map value type.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;

public interface RegularHlocPainter<C, L> extends DataSequencePainter<L, RegularHlocModel<C>> {
}
