package com.fenvetro.toschart.example;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.ide.ThinkScriptIDEComponent;
import com.fenvetro.toschart.ide.ThinkScriptIdeClickStreamReporter;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * The host's thinkScript IDE window: the library's {@link ThinkScriptIDEComponent} over the chart's configuration
 * provider (its user scripts, editor configuration, script storage and sharing service), so the scripts saved here
 * are the chart's; clicks are reported to a reporter that does nothing.
 */
public class ExampleThinkScriptIdeFrame extends JFrame {
    public static final String TITLE = "thinkScript IDE";

    private final ThinkScriptIDEComponent ide;

    public ExampleThinkScriptIdeFrame(Charting charting) {
        super(TITLE);
        ChartContext context = charting.getChart().getContext();
        ConfigurationProviderWrapper configuration = context.getConfigurationProvider();
        ide = new ThinkScriptIDEComponent(context.getLookAndFeel(),
                new JLabel("Create a study or strategy, or open one from the list", SwingConstants.CENTER),
                configuration.getUserScriptsStorage(), configuration.takeScriptEditorConfigurationProvider(),
                configuration.getScriptConfigurationProvider(), configuration.getSharingService(),
                new ThinkScriptIdeClickStreamReporter(TITLE, TITLE, (category, action, parameters) -> { }));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().add(ide, BorderLayout.CENTER);
        setSize(1100, 700);
        setLocationRelativeTo(charting.getChartComponent());
    }

    public ThinkScriptIDEComponent getIde() {
        return ide;
    }
}
