/*
 * Immutable, final pair of choices for how a data box shows text: one for plots and one for
 * inputs. Both are stored as given, without checks.
 */
package com.fenvetro.toschart.thinkscript.model;

public final class DataBoxSettings {

    private final PlotTextRepresentation plotRepresentation;
    private final InputTextRepresentation inputRepresentation;

    public DataBoxSettings(PlotTextRepresentation plotRepresentation, InputTextRepresentation inputRepresentation) {
        this.plotRepresentation = plotRepresentation;
        this.inputRepresentation = inputRepresentation;
    }

    public PlotTextRepresentation getPlotRepresentation() {
        return plotRepresentation;
    }

    public InputTextRepresentation getInputRepresentation() {
        return inputRepresentation;
    }

}
