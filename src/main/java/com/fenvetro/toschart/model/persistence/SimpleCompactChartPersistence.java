/*
 * Decodes a compact chart config with a ConfigDecoder owned by Owner.INSTANCE; encoding is not
 * supported. decodeObject pairs a new decoder with a fresh ExceptionListenerImpl. readObject then
 * wraps the decoder's resolver and listener in the security wrappers before reading. A
 * SecurityException propagates as is, while any other failure, or an error the listener only
 * recorded, becomes a CoderException.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.ConfigDecoder;
import com.fenvetro.toschart.model.ExceptionListenerImpl;

import java.io.InputStream;
import java.io.OutputStream;

public class SimpleCompactChartPersistence implements ChartPersistence {

    protected static Object readObject(ConfigDecoder decoder, ExceptionListenerImpl eli) {
        Object object;
        try {
            // The wrappers must be in place before readObject, because the decoder runs every
            // expression through them.
            decoder.setValueResolver(new SecurityValueResolver(decoder.getValueResolver()));
            decoder.setExceptionListener(new SecurityExceptionListener(decoder.getExceptionListener()));
            object = decoder.readObject();
        } catch (SecurityException securityEx) {
            throw securityEx;
        } catch (Exception e) {
            // Uses the first recorded listener error as the cause when there is one, because it
            // usually precedes the thrown exception.
            throw new CoderException(eli.isHasError() ? eli.getFirstException() : e);
        } finally {
            decoder.close();
        }
        // The decoder can finish with errors reported only to the listener, so a returned object
        // is still rejected in that case.
        if (eli.isHasError()) {
            throw new CoderException(eli.getFirstException());
        }
        return object;
    }

    protected static ConfigDecoder createDecoder(InputStream in, ExceptionListenerImpl eli) {
        return new ConfigDecoder(in, Owner.INSTANCE, eli);
    }

    @Override
    public void encodeObject(Object object, OutputStream out) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object decodeObject(InputStream in) {
        ExceptionListenerImpl eli = new ExceptionListenerImpl();
        ConfigDecoder decoder = createDecoder(in, eli);
        return readObject(decoder, eli);
    }
}
