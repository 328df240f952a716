package com.fenvetro.toschart.widgets;

import com.fenvetro.gui.LookAndFeelSize;
import com.fenvetro.tos.gui.util.IconFactory;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

/**
 * Holds a small and an optional big icon. UIManager keys, when set, take priority over these icons
 * each time an icon is looked up.
 */
@NonNls
public class IconInfo {
    private final Icon smallIcon;
    private final Icon bigIcon;

    private Object smallIconKey;
    private Object bigIconKey;

    /**
     * @param iconFileName  the filename of icon
     * @param sizeDependent if <code>sizeDependent</code> is <code>true</code>, small and big icons are loaded from
     *                      the size-dependent folders; otherwise, only the default icon is loaded and the big
     *                      icon is <code>null</code>.
     * @param baseClass     the class used to load the icon resources.
     */
    public IconInfo(@NonNls String iconFileName, boolean sizeDependent, Class<?> baseClass) {
        // Size-dependent icons come from the size15 and size22 folders. Otherwise bigIcon stays
        // null, so XL and XXL fall back to the small icon.
        if (sizeDependent) {
            smallIcon = makeIcon(baseClass, "icons/size15/" + iconFileName);
            bigIcon = makeIcon(baseClass, "icons/size22/" + iconFileName);
        } else {
            smallIcon = makeIcon(baseClass, "icons/default/" + iconFileName);
            bigIcon = null;
        }
    }

    /**
     * Creates <code>IconInfo</code> with looking up icons in the {@link UIManager} using <b>
     * smallIconKey and bigIconKey
     * </b>.
     * If no entry was found for these keys, then
     * default size-dependent/size-independent icons would be loaded from the path {@code iconFileName}.
     *
     * @param iconFileName  the filename of icon
     * @param sizeDependent if <code>sizeDependent</code> is <code>true</code>, small and big icons are loaded from
     *                      the size-dependent folders; otherwise, only the default icon is loaded and the big
     *                      icon is <code>null</code>.
     * @param baseClass     the class used to load the icon resources.
     * @param smallIconKey  the key of small icon to be looked up in the {@link UIManager}.
     * @param bigIconKey    the key of big icon to be looked up in the {@link UIManager}.
     */
    public IconInfo(@NonNls String iconFileName, boolean sizeDependent, @NonNls Object smallIconKey, Object bigIconKey, Class<?> baseClass) {
        this(iconFileName, sizeDependent, baseClass);
        this.smallIconKey = smallIconKey;
        this.bigIconKey = bigIconKey;
    }

    /**
     * No keys and no big icon, so every getter returns iconSmall.
     */
    public IconInfo(Icon iconSmall) {
        smallIcon = iconSmall;
        bigIcon = null;
    }

    /**
     * Default method - returns the small icon without looking it up in the look and feel.
     */
    public Icon getIconDefault() {
        return smallIcon;
    }

    /**
     * A null key skips the UIManager lookup. A key with no entry also falls back to defaultIcon,
     * which may itself be null.
     */
    private static Icon getIconFromLaf(Icon defaultIcon, Object iconLafKey) {
        Icon icon = iconLafKey == null ? null : UIManager.getIcon(iconLafKey);
        return icon == null ? defaultIcon : icon;
    }

    private Icon getSmallIcon() {
        return getIconFromLaf(smallIcon, smallIconKey);
    }

    private Icon getBigIcon() {
        return getIconFromLaf(bigIcon, bigIconKey);
    }

    /**
     * Returns size-dependent Icon; icon is returned based on the look and feel size:
     * if no size is set - returns smallIcon.
     *
     * @return <code>Icon</code> instance
     */
    public Icon getSizeDependentIcon() {
        // Without a LAFSize entry, smallIconKey is ignored and the plain small icon is returned.
        final String lafSize = UIManager.getString("LAFSize");
        if (lafSize == null) {
            return getIconDefault();
        }


        // valueOf throws IllegalArgumentException when the upper-cased string names no
        // LookAndFeelSize constant.
        switch (LookAndFeelSize.valueOf(lafSize.toUpperCase())) {
            case SMALL:
            case MEDIUM:
            case LARGE:
                return getSmallIcon();
            case XL:
            case XXL:
                Icon loadedBigIcon = getBigIcon();
                // Falls back to the small icon when neither bigIconKey nor the size22 resource
                // yields one.
                return loadedBigIcon == null ? getSmallIcon() : loadedBigIcon;
            default:
                return getIconDefault();
        }
    }

    private static Icon makeIcon(Class<?> baseClass, String filePath) {
        return IconFactory.makeIcon(baseClass, filePath);
    }
}
