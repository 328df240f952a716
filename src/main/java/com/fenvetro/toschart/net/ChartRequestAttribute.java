package com.fenvetro.toschart.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Attribute of a {@link ChartRequest}. <br>
 * Annotated <b>field</b> of {@link ChartRequest} must have getter and setter
 * methods with names according to JavaBeans naming convention.
 * The type of the field should be supported by
 * {@link GenericAttribute#getValue(String, Class)}.
 * Chart request attribute must have:
 * <ul>
 * <li><b>name</b>: a key associated with annotated field(getter/setter)</li>
 * <li><b>asDate</b>: if it's true, value of attribute interpret as date object
 * (annotated field must be typed as long or Long)</li>
 * <li><b>mandatory</b>: if it's true, this field must be specified if used in chart request</li>
 * <li><b>defaultValue</b>: default value of this field (used with not mandatory field)</li>
 * </ul>
 *
 * Example of usage:
 * <pre>
 * &#064;ChartRequestAttribute(name = "sym", mandatory = true)
 * private String symbol;
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ChartRequestAttribute {
    /** The key of the field. */
    String name();

    /**
     * On encoding the long is written as formatted time; on decoding the time text is parsed back
     * to epoch millis.
     */
    boolean asDate() default false;

    /**
     * A null mandatory value fails encoding; an absent mandatory key fails decoding.
     */
    boolean mandatory() default true;

    /**
     * Also used when encoding: an optional value whose text equals this default is left out of the
     * string.
     */
    String defaultValue() default "";
}
