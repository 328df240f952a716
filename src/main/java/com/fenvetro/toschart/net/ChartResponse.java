/*
 * Serializable base type for chart responses; it declares no members, and ChartRequestUtils casts
 * record payloads to it.
 */
package com.fenvetro.toschart.net;

import java.io.Serializable;

public abstract class ChartResponse implements Serializable {
}
