/*
 * Shows the names of available studies and strategies in a categorized Swing list. Rendering uses
 * a ScriptListCellRenderer built from the script storage, URL and look-and-feel. Selection queries
 * go straight to the inner JList. A fixed prototype value keeps the cell size constant, and
 * tooltips are turned off in the inner list.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.widgets.ExtendedJListWithCategories;
import com.fenvetro.toschart.widgets.ExtendedJListWithCategoriesBehaviour;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import org.jetbrains.annotations.NonNls;

public class AvailableScriptsList extends ExtendedJListWithCategories<String> {
  /**
   * Prototype text whose rendered size sets every cell's width and height, so this string's length
   * bounds the visible name width.
   */
  @NonNls private static final String MAX_STRING = "Long study or strategy name";
  public static final String VIEW_TEXT = LocalizerHook.getString_u("toschart.config.AvailableScriptsList.View", "View...");

  public AvailableScriptsList(final AllScriptsReadonlyStorage scriptsStorage, final String url,
      final ExtendedJListWithCategoriesBehaviour<String> loopbacks, final PatternsLafOwner laf) {
    super("", createInnerList(), new ScriptListCellRenderer(scriptsStorage, url, laf),
        laf.getThinkScriptLaf().getBorderColor(), loopbacks);
    //to have constant size lists
    JList<String> list = getList();
    // With a prototype set, JList sizes all cells from the renderer's output for this value
    // instead of measuring each item, so the list does not resize as contents change.
    list.setPrototypeCellValue(MAX_STRING);
  }

  public String getSelectedValue() {
    return getList().getSelectedValue();
  }

  public List<String> getSelectedValuesList() {
    return getList().getSelectedValuesList();
  }

  public JList<String> getList() {
    return getJList();
  }

  /**
   * Returns a listener whose callbacks do nothing, so focus changes trigger no action from this
   * list.
   */
  protected FocusListener createComboEditorActionListener() {
    return new FocusListener() {
      @Override
      public void focusGained(FocusEvent e) {

      }

      @Override
      public void focusLost(FocusEvent e) {

      }
    };
  }

  private static JList<String> createInnerList() {
    // Starts with an empty DefaultListModel; the overridden getToolTipText returns null, so no
    // tooltip is shown whatever the renderer sets.
    return new JList<String>(new DefaultListModel<String>()) {
      @Override
      public String getToolTipText(MouseEvent mouseEvent) {
        return null;
      }
    };
  }
}
