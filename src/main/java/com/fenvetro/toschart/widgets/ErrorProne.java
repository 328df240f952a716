/*
 * Contract for objects that carry a boolean error flag which callers can read and set.
 */
package com.fenvetro.toschart.widgets;

public interface ErrorProne {

     boolean isErrorState();

     void setErrorState(boolean isError);
}
