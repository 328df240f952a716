package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.persistence.SimpleXmlChartPersistence;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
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

    private static ByteArrayInputStream xml(String body) {
        String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><java version=\"1.6\" class=\"java.beans.XMLDecoder\">"
                + body + "</java>";
        return new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void oldAlertCodeIsConvertedToAlertShowType() {
        List<Exception> errors = new ArrayList<>();
        HackedXMLDecoder decoder = new HackedXMLDecoder(xml(
                "<object class=\"com.fenvetro.toschart.model.CommonStyleSettings\">"
                        + "<void property=\"showAlert\"><int>3</int></void></object>"), errors::add);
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
}
