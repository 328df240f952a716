// Stand-in for the trading platform's icon loader.
package com.fenvetro.tos.gui.util;

import java.awt.Color;
import java.awt.Graphics2D;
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
 * Loads icons and images from class-path resources next to a class. A missing icon gives a blank but
 * visible placeholder, a light-grey square with a one-pixel darker border, of the size its path names
 * ({@code icons/size22/...} gives 22 pixels), else of {@value #PLACEHOLDER_SIZE} pixels; a missing
 * image read as bytes gives a transparent square.
 */
public final class IconFactory {

    static final int PLACEHOLDER_SIZE = 16;
    /** Images read as bytes become cursors, whose hot spots may lie anywhere in 32 x 32 pixels. */
    static final int BYTES_PLACEHOLDER_SIZE = 32;
    private static final Color PLACEHOLDER_FILL = new Color(0xD8D8D8);
    private static final Color PLACEHOLDER_BORDER = new Color(0x909090);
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
        BufferedImage image = placeholder(fileName, PLACEHOLDER_SIZE);
        Graphics2D g = image.createGraphics();
        g.setColor(PLACEHOLDER_BORDER);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(PLACEHOLDER_FILL);
        g.fillRect(1, 1, image.getWidth() - 2, image.getHeight() - 2);
        g.dispose();
        return new ImageIcon(image);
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
