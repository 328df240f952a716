/*
 * Pairs old style settings with a study set as two independent bean properties.
 */
package com.fenvetro.toschart.model.persistence.deprecated;

import com.fenvetro.toschart.core.chartsets.StudySet;

public final class OldStyleSet { // todo: does not depend on Chart, put it to somewhere else?

    /**
     * Both fields start null and stay so until set; nothing here checks them.
     */
    private OldStyleSettings styleSettings;
    private StudySet studySet;

    public StudySet getStudySet() {
        return studySet;
    }

    public void setStudySet(StudySet studySet) {
        this.studySet = studySet;
    }

    public OldStyleSettings getStyleSettings() {
        return styleSettings;
    }

    public void setStyleSettings(OldStyleSettings styleSettings) {
        this.styleSettings = styleSettings;
    }
}
