/*
 * Lets a java.beans Encoder persist a ScriptCode, which has no no-argument constructor, by
 * recording a call to the static ScriptCode.create with the current name and essence, so decoding
 * rebuilds it through that factory.
 */
package com.fenvetro.toschart.core.thinkscript;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ScriptCodePersistenceDelegate extends PersistenceDelegate {
    public static final ScriptCodePersistenceDelegate INSTANCE = new ScriptCodePersistenceDelegate();

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        ScriptCode scriptCode = (ScriptCode) oldInstance;
        Object[] parameters = new Object[]{scriptCode.getCurrentName(), scriptCode.getEssence()};
        return new Expression(oldInstance, ScriptCode.class, "create", parameters);
    }

}
