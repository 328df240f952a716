/*
 * Computes the label step for a logarithmic axis in decades, where niceNumbersQuantity is
 * log10(max/min); invalid input returns -1. When the rounded-up decade count reaches the label
 * limit, the step is ceil(decades/limit): for 1 to 1e12 with 5 labels, 12/5 gives a step of 3.
 * Otherwise reduceStep halves the step: with 2 decades and 5 labels, step 1 gives 2 labels, 0.5
 * gives 4 and 0.25 gives 8. It stops there and returns 0.5, the last halving that stayed below the
 * limit.
 */
package com.fenvetro.toschart.core;

public class LogAxisStepCalculator {

    private final int maxLabelsQuantity;
    private final double niceNumbersQuantity;

    private LogAxisStepCalculator(int maxLabelsQuantity, double min, double max) {
        this.maxLabelsQuantity = maxLabelsQuantity;
        this.niceNumbersQuantity = (Math.log10(max / min));
    }

    public static double calculate(int maxLabelsQuantity, double min, double max) {
        if (!areInputsValid(maxLabelsQuantity, min, max)) return -1;
        return new LogAxisStepCalculator(maxLabelsQuantity, min, max).calculateStep();
    }

    private double calculateStep() {
        //getRoundedNiceNumbersQuantity - reference value
        double roundedNiceNumbersQuantity = getRoundedNiceNumbersQuantity();
        if (roundedNiceNumbersQuantity < maxLabelsQuantity) {
            return reduceStep();
        } else {
            //dividing the quantity of nice numbers into reference values 
            return Math.ceil(roundedNiceNumbersQuantity / maxLabelsQuantity);
        }
    }


    public double getRoundedNiceNumbersQuantity() {
        return Math.ceil(niceNumbersQuantity);
    }

    private double reduceStep() {
        double step = 1;
        double displayedLabelsQuantity = niceNumbersQuantity;
        while (displayedLabelsQuantity < maxLabelsQuantity) {
            step = step / 2;
            displayedLabelsQuantity = niceNumbersQuantity / step;
        }
        return step * 2;
    }

    private static boolean areInputsValid(int maxLabelsQuantity, double min, double max) {
        return min < max && min > 0 && maxLabelsQuantity > 0;
    }
}
