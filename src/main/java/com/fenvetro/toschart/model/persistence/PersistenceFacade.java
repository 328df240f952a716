/*
 * Writes objects with the compact chart persistence and reads them back in either compact or XML
 * form, to and from files, streams and strings. Encoding goes through getMainPersistence unless a
 * persistence is passed in. decodeObject first chooses the format by checking the stream with
 * PersistenceUtil, then passes that same stream to the chosen persistence. The file helpers log a
 * missing file instead of throwing; loading then returns null.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.UnitTestState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Facade, that hides different implementations for XML and compact format
 */
public class PersistenceFacade {

    private static final Logging log = Logging.getLogging(PersistenceFacade.class);

    private PersistenceFacade() {
    }

    /**
     * The single place that fixes the output format; every encode path without an explicit
     * persistence ends here.
     */
    private static ChartPersistence getMainPersistence() {
        return CompactChartPersistence.getInstance();
    }

    public static void saveObjectToFile(Object object, String filename) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(filename));
            PersistenceFacade.encodeObject(object, bos);
        } catch (FileNotFoundException e) {
            log.error(e.getMessage(), e);
        } catch (SecurityException se) {
            // A SecurityException is logged only in unit-test mode; otherwise it is dropped
            // without a trace and the method returns normally.
            if (UnitTestState.testMode)
                log.debug("Charting - " + se);
        } finally {
            // Runs even when encoding throws, so the file is closed; other runtime exceptions from
            // encodeObject still propagate after the close.
            try {
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    public static void encodeObject(Object object, OutputStream out) {
        getMainPersistence().encodeObject(object, out);
    }

    public static String encodeToString(Object object) {
        return encodeToString(object, getMainPersistence());
    }

    public static String encodeToString(Object object, ChartPersistence persitence) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        persitence.encodeObject(object, baos);
        String result;
        try {
            // Every Java platform must support UTF-8, so the fallback to the default charset is
            // not expected to run.
            result = baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = baos.toString();
        }
        // Strips leading and trailing whitespace, for example a trailing newline, from the encoded
        // text before returning it.
        result = result.trim();
        return result;
    }

    public static Object loadObjectFromFile(String filename) {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(filename));
            return PersistenceFacade.decodeObject(bis);
        } catch (FileNotFoundException e) {
            log.error("Can't load object from file " + filename, e);
            // A missing file gives null, so callers must check the result; other failures from
            // decoding propagate after the finally block closes the stream.
            return null;
        } finally {
            try {
                if (bis != null)
                    bis.close();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    public static Object decodeObject(InputStream in) {
        // The same stream goes to the format check and then to the decoder, so whatever the check
        // reads must still be available for decoding.
        ChartPersistence persistence = detectType(in);
        if (persistence == null) {
            throw new CoderException("Unknown object persistence type!");
        }
        try {
            // A SecurityException during decoding is logged and becomes a null result instead of
            // an exception.
            return persistence.decodeObject(in);
        } catch (SecurityException e) {
            log.error("Failed to decode object. " + e.getMessage());
        }
        return null;
    }

    public static Object decodeFromString(String encodedObject) {
        return decodeObject(PersistenceUtil.string2stream(encodedObject));
    }

    private static ChartPersistence detectType(InputStream in) {
        // Anything the compact check rejects is handled as XML, so a stream in neither format
        // reaches the XML decoder.
        return PersistenceUtil.isSupportCompactChart(in) ? CompactChartPersistence.getInstance() : XmlChartPersistence.getInstance();
    }
}
