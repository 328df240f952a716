/*
 * Swing action, labelled with the localized "Correct this bar..." text, that opens the manual
 * correction dialog for one bar. The subscription key, chart item, bar index, corrections model,
 * look-and-feel owner and formatter are fixed at construction and passed unchanged to
 * ManualCorrectorDialog each time the action fires. The dialog's owner window is resolved from the
 * event source at that moment, so the dialog is parented to whichever window triggered it.
 */
package com.fenvetro.toschart.correction.ui;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.utils.UiUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowCorrectionDialogAction extends AbstractAction {
    /**
     * Localized label, falling back to the English text when no translation is found; passed to
     * super as the action's name.
     */
    public static final String CORRECT_THIS_BAR = LocalizerHook.getString_u("toschart.correction.ui.ShowCorrectionDialogAction.CorrectThisBar", "Correct this bar...");
    private final RegularSubscriptionKey key;
    private final ChartItem chartItem;
    /**
     * The bar index is fixed per action, so each bar needs its own action instance.
     */
    private final int index;
    private final MutableCorrectionsModel correctionsModel;
    private final ToschartThinkScriptLafOwner lafOwner;
    private final ChartFormatter chartFormatter;

    public ShowCorrectionDialogAction(RegularSubscriptionKey key, ChartItem chartItem, int index,
                                      MutableCorrectionsModel correctionsModel, ToschartThinkScriptLafOwner lafOwner,
                                      ChartFormatter chartFormatter) {
        super(CORRECT_THIS_BAR);
        this.key = key;
        this.chartItem = chartItem;
        this.index = index;
        this.correctionsModel = correctionsModel;
        this.lafOwner = lafOwner;
        this.chartFormatter = chartFormatter;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // The owner is found from the component that fired the event, not from any stored window.
        Window myOwner = UiUtils.getWindowForEventSource(e.getSource());

        ManualCorrectorDialog dlg = new ManualCorrectorDialog(myOwner, lafOwner, key, chartItem, index, correctionsModel, chartFormatter);
        // Display is delegated to Dialogs.showDialog, so modality and placement are decided there.
        Dialogs.showDialog(dlg);
    }
}
