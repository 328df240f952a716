package com.fenvetro.toschart.example;

import com.fenvetro.toschart.facade.Charting;

import javax.swing.JMenu;

/**
 * The host frame's "Windows" menu: each item opens one of the library's other components (the thinkScript IDE, the
 * side charts) for the main chart's symbol, in its own window.
 */
public class ExampleWindowsMenu extends JMenu {
    private final ExampleChartingBuilder builder;
    private final Charting charting;

    public ExampleWindowsMenu(ExampleChartingBuilder builder, Charting charting) {
        super("Windows");
        this.builder = builder;
        this.charting = charting;
        add(ExampleThinkScriptIdeFrame.TITLE).addActionListener(e -> new ExampleThinkScriptIdeFrame(charting).setVisible(true));
    }
}
