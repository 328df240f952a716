/*
 * Keeps a combo box of a study's plot names and turns the chosen plot into a suffix for an
 * expression. loadPossiblePlots fills the model from the study's plots, and setSelectedPlot picks
 * an entry by name. appendPlot then adds "." plus the quoted name only when the selection is not
 * the first entry, so the first plot acts as the default. Changes made by this class are wrapped
 * in ec.enter()/ec.leave(), and the listener added by addListener drops item events while
 * ec.busy() reports true.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.InputsHelper;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PlotSelector {
	
	private final DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
	
	private final JComboBox<String> combo = new JComboBox<String>(model);
	
	private final EventController ec = new EventController();
	
	public PlotSelector() {}
	
	/**
	 * Linear search that ignores case; with items "Avg","Upper" the call setSelectedPlot("upper")
	 * selects index 1 and returns true. Without a match it returns false and keeps the current
	 * selection. The finally block runs ec.leave() on both return paths.
	 */
	public boolean setSelectedPlot(String plot) {
		ec.enter();
		try {
			int count = combo.getItemCount();
			for (int i=0; i < count; i++) {
				if ( plot.equalsIgnoreCase( combo.getItemAt(i) ) ) {
					combo.setSelectedIndex(i);
					return true;			
				}
			}
			return false;
		} finally {
			ec.leave();									
		}
	}
	
	void clear() {
		ec.enter();
		model.removeAllElements();
		combo.setEnabled(false);
		ec.leave();
	}
	
	public String getSelectedPlot() {
		return (String) combo.getSelectedItem();
	}
	
	public void loadPossiblePlots(ScriptPublicApi api) {
		loadPossiblePlots(api, false);
	}
	
	public void loadPossiblePlots(ScriptPublicApi study, boolean takeAll) {
		ec.enter();
		model.removeAllElements();		
		for (IBasePlot plot : study.providePlots()) {
			// Constant plots are left out unless takeAll is true.
			if (plot.isConstant() && !takeAll)
				continue;
			model.addElement(plot.getName());			
		}
		ec.leave();
	}
	
	void setSelectedItem(String plot) {
		combo.setSelectedItem(plot);
	}
	
	protected void setEnabled(boolean b) {
		combo.setEnabled(b);		
	}
	
	/**
	 * With items "Avg","Upper" and "Upper" selected, "BB()" becomes "BB()." plus the quoted
	 * "Upper"; with "Avg" selected, or with an empty model, the expression comes back unchanged.
	 */
	public String appendPlot(String expression) {
		if (combo.getModel().getSize() == 0)
			return expression;
		String currentPlot = getSelectedPlot();
		if (!currentPlot.equals(combo.getModel().getElementAt(0)))
			return expression + createPlotSuffix(currentPlot);
		return expression;
	}
	
	public static String createPlotSuffix(String currentPlot) {
		// A null name gives an empty suffix; otherwise "." is followed by the name, quoted by
		// InputsHelper where needed.
		return currentPlot == null ? "" : "." + InputsHelper.quoteIfNeeded(currentPlot);
	}

	public JComponent getControl() {
		return combo;
	}
	
	public void addListener(final Listener listener) {
		combo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Events that arrive while ec reports busy are not forwarded to the listener.
				if ( ec.busy() )
					return;
				listener.onPlotUpdated();
			}			
		});
	}
	
	public interface Listener {
		void onPlotUpdated();
	}	
	
}
