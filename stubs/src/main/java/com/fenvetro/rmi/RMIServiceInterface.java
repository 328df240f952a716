// Stand-in for the service-name annotation of the remote method invocation (RMI) library.
package com.fenvetro.rmi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the service under which an interface is exported and looked up over RMI. Without it, the
 * interface's full name is the service name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RMIServiceInterface {
    String name();
}
