/*
 * Bean-encoder delegate that writes a script object as a call to CompiledStudy.resolveStudy with
 * the script's essence, so decoding rebuilds it through that method rather than a constructor.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.toschart.elstudies.CompiledStudy;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

import org.jetbrains.annotations.NonNls;

@NonNls
public class CompiledStudyPersistenceDelegate extends DefaultPersistenceDelegate {
    public static final PersistenceDelegate INSTANCE = new CompiledStudyPersistenceDelegate();

    public static final String RESOLVE_STUDY = "resolveStudy";

    private CompiledStudyPersistenceDelegate() {
    }

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        // Classes are not compared, so any two non-null instances count as compatible.
        return newInstance != null && oldInstance != null;
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        ScriptApi script = (ScriptApi) oldInstance;
        return new Expression(oldInstance, CompiledStudy.class, RESOLVE_STUDY,
            new Object[]{script.getEssence()});
    }

}
