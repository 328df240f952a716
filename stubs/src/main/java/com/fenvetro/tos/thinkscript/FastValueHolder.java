// Stand-in for a single-value holder of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ISimpleHolder;

/**
 * A neutral holder: 0 on every bar.
 */
public class FastValueHolder implements ISimpleHolder {
    @Override
    public double takeValue(int index) {
        return 0;
    }
}
