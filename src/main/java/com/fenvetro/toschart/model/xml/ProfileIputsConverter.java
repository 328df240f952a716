/*
 * Rewrites old setter calls on compiled study classes from the EL package into calls to
 * "setWrongInput". isMatch first checks the package, then the study name taken from the simple
 * class name. For TPOProfile and VolumeProfile it accepts only setPricePerRowMode. For any other
 * study it accepts a setter only if it matches a parameter that CodePort lists as deleted for that
 * study. convertArgumentValue discards the old value and returns a text naming the target's class.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.codeport.CodePort;
import com.fenvetro.tos.thinkscript.codeport.FunctionParameter;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.Utils;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ProfileIputsConverter extends ArgumentConvertor {

    public final static ProfileIputsConverter INSTANCE = new ProfileIputsConverter();
    
    private ProfileIputsConverter() {
        super(CompiledStudy.class, "setSomething", "setWrongInput", Object.class);
    }
    
    @Override
    public boolean isMatch(Class<?> targetClass, @NonNls String oldMethodName) {
        Package classPackage = targetClass.getPackage();
        if (classPackage == null)
            return false;
        if (!Utils.EL_PACKAGE_NAME.equals(classPackage.getName()))
            return false;
        String classNameWithSuffix = targetClass.getSimpleName();
        String className = BeltHoldInputsConverter.getStudyName(classNameWithSuffix);
        if (!className.equalsIgnoreCase("TPOProfile") && !className.equalsIgnoreCase("VolumeProfile")) {
            // The deleted-parameter table is keyed by study name; a study with no entry has
            // nothing to rewrite, so nothing matches.
            FunctionParameter[] functionParameter = CodePort.getDeletedParams().get(className);
            if (functionParameter == null)
                return false;
            int length = functionParameter.length;
            for(int i = 0; i < length; i++) {
                // The setter name is "set" plus the bean-style form of the parameter name, and it
                // is compared exactly, so case matters here while the study-name checks ignore
                // case.
                String setter = "set" + IdentifierUtils.convertUnderscoredNameToBeanName(functionParameter[i].getName());
                if (setter.equals(oldMethodName))
                    return true;
            }
            return false;
        } else
            return "setPricePerRowMode".equals(oldMethodName);
    }

    @Override
    public @NonNls Object convertArgumentValue(Object target, Object oldValue) {
        // Class.toString adds the "class " prefix, so the result reads "some input in `class <full
        // name>'".
        return "some input in `" + target.getClass().toString() + "'";
    }

}
