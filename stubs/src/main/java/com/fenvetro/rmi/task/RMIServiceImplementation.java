// Stand-in for the exported-service holder of the remote method invocation (RMI) library.
package com.fenvetro.rmi.task;

import com.fenvetro.rmi.RMIServiceInterface;

/**
 * An implementation of a service interface as exported by an RMI server. The service name is
 * taken from the interface's {@link RMIServiceInterface} annotation, else its full name.
 */
public class RMIServiceImplementation<T> {
    private final T implementation;
    private final Class<T> serviceInterface;

    public RMIServiceImplementation(T implementation, Class<T> serviceInterface) {
        this.implementation = implementation;
        this.serviceInterface = serviceInterface;
    }

    public T getImplementation() {
        return implementation;
    }

    public Class<T> getServiceInterface() {
        return serviceInterface;
    }

    public String getServiceName() {
        return serviceName(serviceInterface);
    }

    /**
     * Returns the name under which the interface is exported and looked up.
     */
    public static String serviceName(Class<?> serviceInterface) {
        RMIServiceInterface annotation = serviceInterface.getAnnotation(RMIServiceInterface.class);
        return annotation != null ? annotation.name() : serviceInterface.getName();
    }
}
