/*
 * Supplies the MyTools dialog with its owner window, tool list, study and style set names, dialog
 * properties and look-and-feel when no particular chart is the context. Every lookup goes through
 * the chart that ChartGroupManager reports as some chart. With no chart, it falls back to a null
 * owner, empty set lists, no title images and the look-and-feel owner given to the constructor.
 * The set source starts as an empty stub and is replaced, once, by the sets manager of the first
 * chart found. Look-and-feel is resolved again on every call.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.chartsets.ChartingSetsAvailable;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLookAndFeel;
import com.fenvetro.toschart.drawings.laf.DrawingsLookAndFeel;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.properties.MyToolDialogProperties;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DialogComponentFactory;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;

import java.awt.Image;
import java.awt.Window;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * My tools dialog context provider, used when the dialog is shown without context.
 */
public class MyToolsGlobalContextProvider implements MyToolsDialogContextProvider {
    /**
     * Returns only empty collections, so the set getters work before any chart exists. Its
     * identity also marks "no real set provider yet" in getSetConfigurationProvider.
     */
    private static final ChartingSetsAvailable STUB_SET_PROVIDER = new ChartingSetsAvailable() {
        @Override
        public List<String> getStylesList() {
            return Collections.emptyList();
        }

        @Override
        public List<String> getStudiesSetList() {
            return Collections.emptyList();
        }

        @Override
        public List<String> getPublicStylesList() {
            return Collections.emptyList();
        }

        @Override
        public Set<String> getUserStudies() {
            return Collections.emptySet();
        }
    };

    private final MyToolsLafOwner myToolsLafOwner;
    /**
     * Stays the stub until a chart is found, is then replaced by that chart's sets manager, and is
     * never reset.
     */
    private ChartingSetsAvailable setConfigurationProvider = STUB_SET_PROVIDER;

    public MyToolsGlobalContextProvider(MyToolsLafOwner myToolsLafOwner) {
        this.myToolsLafOwner = myToolsLafOwner;
    }

    @Override
    public Window getOwner() {
        // With no chart open, the dialog gets a null owner window.
        Chart someChart = getSomeChart();
        return someChart == null ? null : someChart.getParentWindow();
    }

    @Override
    public Collection<Tool> getTools() {
        // Offers every Tool constant, independent of any chart.
        return Arrays.asList(Tool.values());
    }

    @Override
    public Map<String, List<String>> getStudySets() {
         List<String> studySetList =  getSetConfigurationProvider().getStudiesSetList();
         // Collections.sort sorts the list returned by the set provider in place before it is
         // grouped by GuiUtils.splitList. The style and public style getters below follow the same
         // steps.
         Collections.sort(studySetList);
         return getSetNameMap(studySetList);
    }

    @Override
    public Map<String, List<String>> getStyleSets() {
        List<String> styleSetList = getSetConfigurationProvider().getStylesList();
        Collections.sort(styleSetList);
        return getSetNameMap(styleSetList);
    }

    @Override
    public Map<String, List<String>> getPublicStyleSets() {
        List<String> publicStyles = getSetConfigurationProvider().getPublicStylesList();
        Collections.sort(publicStyles);
        return getSetNameMap(publicStyles);
    }

    @Override
    public Set<String> getUserStudies() {
        return getSetConfigurationProvider().getUserStudies();
    }

    @Override
    public MyToolDialogProperties getMyToolDialogProperties() {
        // Dialog properties live in the general properties of the ChartGroupManager singleton, so
        // they are shared by all charts, and saveMyToolDialogProperties writes back to the same
        // place.
        return ChartGroupManager.getInstance().getGeneralProperties().getMyToolDialogProperties();
    }

    @Override
    public void saveMyToolDialogProperties(MyToolDialogProperties myToolDialogProperties) {
        ChartGroupManager.getInstance().getGeneralProperties().setMyToolDialogProperties(myToolDialogProperties);
    }

    @Override
    public MyToolsActionBroadcaster getActionBroadcaster() {
        // The global broadcaster. MyToolsPanelContextProvider overrides this to target one chart.
        return DefaultActionBroadcaster.getInstance();
    }

    @Override
    public List<? extends Image> getApplicationTitleImages() {
        // When no chart exists, like getOwner, this falls back to no title images.
        Chart someChart = getSomeChart();
        if (someChart == null) {
            return Collections.emptyList();
        }
        return someChart.getContext().getConfigurationProvider().getApplicationTitleImages();
    }

    private static Chart getSomeChart() {
        return ChartGroupManager.getInstance().getSomeChart();
    }

    private static Map<String, List<String>> getSetNameMap(List<String> names) {
        return GuiUtils.splitList(names);
    }

    private ChartingSetsAvailable getSetConfigurationProvider() {
        // The identity check means a lookup is tried only while the stub is in place. With no
        // chart it stays the stub and is retried on the next call. After the swap, the first
        // chart's sets manager stays in use even if that chart later changes.
        if (setConfigurationProvider == STUB_SET_PROVIDER) {
            Chart someChart = getSomeChart();
            if (someChart != null) {
                setConfigurationProvider = someChart.getSetsManager();
            }
        }
        return setConfigurationProvider;
    }

    @Override
    public MyToolsLookAndFeel getMyToolsLookAndFeel() {
        return getLafOwner().getMyToolsLookAndFeel();
    }

    @Override
    public BaseIconsLookAndFeel getBaseIconsLookAndFeel() {
        return getLafOwner().getBaseIconsLookAndFeel();
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return getLafOwner().getComponentFactory();
    }

    @Override
    public DialogComponentFactory getDialogComponentFactory() {
        return getLafOwner().getDialogComponentFactory();
    }

    @Override
    public FontSizeConverter getFontSizeConverter() {
        return getLafOwner().getFontSizeConverter();
    }

    @Override
    public DrawingsLookAndFeel getDrawingsLookAndFeel() {
        return getLafOwner().getDrawingsLookAndFeel();
    }

    @Override
    public StudiesLookAndFeel getStudiesLookAndFeel() {
        return getLafOwner().getStudiesLookAndFeel();
    }

    @Override
    public StyleSettingsLookAndFeel getStyleSettingsLookAndFeel() {
        return getLafOwner().getStyleSettingsLookAndFeel();
    }

    /**
     * Unlike the set provider, this is not cached. Each look-and-feel getter above follows
     * whichever chart ChartGroupManager returns at that moment and uses the constructor's owner
     * only when there is none.
     */
    private MyToolsLafOwner getLafOwner() {
        Chart someChart = getSomeChart();
        if (someChart == null) {
            return myToolsLafOwner;
        }
        return someChart.getContext().getLookAndFeel();
    }
}
