/*
 * Reads objects from an XML stream with a SAX parser whose handler, MutableObjectHandler, is built
 * on the first readObject call and receives the registered argument convertors, so convertors must
 * be added before that call. Later readObject calls take further results from the same handler
 * until setIn replaces the stream and discards the handler. The decoder also exposes a value
 * resolver and a class resolver that maps every ConfigurationProvider class to
 * OldConfigurationProvider. Parse and close errors are routed to an exception listener.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.evolution.utils.configencoder.ClassResolver;
import com.fenvetro.evolution.utils.configencoder.SimpleValueResolver;
import com.fenvetro.evolution.utils.configencoder.ValueResolver;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.model.persistence.deprecated.OldConfigurationProvider;
import com.fenvetro.util.Utilities;

import java.beans.ExceptionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class HackedXMLDecoder {

    /**
     * Returned by getExceptionListener when no listener is set; it drops every exception.
     */
    private static final ExceptionListener DEFAULT_EXCEPTION_LISTENER = new ExceptionListener() {
        @Override
        public void exceptionThrown(Exception e) {
            // don't process exception in default listener
        }
    };

    private final List<ArgumentConvertor> argumentConvertors = new ArrayList<ArgumentConvertor>();

    private InputStream in;
    private Object owner;
    private ExceptionListener exceptionListener;
    private MutableObjectHandler handler;
    private ValueResolver valueResolver = new SimpleValueResolver();

    private final ClassResolver classResolver = new ClassResolver() {
        @Override
        public Object classForName(String name, ClassLoader defaultClassLoader) throws ClassNotFoundException {
            // The name is first resolved normally, and only results that are Class objects are
            // checked further.
            Object o = super.classForName(name, defaultClassLoader);
            // any ConfigurationProvider class is resolved as OldConfigurationProvider
            if (o instanceof Class && ConfigurationProvider.class.isAssignableFrom((Class) o)) {
                return OldConfigurationProvider.class;
            } else {
                return o;
            }
        }
    };

    public HackedXMLDecoder(InputStream in, ExceptionListener exceptionListener) {
        this.in = in;
        setExceptionListener(exceptionListener);
    }

    public void addArgumentConvertor(ArgumentConvertor convertor) {
        // Uses equals, so registering the same convertor twice keeps a single entry at its first
        // position in the order.
        if (!argumentConvertors.contains(convertor)) {
            argumentConvertors.add(convertor);
        }
    }

    public void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // A failure to close is reported to the listener rather than thrown.
                getExceptionListener().exceptionThrown(e);
            }
        }
    }

    public void setIn(InputStream in) {
        if (this.in != null)
            close();

        // Clearing the handler makes the next readObject parse the new stream instead of returning
        // results from the old one.
        handler = null;
        this.in = in;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    public void setExceptionListener(ExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    public ExceptionListener getExceptionListener() {
        return (exceptionListener != null)
               ? exceptionListener : DEFAULT_EXCEPTION_LISTENER;
    }

    public Object readObject() {
        if (in == null)
            return null;

        if (handler == null) {
            SAXParserFactory factory = Utilities.newSafeSAXParserFactory();

            try {
                SAXParser saxParser = factory.newSAXParser();
                handler = new MutableObjectHandler(this);
                // The list is copied into the handler only here, so convertors added after the
                // first parse of a stream do not affect that stream.
                handler.addAllArgumentConvertors(argumentConvertors);
                saxParser.parse(in, handler);
            } catch (ParserConfigurationException e) {
                getExceptionListener().exceptionThrown(e);
            } catch (SAXException se) {
                // A SAXException that wraps another exception is reported as that cause, otherwise
                // as the SAXException itself.
                Exception e = se.getException();
                getExceptionListener().exceptionThrown((e == null) ? se : e);
            } catch (IOException ioe) {
                getExceptionListener().exceptionThrown(ioe);
            }
        }
        return handler.dequeueResult();
    }

    public ValueResolver getValueResolver() {
        return valueResolver;
    }

    public void setValueResolver(ValueResolver valueResolver) {
        this.valueResolver = valueResolver;
    }

    public ClassResolver getClassResolver() {
        return classResolver;
    }
}
