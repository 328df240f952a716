// Stand-in for the sound constants of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;

/**
 * The sounds that alerts of scripts may play (<code>Sound.Ding</code>, ...).
 */
public enum DefaultSoundStub implements ThinkScriptEnum<String> {
    NO_SOUND("NoSound"),
    BELL("Bell"),
    CHIMES("Chimes"),
    DING("Ding"),
    RING("Ring");

    private final String id;

    DefaultSoundStub(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getValue() {
        return "Sound." + id;
    }
}
