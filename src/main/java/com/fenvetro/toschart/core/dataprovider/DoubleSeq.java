package com.fenvetro.toschart.core.dataprovider;

/**
 * Thread safe double sequence
 */
public interface DoubleSeq {

    /**
     * Возвращает прочитанное или высчитанное значение с указанным индексом.
     * В случае расчета значения, которое не существует, возвращается <code>Double.NaN</code>
     */
    double getValue(int index);
}
