package com.fenvetro.toschart.control.tickcounter.laf;

import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;

/**
 * Has a tick counter LookAndFeel
 */
public interface TickCounterLafOwner extends FontLafOwner, FontSizeConverterOwner {
    /**
     * Returns tick counter LookAndFeel
     *
     * @return Tick counter LookAndFeel
     */
    TickCounterLookAndFeel getTickCounterLaf();
}
