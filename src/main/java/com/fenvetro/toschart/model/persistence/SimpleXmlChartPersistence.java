/*
 * Decodes an XML chart with a HackedXMLDecoder owned by Owner.INSTANCE; encoding is not supported.
 * The static decodeObject wraps the decoder's resolver and listener in the security wrappers, lets
 * a SecurityException through and turns other failures, thrown or only recorded by the listener,
 * into CoderException. The instance method also closes the input stream, whatever the outcome.
 * createDecoder is shared with XmlChartPersistence.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.toschart.model.ExceptionListenerImpl;
import com.fenvetro.toschart.model.xml.HackedXMLDecoder;
import com.fenvetro.util.CloseableUtil;

import java.io.InputStream;
import java.io.OutputStream;

public class SimpleXmlChartPersistence implements ChartPersistence {
    @Override
    public void encodeObject(Object object, OutputStream out) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object decodeObject(InputStream in) {
        ExceptionListenerImpl eli = new ExceptionListenerImpl();
        HackedXMLDecoder decoder = createDecoder(in, eli);
        try {
            return decodeObject(eli, decoder);
        } finally {
            // The stream is closed even when decoding throws; the decoder itself is closed inside
            // the static decodeObject.
            CloseableUtil.close(in);
        }
    }

    protected static Object decodeObject(ExceptionListenerImpl eli, HackedXMLDecoder decoder) {
        Object result;
        try {
            decoder.setValueResolver(new SecurityValueResolver(decoder.getValueResolver()));
            decoder.setExceptionListener(new SecurityExceptionListener(decoder.getExceptionListener()));
            result = decoder.readObject();
        } catch (SecurityException securityEx) {
            throw securityEx;
        } catch (Exception e) {
            throw new CoderException(eli.isHasError() ? eli.getFirstException() : e);
        } finally {
            decoder.close();
        }
        if (eli.isHasError()) {
            throw new CoderException(eli.getFirstException());
        }
        return result;
    }

    protected static HackedXMLDecoder createDecoder(InputStream in, ExceptionListenerImpl eli) {
        HackedXMLDecoder decoder = new HackedXMLDecoder(in, eli);
        // The owner gives saved XML expressions that reference the decoder's owner a shared object
        // to resolve against.
        decoder.setOwner(Owner.INSTANCE);
        return decoder;
    }
}
