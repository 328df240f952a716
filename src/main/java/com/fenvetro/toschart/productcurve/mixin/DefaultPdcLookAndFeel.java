/*
 * Holds one fixed instance of each look-and-feel part that the product curve chart asks for, and
 * returns it through the PdcLookAndFeel getters. The UIDefaults constructor builds the parts and
 * delegates to the full constructor, which only stores them. The zooming laf, the component
 * factory and the subgraph border laf are built without the defaults. No getter creates or
 * replaces a part, so every caller receives the same instances for the life of the object.
 */
package com.fenvetro.toschart.productcurve.mixin;

import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.crosshair.laf.DefaultCrosshairLookAndFeel;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DefaultBackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DefaultComponentFactory;
import com.fenvetro.toschart.laf.DefaultDialogComponentFactory;
import com.fenvetro.toschart.laf.DefaultDialogLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontSizeConverter;
import com.fenvetro.toschart.laf.DefaultSubgraphBorderLaf;
import com.fenvetro.toschart.laf.DialogComponentFactory;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.SubgraphBorderLaf;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;
import com.fenvetro.toschart.model.DefaultDataBoxLookAndFeel;
import com.fenvetro.toschart.notification.laf.DefaultNotificationLaf;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;
import com.fenvetro.toschart.stub.laf.DefaultStubLookAndFeel;
import com.fenvetro.toschart.stub.laf.StubLookAndFeel;
import com.fenvetro.toschart.widgets.DefaultFractionalPipsLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.DefaultXAxisLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.yaxis.laf.DefaultYAxisLookAndFeel;
import com.fenvetro.toschart.zooming.laf.DefaultZoomingLaf;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

import javax.swing.UIDefaults;

public class DefaultPdcLookAndFeel implements PdcLookAndFeel {

    /**
     * All fields are final, set once by the full constructor and returned unchanged by the
     * getters.
     */
    private final BackgroundLookAndFeel backgroundLookAndFeel;
    private final DataBoxLookAndFeel dataBoxLookAndFeel;
    private final CrosshairLookAndFeel crosshairLookAndFeel;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final XAxisLookAndFeel xAxisLookAndFeel;
    private final ZoomingLookAndFeel zoomingLookAndFeel;
    private final NotificationLookAndFeel notificationLookAndFeel;
    private final StubLookAndFeel stubLookAndFeel;
    private final FractionalPipsLookAndFeel fractionalPipsLookAndFeel;
    private final ComponentFactory componentFactory;
    private final FontLookAndFeel fontLookAndFeel;
    private final DialogComponentFactory dialogComponentFactory;
    private final SubgraphBorderLaf subgraphBorderLaf;

    /**
     * Builds every defaults-driven part from the same UIDefaults table. The dialog component
     * factory is composed from a dialog laf and a font size converter, both read from that same
     * table.
     */
    public DefaultPdcLookAndFeel(UIDefaults defaults) {
        this(new DefaultBackgroundLookAndFeel(defaults),
            new DefaultDataBoxLookAndFeel(defaults),
            new DefaultCrosshairLookAndFeel(defaults),
            new DefaultYAxisLookAndFeel(defaults),
            new DefaultXAxisLookAndFeel(defaults),
            new DefaultZoomingLaf(),
            new DefaultNotificationLaf(defaults),
            new DefaultStubLookAndFeel(defaults),
            new DefaultFractionalPipsLookAndFeel(defaults),
            new DefaultComponentFactory(),
            new DefaultFontLookAndFeel(defaults),
            new DefaultDialogComponentFactory(new DefaultDialogLookAndFeel(defaults), new DefaultFontSizeConverter(defaults)),
            new DefaultSubgraphBorderLaf());
    }

    /**
     * Takes each part separately, so a caller can mix default and custom parts. The background
     * parameter is typed as DefaultBackgroundLookAndFeel, so only that class or a subclass fits,
     * while the other parameters take interfaces. No argument is checked for null; a null part is
     * stored and later returned as null by its getter.
     */
    public DefaultPdcLookAndFeel(
        DefaultBackgroundLookAndFeel backgroundLookAndFeel,
        DataBoxLookAndFeel dataBoxLookAndFeel,
        CrosshairLookAndFeel crosshairLookAndFeel,
        YAxisLookAndFeel yAxisLookAndFeel,
        XAxisLookAndFeel xAxisLookAndFeel,
        ZoomingLookAndFeel zoomingLookAndFeel,
        NotificationLookAndFeel notificationLookAndFeel,
        StubLookAndFeel stubLookAndFeel,
        FractionalPipsLookAndFeel fractionalPipsLookAndFeel,
        ComponentFactory componentFactory,
        FontLookAndFeel fontLookAndFeel,
        DialogComponentFactory dialogComponentFactory,
        SubgraphBorderLaf subgraphBorderLaf)
    {
        // Each argument goes to the field of the same name, so the order of these assignments has
        // no effect.
        this.backgroundLookAndFeel = backgroundLookAndFeel;
        this.dataBoxLookAndFeel = dataBoxLookAndFeel;
        this.crosshairLookAndFeel = crosshairLookAndFeel;
        this.xAxisLookAndFeel = xAxisLookAndFeel;
        this.yAxisLookAndFeel = yAxisLookAndFeel;
        this.zoomingLookAndFeel = zoomingLookAndFeel;
        this.notificationLookAndFeel = notificationLookAndFeel;
        this.stubLookAndFeel = stubLookAndFeel;
        this.fractionalPipsLookAndFeel = fractionalPipsLookAndFeel;
        this.componentFactory = componentFactory;
        this.fontLookAndFeel = fontLookAndFeel;
        this.dialogComponentFactory = dialogComponentFactory;
        this.subgraphBorderLaf = subgraphBorderLaf;
    }

    @Override
    public DataBoxLookAndFeel getDataBoxLookAndFeel() {
        return dataBoxLookAndFeel;
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLookAndFeel;
    }

    @Override
    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return crosshairLookAndFeel;
    }

    @Override
    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLookAndFeel;
    }

    @Override
    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return xAxisLookAndFeel;
    }

    @Override
    public ZoomingLookAndFeel getZoomingLookAndFeel() {
        return zoomingLookAndFeel;
    }

    @Override
    public NotificationLookAndFeel getNotificationLookAndFeel() {
        return notificationLookAndFeel;
    }

    @Override
    public StubLookAndFeel getStubLookAndFeel() {
        return stubLookAndFeel;
    }

    /**
     * PdcDataBoxRow.update installs this on its value label before each refresh.
     */
    @Override
    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return fractionalPipsLookAndFeel;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLookAndFeel;
    }

    @Override
    public DialogComponentFactory getDialogComponentFactory() {
        // Returns the factory composed in the UIDefaults constructor, or whatever the full
        // constructor was given.
        return dialogComponentFactory;
    }

    @Override
    public SubgraphBorderLaf getSubgraphBorderLaf() {
        // On the UIDefaults path this is a DefaultSubgraphBorderLaf built without the defaults
        // table.
        return subgraphBorderLaf;
    }

}
