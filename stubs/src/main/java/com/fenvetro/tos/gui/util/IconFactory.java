// Stand-in for the trading platform's icon loader.
package com.fenvetro.tos.gui.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons and images from class-path resources next to a class. A missing resource gives a
 * blank (transparent) square placeholder of the size its path names ({@code icons/size22/...} gives
 * 22 pixels), else of {@value #PLACEHOLDER_SIZE} pixels for icons.
 */
public final class IconFactory {

    static final int PLACEHOLDER_SIZE = 16;
    /** Images read as bytes become cursors, whose hot spots may lie anywhere in 32 x 32 pixels. */
    static final int BYTES_PLACEHOLDER_SIZE = 32;
    private static final Pattern SIZE_IN_PATH = Pattern.compile("size(\\d+)/");

    private IconFactory() {
    }

    /**
     * @param baseClass the resource name is resolved relative to this class
     */
    public static Icon makeIcon(Class<?> baseClass, String fileName) {
        java.net.URL url = baseClass.getResource(fileName);
        if (url != null)
            return new ImageIcon(url);
        return new ImageIcon(placeholder(fileName, PLACEHOLDER_SIZE));
    }

    /**
     * @return the bytes of the resource, or a blank PNG placeholder (32 pixels unless the path
     *         names a size) when it is missing
     */
    public static byte[] makeBytes(Class<?> baseClass, String fileName) {
        try (InputStream in = baseClass.getResourceAsStream(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(out);
            } else {
                ImageIO.write(placeholder(fileName, BYTES_PLACEHOLDER_SIZE), "png", out);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BufferedImage placeholder(String fileName, int defaultSize) {
        Matcher m = SIZE_IN_PATH.matcher(fileName);
        int size = m.find() ? Integer.parseInt(m.group(1)) : defaultSize;
        return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    }
}
