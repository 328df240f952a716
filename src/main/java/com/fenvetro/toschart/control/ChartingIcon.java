/*
 * Loads a chart icon either as a pair of sized images or as one default image, and chooses which
 * to return from the look-and-feel size setting.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.gui.LookAndFeelSize;
import com.fenvetro.tos.gui.util.IconFactory;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ChartingIcon {
  private final Icon smallIcon;
  private final Icon bigIcon;

  /**
   * Size-dependent icons come from the size15 and size22 folders; otherwise only the default
   * folder is used and bigIcon stays null.
   */
  public ChartingIcon(final Class claz, final String iconFileName, final boolean sizeDependent) {
    if (sizeDependent) {
      this.smallIcon = IconFactory.makeIcon(claz, "icons/size15/" + iconFileName);
      this.bigIcon = IconFactory.makeIcon(claz, "icons/size22/" + iconFileName);
    } else {
      this.smallIcon = IconFactory.makeIcon(claz, "icons/default/" + iconFileName);
      this.bigIcon = null;
    }
  }

  public Icon getIcon() {
    // If either icon is null the other is returned, so a default-folder icon always yields
    // smallIcon; only when both loaded does the LAFSize setting choose.
    if (smallIcon == null || bigIcon == null) {
      return bigIcon == null ? smallIcon : bigIcon;
    } else {
      return getSizeDependentIcon();
    }
  }

  private Icon getIconDefault() {
    return smallIcon;
  }

  private Icon getSizeDependentIcon() {
    // With no LAFSize entry in UIManager the small icon is used; XL and XXL select the big one.
    final String lafSize = UIManager.getString("LAFSize");
    if (lafSize == null) {
      return getIconDefault();
    }
    switch (LookAndFeelSize.valueOf(lafSize.toUpperCase())) {
      case SMALL:
      case MEDIUM:
      case LARGE:
        return smallIcon;
      case XL:
      case XXL:
        return bigIcon == null ? smallIcon : bigIcon;
      default:
        return getIconDefault();
    }
  }
}
