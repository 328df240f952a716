package com.fenvetro.toschart.patterns.model;

import java.util.Objects;
import java.util.function.Function;

/**
 * Generic storable representation of pattern model.
 * @param <B> Base pattern class to pass to parameter {@code P}.
 * @param <P> Type of parameters for built model, parameterized by {@code B}.
 * @param <N> Name of pattern.
 * @param <Q> placeholder for query model class
 * @param <D> placeholder for Display parameters type class
 * @param <T> placeholder for final instantiable model
 */
public abstract class BasePatternStorableModel<B extends BasePattern, P extends AnyPatternParameters<B>,
        N extends AnyPatternName, Q extends BasePatternQueryModel<B, P, N>,
        D extends BasePatternDisplayParameters, T extends BasePatternStorableModel<B, P, N, Q, D, T>>
{
    /**
     * Pattern query model which holds pattern name and corresponding parameters.
     */
    protected final Q patternQueryModel;
    /**
     * Parameters which control pattern's display on the pattern panels.
     */
    protected final D patternDisplayParameters;

    /**
     * Both parts are required non-null at construction, which lets equals and hashCode below
     * dereference them without checks.
     */
    protected BasePatternStorableModel(Q queryModel, D displayParameters)
    {
        this.patternQueryModel = Objects.requireNonNull(queryModel, "Query model can't be null");
        this.patternDisplayParameters = Objects.requireNonNull(displayParameters, "Pattern display parameters can't be null");
    }

    /**
     * @return Pattern appearance customization: colors, flags, etc.
     */
    public D getPatternDisplayParameters()
    {
        return patternDisplayParameters;
    }

    /**
     * @return Model which holds pattern name and pattern query parameters.
     */
    public Q getPatternQueryModel()
    {
        return patternQueryModel;
    }

    /**
     * @return Pattern's name.
     */
    public N getName()
    {
        // Name and parameters are always read through the query model; this class keeps no
        // separate copy of them.
        return patternQueryModel.getPatternName();
    }

    /**
     * @return Pattern's parameters.
     */
    public P getParameters()
    {
        return patternQueryModel.getParameters();
    }

    /**
     * Replaces all values of internal structure with new provided. In case when at least one of new
     * parameters is different from the internal one - the modified copy of model would be returned
     * without side-effect changes to this instance, in other case - this instance itself.
     * @param newParameters New parameters.
     * @param newDisplayParameters New display parameters.
     * @return New model instance with provided parameters, or this.
     */
    public abstract T replaceAllParameters(P newParameters, D newDisplayParameters);

    /**
     * Applies the function matching the concrete type of this model.
     * @param classicStorableOperation A function that operates on {@link ClassicPatternStorableModel} instance.
     * @param fibonacciStorableOperation A function that operates on {@link FibonacciPatternStorableModel} instance.
     * @param <R> Result of operation.
     * @return Result of operation.
     */
    public abstract <R> R match(Function<ClassicPatternStorableModel, R> classicStorableOperation,
                                Function<FibonacciPatternStorableModel, R> fibonacciStorableOperation);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a classic and a Fibonacci model are never equal, even if
        // their parts compare equal.
        if (o == null || getClass() != o.getClass()) return false;

        BasePatternStorableModel<?, ?, ?, ?, ?, ?> that = (BasePatternStorableModel<?, ?, ?, ?, ?, ?>) o;

        // Equality covers exactly the display parameters and the query model. hashCode must
        // combine the same two fields to stay consistent with it.
        if (!patternDisplayParameters.equals(that.patternDisplayParameters)) return false;
        return patternQueryModel.equals(that.patternQueryModel);
    }

    @Override
    public int hashCode() {
        // The standard 31-multiplier combination: with query hash 7 and display hash 3, the result
        // is 31 * 7 + 3 = 220.
        int result = patternQueryModel.hashCode();
        result = 31 * result + patternDisplayParameters.hashCode();
        return result;
    }
}
