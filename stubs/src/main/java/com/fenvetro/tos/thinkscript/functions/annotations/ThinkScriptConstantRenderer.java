// Stand-in for an annotation of thinkScript function parameters.
package com.fenvetro.tos.thinkscript.functions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The constant family (e.g. <code>PaintingStrategy</code>) whose names the editor offers for an int parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ThinkScriptConstantRenderer {
    String value();
}
