package com.fenvetro.toschart.core.data;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;

/**
 * интерфейс возвращающий все возможные значени данного интервала
 */
public interface CommonChartData {

    <T> T getCommonValue(CommonObjectKey<T> key);
}
