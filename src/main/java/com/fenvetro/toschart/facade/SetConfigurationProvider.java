package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.core.chartsets.StyleSet;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Storage for style sets, study sets and default studies. User and public style sets are looked up
 * through separate methods, and lookups may return null. setStyleSet declares
 * CloneNotSupportedException, so callers must handle it. getStudiesDefaults is applied to new
 * charts. The XML getters are deprecated.
 */
public interface SetConfigurationProvider {
    /**
     * Provides user defined styles
     * @return array of style names
     */
    String[] getStyleSettingList();

    /**
     * Provides public styles
     * @return collection of style names
     */
    List<String> getPublicStyleSetNames();

    /**
     * Provides user style
     * @param name style set name
     * @return style set
     */
    @Nullable
    StyleSet getStyleSet(String name);

    /**
     * Provides public set
     * @param name public style set name
     * @return style set
     */
    @Nullable
    StyleSet getPublicStyleSet(String name);

    /**
     * Puts user style
     * @param name set name
     * @param set set bean
     */
    void setStyleSet(String name, StyleSet set) throws CloneNotSupportedException;

    /**
     * @deprecated
     * Provides style set
     * @param name set name
     * @return string with set in XML
     */
    @Deprecated
    String getStyleSettingXMLString(String name);

    /**
     * Provides user defined study sets
     * @return array of study set names
     */
    String[] getStudySetList();

    /**
     * Provides set of studies
     * @param name study set name
     * @return study set
     */
    @Nullable
    StudySet getStudySet(String name);

    /**
     * Puts user study set
     * @param name study set name
     * @param set study set bean
     */
    void setStudySet(String name, StudySet set);

    /**
     * @deprecated
     * Provides study set
     * @param name study set name
     * @return study set in XML string
     */
    @Deprecated
    String getStudySetXMLString(String name);

    /**
     * Get default studies configuration, will be applied to new charts
     * @return default studies
     */
    List<Indicator> getStudiesDefaults();

    /**
     * Save studies defaults.
     * @param studies default studies
     */
    void setStudiesDefaults(List<Indicator> studies);
}
