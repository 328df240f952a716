// Stand-in for the parameter name annotation of thinkScript function implementations.
package com.fenvetro.tos.thinkscript.functions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name under which scripts pass the annotated parameter of a function.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FunctionParameterName {
    String value();
}
