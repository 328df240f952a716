/*
 * Checks reading of charts in the java.beans XMLDecoder format. HackedXMLDecoder, with the alert
 * converter registered, turns the old integer showAlert into an AlertShowType and a fit flag.
 * SimpleXmlChartPersistence throws SecurityException when a document names System,
 * FileOutputStream, a Class method reached through String, or a decoder method other than reading
 * its owner. Rectangles, fonts and colours still read back equal.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.persistence.SimpleXmlChartPersistence;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Reading charts saved in the old XML format.
 */
public class HackedXMLDecoderTest {

    /**
     * Wraps the body in the java root element that XMLDecoder expects, encoded as UTF-8.
     */
    private static ByteArrayInputStream xml(String body) {
        String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><java version=\"1.6\" class=\"java.beans.XMLDecoder\">"
                + body + "</java>";
        return new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void oldAlertCodeIsConvertedToAlertShowType() {
        List<Exception> errors = new ArrayList<>();
        // Decoding errors are collected in errors rather than thrown, so the test asserts that the
        // list stays empty.
        HackedXMLDecoder decoder = new HackedXMLDecoder(xml(
                "<object class=\"com.fenvetro.toschart.model.CommonStyleSettings\">"
                        + "<void property=\"showAlert\"><int>3</int></void></object>"), errors::add);
        // The converter must be registered before readObject, or the int would reach the property
        // unconverted.
        decoder.addArgumentConvertor(AlertShowModeConverter.INSTANCE);

        CommonStyleSettings settings = (CommonStyleSettings) decoder.readObject();

        assertTrue(errors.isEmpty());
        // Code 3 is "show" plus "fit alerts to screen".
        assertEquals(AlertShowType.SHOW, settings.getAlertShowMode());
        assertTrue(settings.isFitAlertsToScreen());
    }

    @Test
    public void chartFileCannotCallSystem() {
        try {
            new SimpleXmlChartPersistence().decodeObject(xml(
                    "<object class=\"java.lang.System\" method=\"getProperty\"><string>user.home</string></object>"));
            fail("a saved chart must not reach java.lang.System");
        } catch (SecurityException expected) {
            // the decoder stops at the forbidden class
        }
    }

    @Test
    public void chartFileCannotWriteAFile() throws Exception {
        // The file is given known content first; a FileOutputStream on it would truncate it.
        Path file = Files.createTempFile("chart", ".txt");
        try {
            Files.writeString(file, "kept");
            new SimpleXmlChartPersistence().decodeObject(xml(
                    "<object class=\"java.io.FileOutputStream\"><string>" + file + "</string></object>"));
            fail("a saved chart must not open a file");
        } catch (SecurityException expected) {
            // The content is unchanged, so the file was never opened for writing.
            assertEquals("kept", Files.readString(file));
        } finally {
            Files.delete(file);
        }
    }

    @Test
    public void chartFileCannotLoadAClassByName() {
        try {
            // forName is static on Class, so this call would need String's class methods, and it
            // must be refused.
            new SimpleXmlChartPersistence().decodeObject(xml(
                    "<object class=\"java.lang.String\" method=\"forName\"><string>java.lang.Runtime</string></object>"));
            fail("a saved chart must not reach the methods of java.lang.Class");
        } catch (SecurityException expected) {
            // String has no forName of its own
        }
    }

    @Test
    public void chartFileCannotReplaceTheDecodersResolver() {
        try {
            new SimpleXmlChartPersistence().decodeObject(xml("<void method=\"setValueResolver\">"
                    + "<object class=\"com.fenvetro.evolution.utils.configencoder.SimpleValueResolver\"/></void>"));
            fail("a saved chart may only read the owner of its decoder");
        } catch (SecurityException expected) {
            // only the owner property of the decoder is read
        }
    }

    @Test
    public void savedFieldsFontsAndColoursReadBack() {
        // as the encoder writes a Rectangle (public fields), a Font and a Color in a list
        Object read = new SimpleXmlChartPersistence().decodeObject(xml(
                "<object class=\"java.util.ArrayList\"><void method=\"add\">"
                        + "<object id=\"Rectangle0\" class=\"java.awt.Rectangle\">"
                        + "<void class=\"java.awt.Rectangle\" method=\"getField\"><string>width</string>"
                        + "<void method=\"set\"><object idref=\"Rectangle0\"/><int>3</int></void></void>"
                        + "</object></void><void method=\"add\">"
                        + "<object class=\"java.awt.Font\"><string>Dialog</string><int>1</int><int>12</int></object>"
                        + "</void><void method=\"add\">"
                        + "<object class=\"java.awt.Color\"><int>1</int><int>2</int><int>3</int><int>255</int></object>"
                        + "</void></object>"));

        // Font style 1 is Font.BOLD, and a Color with alpha 255 equals the three-argument opaque
        // Color.
        assertEquals(List.of(new Rectangle(0, 0, 3, 0), new Font("Dialog", Font.BOLD, 12), new Color(1, 2, 3)), read);
    }
}
