package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.rmi.task.RMIServiceImplementation;
import com.fenvetro.tos.patterns.PatternServer;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.patterns.mixins.PatternsComponentMixin;
import com.fenvetro.toschart.patterns.mixins.PatternsSubgraphMixin;
import com.fenvetro.toschart.patterns.mixins.PatternsUtil;
import com.fenvetro.toschart.patterns.model.GlobalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;
import com.fenvetro.toschart.patterns.service.PatternAgent;
import com.fenvetro.toschart.patterns.service.PatternService;
import com.fenvetro.toschart.patterns.service.RmiPatternDataProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The patterns of one chart: its patterns model (the local part kept in the chart model), a pattern service that asks
 * the platform's pattern server through the chart's RMI client, and the subgraph and whole-component mixins over them.
 */
public class ExamplePatterns {
    private final PatternsSubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> subgraphMixin;
    private final PatternsComponentMixin<ChartLookAndFeel> componentMixin;

    public ExamplePatterns(ChartContext context, @Nullable RMIClient rmiClient) {
        PatternAgent agent = new PatternService(new RmiPatternDataProvider(rmiClient)).createAgent();
        PatternsModel model = new PatternsModel(
                PatternsUtil.createLocalPatternsModel(context.getChartModel(), context, agent),
                new GlobalPatternsModel());
        subgraphMixin = new PatternsSubgraphMixin<>(context, model, agent);
        componentMixin = new PatternsComponentMixin<>(model, context);
    }

    /**
     * Starts the pattern server over the history at the address of the system property {@value PatternServer#ADDRESS}
     * and returns an RMI client connected to it. With a describer's client, the server also passes the describer's
     * calls on to it, so that the one client reaches both.
     */
    public static RMIClient startServer(QDHistory history, @Nullable RMIClient describerClient) {
        String address = System.getProperty(PatternServer.ADDRESS, PatternServer.DEFAULT_ADDRESS);
        RMIEndpoint server = PatternServer.start(history, address);
        if (describerClient != null) {
            server.getServer().export(new RMIServiceImplementation<>(describerClient.getProxy(DescriberService.class),
                    DescriberService.class));
        }
        RMIEndpoint client = RMIEndpoint.createEndpoint(RMIEndpoint.Side.CLIENT);
        client.connect(address);
        return client.getClient();
    }

    public PatternsSubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> getSubgraphMixin() {
        return subgraphMixin;
    }

    /**
     * The given whole-component mixins with the Patterns button's mixin added.
     */
    public List<WholeComponentMixin<ChartLookAndFeel>> withComponentMixin(
            List<WholeComponentMixin<ChartLookAndFeel>> mixins) {
        List<WholeComponentMixin<ChartLookAndFeel>> result = new ArrayList<>(mixins);
        result.add(componentMixin);
        return result;
    }
}
