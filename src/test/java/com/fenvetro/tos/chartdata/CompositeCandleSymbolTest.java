/*
 * Checks how CompositeCandleSymbol splits an expression into its component symbols, and that a
 * single symbol counts as its own only component.
 */
package com.fenvetro.tos.chartdata;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CompositeCandleSymbolTest {
    @Test
    public void compositeGivesEachComponentTheAttributes() {
        // The attributes in braces at the end of the expression are expected on every component,
        // so both IBM and MSFT carry {=5m}, while getBaseSymbol returns the name without them.
        CompositeCandleSymbol symbol = CompositeCandleSymbol.parseComposite("=IBM-2*MSFT{=5m}");
        assertFalse(symbol.isSingular());
        assertEquals(2, symbol.getComponentCount());
        assertEquals("IBM{=5m}", symbol.getSymbol(0).toString());
        assertEquals("MSFT{=5m}", symbol.getSymbol(1).toString());
        assertEquals("MSFT", symbol.getBaseSymbol(1));
    }

    @Test
    public void singularSymbolIsItsOwnComponent() {
        CompositeCandleSymbol symbol = CompositeCandleSymbol.parseComposite("IBM{=d,tho=true}");
        assertTrue(symbol.isSingular());
        assertEquals(symbol.getFullSymbol(), symbol.getSymbol(0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void malformedCompositeFails() {
        // A trailing operator with no operand must be rejected with IllegalArgumentException.
        CompositeCandleSymbol.parseComposite("=IBM+");
    }
}
