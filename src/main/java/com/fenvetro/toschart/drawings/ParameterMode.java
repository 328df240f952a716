package com.fenvetro.toschart.drawings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by reflection while the program runs, so retention must stay RUNTIME. It is placed on both
 * getters and setters of drawing parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ParameterMode {

  /**
   * Order for view parameters.
   */
  int order() default 0;

  /**
   * Is TextArea for text.
   */
  boolean isMultiLineText() default false;

  /**
   * Label for getter "true".
   */
  String keyTrue() default "";

  /**
   * Label for getter "false".
   */
  String keyFalse() default "";

  /**
   * Can take negative value.
   */
  boolean canBeNegative() default true;

  /**
   * Hide parameters 
   */
  boolean isHide() default false;
  
  /**
   * modificate (serialise) parameter  
   */
  boolean isModificate() default true;
  
  /**
   * Hide price parameter 
   */
  boolean isHidePrice() default false;

  /**
   * Hide date (date + time) parameter 
   */
  boolean isHideDate() default false;  
  
  /**
   * Set custom field key.
   */
  String getFieldKey() default "";
  
  /**
   * Set custom title key.
   */
  String getTitleKey() default "";
  
  /**
   * Set custom tool tip key.
   */
  String getToolTipKey() default "";

}
