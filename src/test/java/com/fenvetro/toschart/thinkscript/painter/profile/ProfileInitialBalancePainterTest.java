/*
 * Paints a Monkey Bars profile that has no bars yet through ProfileInitialBalancePainter onto a
 * blank image, using simple linear axis converters. It then checks that no pixel changed, so the
 * painter must skip such a profile rather than draw an initial-balance bar.
 */
package com.fenvetro.toschart.thinkscript.painter.profile;

import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The Monkey Bars profile's initial-balance bar.
 */
public class ProfileInitialBalancePainterTest {

    @Test
    public void profileOfNoBarsYetIsSkipped() {
        // as the Monkey Bars calculation publishes a new profile, before its copy fills the rows: max bar length 0
        RealMonkeyBarsValue profile = new RealMonkeyBarsValue(100, 101, 3, 4, 100.5, 100f, null, null, null, null,
                laf -> Color.BLUE, 0.25, 100);
        // A new TYPE_INT_RGB image starts all black, so any painted pixel shows up as a nonzero
        // colour.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        // Ten pixels per visible index across 100 pixels, so the visible area spans indexes 0 to
        // 10.
        XAxisConverter x = new XAxisConverter() {
            public double convertCoordinateToVisibleIndex(double pixel) {
                return pixel / 10;
            }

            public double convertVisibleIndexToCoordinate(double index) {
                return index * 10;
            }

            public double calculateVisibleIndexWidth(int pixel) {
                return pixel / 10.0;
            }

            public double convertIndexToVisibleIndex(double index) {
                return index;
            }

            public int getPixelAmount() {
                return 100;
            }
        };
        // Pixel 0 maps to value 105 and pixel 100 to value 95. A value of 100 lands at pixel 50
        // and 101 at pixel 40, both inside the image, so a drawn bar would be caught.
        YAxisConverter y = new YAxisConverter() {
            public double convertCoordinateToValue(double pixel) {
                return 105 - pixel / 10;
            }

            public double convertValueToCoordinate(double value) {
                return (105 - value) * 10;
            }

            public int getPixelHeight() {
                return 100;
            }
        };
        new ProfileInitialBalancePainter<RealMonkeyBarsValue, ProfileModel<RealMonkeyBarsValue>>().paint(
                new ChartGraphics<>(100, 100, image.getGraphics(), ChartLookAndFeel.getLookAndFeel()), 0, profile, x, y,
                null, true);
        // Masking with 0xFFFFFF drops the alpha byte so only the colour is compared with black.
        for (int px = 0; px < 100; px++) {
            for (int py = 0; py < 100; py++) {
                assertEquals(0, image.getRGB(px, py) & 0xFFFFFF);
            }
        }
    }
}
