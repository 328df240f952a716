/*
 * Holds one study call for the condition wizard and renders it as thinkScript text. The call is
 * made of a name, a reference, an input model, a chosen plot and an optional offset. Rendering
 * adds "reference" when requested, then the name and the inputs' own representation. A plot
 * selector is added only when the study has a choice of plots, and a bars-ago clause only for a
 * nonzero offset.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.thinkscript.config.FormatStudyTableModelBase;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

@NonNls
public class StudyModel<M extends FormatStudyTableModelBase> extends CallInvocationModel<InputType, M> {

    private String plotName;
    private final boolean withReference;
    private final List<String> plotNames;

    public StudyModel(String studyName, String studyReference, M inputsModel, String plotName, boolean with_reference, List<String> plotNames) {
        super(studyName, studyReference, inputsModel);
        this.plotName = plotName;
        this.withReference = with_reference;
        this.plotNames = plotNames;
    }

    /**
     * Builds a placeholder with no parameter model, so isValid is false for it, and an empty plot
     * list, so no plot suffix is ever rendered.
     */
    public static StudyModel<StudyInputsModel> invalidStudyOrNoPlots(String studyName) {
        return new StudyModel<StudyInputsModel>(studyName, null, null, null, false, Collections.<String>emptyList());
    }

    public void setPlotName(String plotName) {
        this.plotName = plotName;
    }

    public String getPlotName() {
        return plotName;
    }

    public String getThinkscriptRepresentation() {
        StringBuilder result = new StringBuilder();
        if (withReference)
            result.append("reference").append(' ');

        result.append(getName()).append(getParameterModel().getThinkscriptRepresentation());
        // With two or more plots and plot Upper the text ends in ."Upper"; a study with a single
        // plot needs no selector.
        if (plotName != null && plotNames.size() > 1)
            result.append('.').append('"').append(plotName).append('"');
        String offset = getOffset();
        // A null or "0" offset adds nothing; "3" appends " from 3 bars ago".
        if (offset != null && !"0".equals(offset))
            result.append(" from ").append(offset).append(" bars ago");
        return result.toString();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getParameterModel() != null;
    }

    public String toString() {
        return "StudyModel{" +
            "plotName='" + plotName + "'" +
            ", withReference=" + withReference +
            ", plotNames.size()=" + plotNames.size() +
            "}";
    }
}
