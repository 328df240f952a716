// Stand-in for an annotation of thinkScript function parameters.
package com.fenvetro.tos.thinkscript.functions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter that takes an aggregation period.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface MultiPeriodParameterMarker {
}
