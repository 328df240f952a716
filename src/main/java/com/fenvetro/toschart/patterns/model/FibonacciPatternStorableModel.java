/*
 * Pairs a Fibonacci pattern's query model, which holds its name and parameters, with its Fibonacci
 * display parameters, mirroring the classic storable model. The final fields are set once through
 * the base constructor, which rejects nulls. replaceAllParameters returns this object when both
 * parts match. Otherwise it returns a new instance that reuses the unchanged part. match always
 * applies the Fibonacci function.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

/**
 * Representation of pattern for fibonacci pattern type.
 * @see ClassicPatternStorableModel
 */
public class FibonacciPatternStorableModel extends BasePatternStorableModel<FibonacciPattern, FibonacciPatternParameters,
                                                                            FibonacciPatternName, FibonacciQueryModel,
                                                                            FibonacciDisplayParameters,
                                                                            FibonacciPatternStorableModel>
{
    public FibonacciPatternStorableModel(FibonacciQueryModel queryModel,
                                         FibonacciDisplayParameters displayParameters)
    {
        super(queryModel, displayParameters);
    }

    public FibonacciPatternStorableModel(FibonacciPatternName name,
                                         FibonacciPatternParameters patternParameters,
                                         FibonacciDisplayParameters patternDisplayParameters)
    {
        this(new FibonacciQueryModel(name, patternParameters), patternDisplayParameters);
    }

    /**
     * The default model uses the default parameters, the given color as the trendline color, and
     * the default style, width and curves; the display constructor copies those curves.
     */
    public FibonacciPatternStorableModel(FibonacciPatternName patternName, CustomColor extendedPalette)
    {
        this(new FibonacciQueryModel(patternName, FibonacciPatternParameters.DEFAULT),
                new FibonacciDisplayParameters(
                                    extendedPalette,
                                    FibonacciDisplayParameters.DEFAULT_TRENDLINE_STYLE,
                                    FibonacciDisplayParameters.DEFAULT_TRENDLINE_WIDTH,
                                    FibonacciDisplayParameters.DEFAULT_FIBONACCI_CURVES)
        );
    }

    @Override
    public FibonacciPatternStorableModel replaceAllParameters(FibonacciPatternParameters newParameters,
                                                              FibonacciDisplayParameters newDisplayParameters)
    {
        // If both parts are equal, this is returned. If only the display matches, a new query
        // model is built with the old name. If only the parameters match, the existing query model
        // object is reused. Otherwise both parts are replaced.
        if (this.patternQueryModel.getParameters().equals(newParameters) &&
            this.patternDisplayParameters.equals(newDisplayParameters)) return this;
        else if (this.patternDisplayParameters.equals(newDisplayParameters))
            return new FibonacciPatternStorableModel(this.patternQueryModel.getPatternName(), newParameters,
                    this.patternDisplayParameters);
        else if (this.patternQueryModel.getParameters().equals(newParameters))
            return new FibonacciPatternStorableModel(this.patternQueryModel, newDisplayParameters);
        return new FibonacciPatternStorableModel(this.patternQueryModel.getPatternName(), newParameters,
                newDisplayParameters);
    }

    @Override
    public <R> R match(Function<ClassicPatternStorableModel, R> classicStorableOperation,
                               Function<FibonacciPatternStorableModel, R> fibonacciStorableOperation)
    {
        // The classic function is never called here.
        return fibonacciStorableOperation.apply(this);
    }

    @NonNls
    @Override
    public String toString() {
        return "FibonacciPatternStorableModel{" +
                "name=" + patternQueryModel.getPatternName() +
                ", parameters=" + patternQueryModel.getParameters() +
                ", fibonacciDisplayParameters=" + patternDisplayParameters +
                '}';
    }
}
