// Stand-in for the value of a price script input in the thinkScript engine.
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.InputType;

/**
 * A price input's value: the fundamental type the script reads (<code>close</code>, <code>hl2</code>, ...).
 */
public class PriceScriptParameterValue extends ScriptParameterValue<FundamentalType> {
    public PriceScriptParameterValue(FundamentalType value) {
        super(InputType.PRICE, value);
    }

    @Override
    public String getStringRepresentation() {
        return getValue() == null ? "null" : getValue().getName();
    }
}
