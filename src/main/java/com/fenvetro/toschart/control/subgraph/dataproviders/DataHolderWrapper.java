/*
 * Exposes a thinkscript data holder as a sequence of doubles read by index. Every failed read
 * yields NaN, and argument errors are also reported to the script error API with the failing index
 * when one was supplied.
 */
package com.fenvetro.toschart.control.subgraph.dataproviders;

import com.fenvetro.tos.thinkscript.ScriptErrorsApi;
import com.fenvetro.tos.thinkscript.data.PlainIDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.toschart.core.dataprovider.DoubleSeq;

public class DataHolderWrapper
        implements DoubleSeq
{
    private final PlainIDataHolder dataHolder;
    private final ScriptErrorsApi errorsApi;

    public DataHolderWrapper(PlainIDataHolder dataHolder, ScriptErrorsApi errorsApi) {
        this.dataHolder = dataHolder;
        this.errorsApi = errorsApi;
    }

    @Override
    public double getValue(int index) {
        // NaN is the default so that a failure caught by either handler returns it.
        double value = Double.NaN;

        try {
            value = dataHolder.takeValue(index);
        }
        catch (ThinkScriptArgumentException e) {
            if (errorsApi != null) {
                errorsApi.handleRuntimeError(index, e);
            }
        }
        catch (Exception e) {
            // other failures are ignored, the value stays NaN
        }


        return value;
    }
}
