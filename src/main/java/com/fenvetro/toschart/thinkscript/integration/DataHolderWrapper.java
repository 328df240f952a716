/*
 * Wraps a data holder so that value reads respect script interruption and runtime-error reporting.
 * Both read methods return NaN without reading when the script is interrupted, and return NaN when
 * the read throws ThinkScriptInterruptionException. On ThinkScriptArgumentException they rethrow
 * when no errors API was given; otherwise they report the error with the bar index and return NaN.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.ScriptErrorsApi;
import com.fenvetro.tos.thinkscript.ScriptPerformanceApi;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;

import org.jetbrains.annotations.Nullable;

public class DataHolderWrapper implements IDataHolder {

    private final IDataHolder dataHolder;
    private final ScriptPerformanceApi script;
    private final ScriptErrorsApi errorsApi;

    /**
     * script may be null, in which case no interruption check happens; errorsApi may be null, in
     * which case argument errors are rethrown.
     */
    public DataHolderWrapper(IDataHolder dataHolder, ScriptPerformanceApi script,
                             @Nullable ScriptErrorsApi errorsApi) {
        this.dataHolder = dataHolder;
        this.script = script;
        this.errorsApi = errorsApi;
    }

    @Override
    public double takeValue(int index) throws ThinkScriptArgumentException {
        if (script != null && script.isInterrupted()) {
            return Double.NaN;
        }
        // Starts as NaN so a reported error yields NaN as the result.
        double value = Double.NaN;
        try {
            value = dataHolder.takeValue(index);
        } catch (ThinkScriptInterruptionException e) {
            return Double.NaN;
        } catch (ThinkScriptArgumentException e) {
            if (errorsApi == null) {
                throw e;
            }
            errorsApi.handleRuntimeError(index, e);
        }

        return value;
    }

    @Override
    public double takeValue2(int index, int offset) throws ThinkScriptArgumentException {
        if (script != null && script.isInterrupted()) {
            return Double.NaN;
        }
        double value = Double.NaN;
        try {
            value = dataHolder.takeValue2(index, offset);
        } catch (ThinkScriptInterruptionException e) {
            return Double.NaN;
        } catch (ThinkScriptArgumentException e) {
            if (errorsApi == null) {
                throw e;
            }
            // Only index is reported; the offset of the failed read is not passed to the errors
            // API.
            errorsApi.handleRuntimeError(index, e);
        }
        return value;
    }
}
