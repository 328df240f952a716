/*
 * Holds what is known about one script: its input descriptions, default chart location, script
 * type, size and zero-base flags, and the set of hiding modes. Valid descriptions come only from
 * create, which sets invalid to false. The shared DESCRIPTION_FOR_INVALID constant is the one
 * instance marked invalid. The constructor rejects a null location or script type and snapshots
 * the hiding modes into an unmodifiable set.
 */
package com.fenvetro.toschart.thinkscript.description;

import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public final class ThinkscriptDescription {

    /**
     * Marked invalid, with no inputs, no hiding modes, a base location, the study script type, and
     * both flags false.
     */
    public static final ThinkscriptDescription DESCRIPTION_FOR_INVALID = new ThinkscriptDescription(
            true,
            ThinkscriptInputsDescription.DESCRIPTION_FOR_INVALID,
            IndicatorLocation.BASE,
            ScriptType.STUDY,
            false,
            EnumSet.noneOf(HidingMode.class),
            false
    );

    private final boolean invalid;

    private final ThinkscriptInputsDescription inputDescriptions;

    private final IndicatorLocation indicatorLocation;

    private final ScriptType scriptType;

    private final boolean realSize;

    private final Set<HidingMode> hidingModes;

    private final boolean zerobase;

    /**
     * Unlike location and script type, inputDescriptions is not null-checked, so a null passed
     * here is stored as is.
     */
    public static ThinkscriptDescription create(
            IndicatorLocation indicatorLocation,
            ThinkscriptInputsDescription inputDescriptions,
            ScriptType scriptType,
            boolean realSize,
            Set<HidingMode> hidingModes,
            boolean zerobase
    ) {
        return new ThinkscriptDescription(
                false,
                inputDescriptions,
                indicatorLocation,
                scriptType,
                realSize,
                hidingModes,
                zerobase
        );
    }

    private ThinkscriptDescription(
            boolean invalid,
            ThinkscriptInputsDescription inputDescriptions,
            IndicatorLocation indicatorLocation,
            ScriptType scriptType,
            boolean realSize,
            Set<HidingMode> hidingModes,
            boolean zerobase
    ) {
        this.invalid = invalid;
        this.inputDescriptions = inputDescriptions;
        this.indicatorLocation = Objects.requireNonNull(indicatorLocation);
        this.scriptType = Objects.requireNonNull(scriptType);
        this.realSize = realSize;
        // EnumSet.copyOf on a plain Collection throws IllegalArgumentException when that
        // collection is empty and not itself an EnumSet, so callers should pass EnumSet.noneOf
        // when there are no modes, as the invalid constant does. The copy also detaches this field
        // from later edits to the caller's set.
        this.hidingModes = Collections.unmodifiableSet(EnumSet.copyOf(hidingModes));
        this.zerobase = zerobase;
    }

    public boolean isRealSize() {
        return realSize;
    }

    public IndicatorLocation getIndicatorLocation(IndicatorType type) {
        // THERMO indicators always go to the lower area, whatever location was stored, while every
        // other type gets the stored location.
        return type == IndicatorType.THERMO ? IndicatorLocation.LOWER : this.indicatorLocation;
    }

    public ScriptType getScriptType() {
        return scriptType;
    }

    public Set<HidingMode> getHidingModes() {
        return hidingModes;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public ThinkscriptInputsDescription getInputDescriptions() {
        return inputDescriptions;
    }

    public boolean isZerobase() {
        return zerobase;
    }

    @NonNls
    @Override
    public String toString() {
        return "ThinkscriptDescription{" +
                "invalid=" + invalid +
                ", inputDescriptions=" + inputDescriptions +
                ", indicatorLocation=" + indicatorLocation +
                ", scriptType=" + scriptType +
                ", realSize=" + realSize +
                ", hidingModes=" + hidingModes +
                ", zerobase=" + zerobase +
                '}';
    }
}
