/*
 * Holds a file-name template and a count. On the first getIcons call it formats the template with
 * each index from 0 to count minus one, passes each name with baseClass to IconFactory.makeIcon,
 * and caches the resulting array.
 */
package com.fenvetro.toschart.patterns.laf;

import com.fenvetro.tos.gui.util.IconFactory;

import javax.swing.Icon;

public class SensitivityIconsSequence {

    private final int iconsSequenceLength;
    private final Class<?> baseClass;
    private final String fileNameTemplate;

    private Icon[] icons;

    public SensitivityIconsSequence(String fileNameTemplate, Class<?> baseClass, int iconsSequenceLength) {
        this.fileNameTemplate = fileNameTemplate;
        this.baseClass = baseClass;
        this.iconsSequenceLength = iconsSequenceLength;
    }

    public Icon[] getIcons() {
        // Later calls return the same cached array, so all callers share it. A count of zero
        // yields an empty array, and a negative count throws NegativeArraySizeException.
        if (icons == null) {
            icons = createIconsSequence();
        }

        return icons;
    }

    private Icon[] createIconsSequence() {
        Icon[] icons = new Icon[iconsSequenceLength];
        for (int i = 0; i < iconsSequenceLength; ++i) {
            icons[i] = createIcon(i);
        }

        return icons;
    }

    private Icon createIcon(int index) {
        return IconFactory.makeIcon(baseClass, String.format(fileNameTemplate, index));
    }
}
