/*
 * Base for top-panel drop-down buttons that show a name and a value derived from the subscription
 * key. It builds a flat drop-down button, sets its value from the current key, and keeps the value
 * current by listening to the subscription model. The popup comes from a provider that wraps new
 * subclass content in a new JPopupMenu on each call. Subclasses supply the value text and the
 * popup content.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredSourceDataInfoProvider;
import com.fenvetro.toschart.laf.DropDownButtonControl;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

abstract class TopPanelButtonCreator {
    private final FredSourceDataInfoProvider sourceDataInfoProvider;
    private final NameValueButton button;

    protected TopPanelButtonCreator(String buttonName, FredLookAndFeel laf, FredSubscriptionMutableModel subscriptionModel,
                                    FredSourceDataInfoProvider sourceDataInfoProvider) {
        this.sourceDataInfoProvider = sourceDataInfoProvider;
        // formatButtonValue is called here from the base constructor, before any subclass fields
        // are set, so implementations must not depend on their own instance fields.
        button = createButton(buttonName, laf, subscriptionModel);
        // The initial value is set in createButton; this listener only handles later key changes.
        subscriptionModel.addSubscriptionListener(key -> button.setValue(formatButtonValue(key)));
    }

    private NameValueButton createButton(String buttonName, FredLookAndFeel laf, FredSubscriptionMutableModel subscriptionModel) {
        DropDownButtonControl buttonControl = laf.getComponentFactory().createFlatDropDownButton();
        buttonControl.setPopupMenuProvider(() -> createPopupMenu(laf, subscriptionModel));
        NameValueButton button = new NameValueButton(buttonControl.getButton(), buttonName);
        button.setValue(formatButtonValue(subscriptionModel.getSubscriptionKey()));
        return button;
    }

    private JPopupMenu createPopupMenu(FredLookAndFeel laf, FredSubscriptionMutableModel subscriptionModel) {
        JPopupMenu menu = new JPopupMenu();
        // The content is rebuilt for each menu, so it reflects the key at the time the menu is
        // built.
        menu.add(createPopupContent(laf, subscriptionModel));
        return menu;
    }

    protected abstract String formatButtonValue(FredSubscriptionKey subscriptionKey);

    protected abstract JComponent createPopupContent(FredLookAndFeel laf, FredSubscriptionMutableModel subscriptionModel);

    public NameValueButton getButton() {
        return button;
    }

    protected FredSourceDataInfoProvider getSourceDataInfoProvider() {
        return sourceDataInfoProvider;
    }
}
