// Stand-in for a function of the thinkScript language bound to a Java method.
package com.fenvetro.tos.thinkscript.functions;

import java.lang.annotation.Annotation;

/**
 * A function bound to a Java method of a class (the GUI, a plot, an API), with the flags that tell the engine how to
 * call it.
 */
public class FunctionRecord extends FunctionImpl {
    private final Class<?> implementationClass;
    private final boolean plotMethod;
    private boolean dynamic;
    private boolean hasCall;
    private boolean calculateOnlyVisible;
    private boolean changesGlobalParameters;
    private boolean forcePrimaryContext;
    private boolean initFunction;
    private boolean rangeIndependent;
    private boolean referenceUseless;
    private ArgToConstructor[] constructorArgs = new ArgToConstructor[0];

    public FunctionRecord(Class<?> implementationClass, boolean plotMethod, String scriptMethodName,
                          String originalMethodName, Class<?>[] parameterTypes, String[] parameterNames,
                          Object[] defaultValues, Annotation[] customControls, int prefixLength, Class<?> returnType) {
        super(scriptMethodName, originalMethodName, parameterTypes, parameterNames, defaultValues, customControls,
            prefixLength, returnType);
        this.implementationClass = implementationClass;
        this.plotMethod = plotMethod;
    }

    /** Marks that the engine must know whether a script calls the function. */
    public void needHasCall() {
        hasCall = true;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setHiddenSystem(boolean hiddenSystem) {
        this.hiddenSystem = hiddenSystem;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setCalculateOnlyVisible(boolean calculateOnlyVisible) {
        this.calculateOnlyVisible = calculateOnlyVisible;
    }

    public void setChangesGlobalParameters(boolean changesGlobalParameters) {
        this.changesGlobalParameters = changesGlobalParameters;
    }

    public void setForcePrimaryContext(boolean forcePrimaryContext) {
        this.forcePrimaryContext = forcePrimaryContext;
    }

    public void setInitFunction(boolean initFunction) {
        this.initFunction = initFunction;
    }

    public void setRangeIndependent() {
        this.rangeIndependent = true;
    }

    public void setReferenceUseless(boolean referenceUseless) {
        this.referenceUseless = referenceUseless;
    }

    public void setConstructorArgs(ArgToConstructor[] constructorArgs) {
        this.constructorArgs = constructorArgs;
    }

    @Override
    public String toString() {
        return scriptMethodName + "->" + (plotMethod ? "plot " : "") + implementationClass.getSimpleName() + "." + originalMethodName
            + (dynamic ? " dynamic" : "") + (hasCall ? " hasCall" : "") + (calculateOnlyVisible ? " visibleOnly" : "")
            + (changesGlobalParameters ? " global" : "") + (forcePrimaryContext ? " primary" : "")
            + (initFunction ? " init" : "") + (rangeIndependent ? " rangeIndependent" : "")
            + (referenceUseless ? " referenceUseless" : "") + (constructorArgs.length > 0 ? " ctorArgs" : "");
    }
}
