/*
 * The shared supertype of EntryOrderType and ExitOrderType, so that OrderItem.getType can return
 * either.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

import com.fenvetro.toschart.core.Named;

public interface OrderType extends Named { }
