/*
 * Contract for a date picker holding a millisecond time, with change listeners and a focus owner.
 */
package com.fenvetro.toschart.widgets;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public interface DateSelector extends ErrorProneComponent<JComponent> {

    long getTimeInMillis();

    void setTimeInMillis(long timeInMillis);

    void addChangeListener(ChangeListener tl);

    JComponent getFocusOwner();
}
