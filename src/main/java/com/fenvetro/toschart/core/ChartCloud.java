/*
 * Holds a pair of data series and a color for each, as used for a filled cloud between two plots.
 * Both data holders are wrapped as DoubleSeq at construction with the same script error reporter,
 * and the four fields never change afterwards.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.ScriptErrorsApi;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.toschart.control.subgraph.dataproviders.DataHolderWrapper;
import com.fenvetro.toschart.core.dataprovider.DoubleSeq;

public class ChartCloud {

    private final DoubleSeq first;
    private final DoubleSeq second;
    private final CustomColor firstColor;
    private final CustomColor secondColor;

    public ChartCloud(IDataHolder first, IDataHolder second, CustomColor firstColor, CustomColor secondColor, ScriptErrorsApi errorsApi) {
        this.first = new DataHolderWrapper(first, errorsApi);
        this.second = new DataHolderWrapper(second, errorsApi);
        this.firstColor = firstColor;
        this.secondColor = secondColor;
    }

    public CustomColor getSecondColor() {
        return secondColor;
    }

    public CustomColor getFirstColor() {
        return firstColor;
    }

    public DoubleSeq getSecond() {
        return second;
    }

    public DoubleSeq getFirst() {
        return first;
    }
}
