// Stand-in for a saved revision of a chart script of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import java.io.Serializable;

/**
 * One saved revision of a script: the script's id, the revision's id, its tag, when it was made and how long the
 * code was.
 */
public class ChartScriptRevisionInfo implements Serializable {
    private final String scriptUuid;
    private final String uuid;
    private final String tag;
    private final long creationTime;
    private final int codeLength;

    public ChartScriptRevisionInfo(String scriptUuid, String uuid, String tag, long creationTime, int codeLength) {
        this.scriptUuid = scriptUuid;
        this.uuid = uuid;
        this.tag = tag;
        this.creationTime = creationTime;
        this.codeLength = codeLength;
    }

    public String getScriptUuid() {
        return scriptUuid;
    }

    public String getUuid() {
        return uuid;
    }

    /** The user's tag of the revision, or null or empty. */
    public String getTag() {
        return tag;
    }

    public boolean hasTag() {
        return tag != null && !tag.isEmpty();
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getCodeLength() {
        return codeLength;
    }
}
