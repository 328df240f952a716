package com.fenvetro.toschart.databox.floating.rows;

import com.fenvetro.toschart.databox.DataBoxViewListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is corresponding one component in data box, if it's needed.
 *
 * Represents one row in Data Box which can be hidden depending on current time/point.
 * @param <L> laf
 */
public interface FloatingDataBoxRow<L> extends DataBoxViewListener<L> {
    /**
     * Priorities order the rows of the floating data box.
     */
    int DATE_PRIORITY = 0;
    int Y_PRIORITY = 50;
    int TITLE_PRIORITY = 100;
    int HLOC_PRIORITY = 150;

    /**
     * Seasonality and PDC reuse HLOC_PRIORITY, so they tie with the HLOC rows instead of getting a
     * slot of their own.
     */
    int SEASONALITY_PRIORITY = HLOC_PRIORITY;
    int PDC_PRIORITY = HLOC_PRIORITY;
    int VOLUME_PRIORITY = 300;

    int STUDY_PRIORITY = 350;
    int LIKEFOLIO_PRIORITY = 375;

    int PATTERN_PRIORITY = 400;

    /**
     * The component left for displaying name i.e. "Date:"
     *
     * @return - component
     */
    @NotNull
    JComponent getNameComponent();

    /**
     * The component right for displaying value.
     *
     * @return - component, may be null
     */
    @Nullable
    JComponent getValueComponent();
}
