/*
 * Pairs a classic pattern's query model, which holds its name and parameters, with its display
 * parameters, and keeps both in final fields. replaceAllParameters returns this object when
 * nothing differs. Otherwise it builds a new instance that reuses whichever part is unchanged.
 * match always runs the classic-pattern function.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

/**
 * Storable representation of a classic pattern: pattern name, parameters and display parameters.
 */
public class ClassicPatternStorableModel extends BasePatternStorableModel<ClassicPattern, ClassicPatternParameters,
                                                                          ClassicPatternName, ClassicPatternQueryModel,
                                                                          PatternDisplayParameters,
                                                                          ClassicPatternStorableModel>
{
    public ClassicPatternStorableModel(ClassicPatternQueryModel queryModel, PatternDisplayParameters displayParameters)
    {
        // The base constructor rejects a null query model or null display parameters with
        // NullPointerException.
        super(queryModel, displayParameters);
    }

    public ClassicPatternStorableModel(ClassicPatternName name, ClassicPatternParameters patternParameters,
                                       PatternDisplayParameters patternDisplayParameters)
    {
        this(new ClassicPatternQueryModel(name, patternParameters), patternDisplayParameters);
    }

    /**
     * Builds the default model for a name: default parameters, the default predicted-range flag,
     * the given palette color, and the uptick and downtick colors.
     */
    public ClassicPatternStorableModel(ClassicPatternName patternName, CustomColor extendedPalette)
    {
        this(new ClassicPatternQueryModel(patternName, ClassicPatternParameters.DEFAULT),
                new PatternDisplayParameters(PatternDisplayParameters.DEFAULT_SHOW_PREDICTED_RANGE,
                                                extendedPalette, CustomColor.UPTICK_COLOR, CustomColor.DOWNTICK_COLOR));
    }

    @Override
    public ClassicPatternStorableModel replaceAllParameters(ClassicPatternParameters newParameters,
                                                            PatternDisplayParameters newDisplayParameters)
    {
        // If both parts are equal, this is returned. If only the display parameters are equal, a
        // new query model is built and the display object is kept. If only the parameters are
        // equal, the existing query model object is kept. Otherwise both parts are replaced, and
        // the pattern name is always carried over.
        if (this.patternQueryModel.getParameters().equals(newParameters) &&
            this.patternDisplayParameters.equals(newDisplayParameters))
            return this;
        else if (this.patternDisplayParameters.equals(newDisplayParameters))
            return new ClassicPatternStorableModel(this.patternQueryModel.getPatternName(), newParameters,
                    this.patternDisplayParameters);
        else if (this.patternQueryModel.getParameters().equals(newParameters))
            return new ClassicPatternStorableModel(this.patternQueryModel, newDisplayParameters);
        return new ClassicPatternStorableModel(this.patternQueryModel.getPatternName(), newParameters,
                newDisplayParameters);
    }

    @Override
    public <R> R match(Function<ClassicPatternStorableModel, R> classicStorableOperation,
                       Function<FibonacciPatternStorableModel, R> fibonacciStorableOperation)
    {
        // The Fibonacci function is never called here.
        return classicStorableOperation.apply(this);
    }

    @NonNls
    @Override
    public String toString() {
        return "ClassicPatternStorableModel{" +
                "name=" + patternQueryModel.getPatternName() +
                ", parameters=" + patternQueryModel.getParameters() +
                ", patternDisplayParameters=" + patternDisplayParameters +
                '}';
    }
}
