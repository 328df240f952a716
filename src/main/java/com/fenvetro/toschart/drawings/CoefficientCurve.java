package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.model.Utils;

/**
 * Coefficient curves.
 */
public abstract class CoefficientCurve extends Curve {
    private boolean hidden = false;

    protected CoefficientCurve() {
    }

    protected CoefficientCurve(CoefficientCurve curve) {
        super(curve);
        this.hidden = curve.hidden;
    }

    protected CoefficientCurve(CustomColor color, int style, int width) {
        super(color, style, width);
    }

    protected CoefficientCurve(CustomColor color, int style, int width, boolean hidden) {
        this(color, style, width);
        this.hidden = hidden;
    }

    /**
     * The coefficient as a fraction of the range. For example, 0.618 stands for 61.8%.
     */
    public abstract double getKoeff();

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Returns name of the action that hide level
     */
    public String getHideActionName() {
        // The name ends with two spaces, one from getCurveName and one added here.
        return ActionItem.HIDE_CURVE.getActionName() + " " + getCurveName() + " ";
    }

    /**
     * Returns name of curve (name + percentage)
     */
    public String getCurveName() {
        // Utils.round returns an integer here, so it is divided by 10.0 to keep the tenths digit.
        // For example, 0.618 gives 618 / 10.0 = 61.8, shown as "61.8% ".
        return (Utils.round(getKoeff() * 1000.0) / 10.0) + "% ";
    }
}
