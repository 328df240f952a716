// Stand-in for the config-encoder library's bean-graph reader.
package com.fenvetro.evolution.utils.configencoder;

import java.beans.ExceptionListener;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads what {@link ConfigEncoder} wrote and rebuilds the objects. Each call goes through the
 * {@link ValueResolver} as an {@link MExpression}; stored class and method names go through the
 * {@link NameConverter} and the {@link ClassResolver}, so old configs can be read into current
 * types. Top-level statements are called on this decoder, so {@code owner} is {@link #getOwner()}.
 * Errors are reported to the exception listener and decoding goes on.
 */
public class ConfigDecoder {

    private static final ExceptionListener QUIET = e -> { };

    private InputStream in;
    private Object owner;
    private ExceptionListener exceptionListener;
    private ValueResolver valueResolver = new SimpleValueResolver();
    private ClassResolver classResolver = new ClassResolver();
    private NameConverter nameConverter;
    private Deque<Object> results;
    private final Map<String, Object> ids = new HashMap<>();

    public ConfigDecoder(InputStream in, Object owner, ExceptionListener exceptionListener) {
        this.in = in;
        this.owner = owner;
        this.exceptionListener = exceptionListener;
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public ExceptionListener getExceptionListener() {
        return exceptionListener != null ? exceptionListener : QUIET;
    }

    public void setExceptionListener(ExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    public ValueResolver getValueResolver() {
        return valueResolver;
    }

    public void setValueResolver(ValueResolver valueResolver) {
        this.valueResolver = valueResolver;
    }

    public void setClassResolver(ClassResolver classResolver) {
        this.classResolver = classResolver;
    }

    public void setNameConverter(NameConverter nameConverter) {
        this.nameConverter = nameConverter;
    }

    /**
     * Reads the stream on the first call.
     *
     * @return the next top-level object, or null when there is none
     */
    public Object readObject() {
        if (in == null)
            return null;
        if (results == null) {
            results = new ArrayDeque<>();
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                SAXParser parser = factory.newSAXParser();
                parser.parse(in, new Handler());
            } catch (SAXException e) {
                Exception cause = e.getException();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                getExceptionListener().exceptionThrown(cause != null ? cause : e);
            } catch (IOException | javax.xml.parsers.ParserConfigurationException e) {
                getExceptionListener().exceptionThrown(e);
            }
        }
        return results.isEmpty() ? null : results.poll();
    }

    public void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                getExceptionListener().exceptionThrown(e);
            }
        }
    }

    private Object loadClass(String name) throws ClassNotFoundException {
        String current = nameConverter != null ? nameConverter.demapClassName(name) : name;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return classResolver.classForName(current, loader != null ? loader : ConfigDecoder.class.getClassLoader());
    }

    private Object call(Object target, String methodName, Object[] args, Object property) throws Exception {
        String name = methodName;
        if (nameConverter != null && !"new".equals(name))
            name = nameConverter.demapMethodName(name, target);
        return valueResolver.getValue(new MExpression(target, name, args, property));
    }

    /** One open element of the document. */
    private final class Node {
        final String tag;
        final Map<String, String> attrs = new HashMap<>();
        final Node parent;
        final List<Object> args = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        boolean evaluated;
        Object value;

        Node(String tag, Attributes attributes, Node parent) {
            this.tag = tag;
            this.parent = parent;
            for (int i = 0; i < attributes.getLength(); i++)
                attrs.put(attributes.getQName(i), attributes.getValue(i));
        }

        /** Computes the value once; nested statements need it as their target. */
        Object evaluate() {
            if (!evaluated) {
                evaluated = true;
                try {
                    value = compute();
                } catch (Exception e) {
                    getExceptionListener().exceptionThrown(e);
                    value = null;
                }
                String id = attrs.get("id");
                if (id != null)
                    ids.put(id, value);
            }
            return value;
        }

        private Object compute() throws Exception {
            String s = text.toString();
            switch (tag) {
                case "java":
                    return ConfigDecoder.this;
                case "null":
                    return null;
                case "string":
                    return s;
                case "boolean":
                    return Boolean.valueOf(s.trim());
                case "byte":
                    return Byte.valueOf(s.trim());
                case "short":
                    return Short.valueOf(s.trim());
                case "int":
                    return Integer.valueOf(s.trim());
                case "long":
                    return Long.valueOf(s.trim());
                case "float":
                    return Float.valueOf(s.trim());
                case "double":
                    return Double.valueOf(s.trim());
                case "char": {
                    String code = attrs.get("code");
                    return code != null ? (char) Integer.parseInt(code.substring(1), 16) : s.charAt(0);
                }
                case "class":
                    return loadClass(s.trim());
                case "array":
                    return array();
                case "object":
                case "void":
                    return statement();
                default:
                    return null;
            }
        }

        private Object array() throws Exception {
            String className = attrs.get("class");
            Object type = className != null ? loadClass(className) : Object.class;
            String length = attrs.get("length");
            if (length != null)
                return call(Array.class, "newInstance", new Object[] {type, Integer.valueOf(length)}, null);
            Object array = Array.newInstance((Class<?>) type, args.size());
            for (int i = 0; i < args.size(); i++)
                Array.set(array, i, args.get(i));
            return array;
        }

        private Object statement() throws Exception {
            String idref = attrs.get("idref");
            String className = attrs.get("class");
            String method = attrs.get("method");
            String property = attrs.get("property");
            String index = attrs.get("index");
            String field = attrs.get("field");

            Object target;
            if (idref != null) {
                if (!ids.containsKey(idref))
                    throw new IllegalStateException("Unbound id " + idref);
                target = ids.get(idref);
                if (method == null && property == null && index == null && field == null)
                    return target;
            } else if (className != null) {
                target = loadClass(className);
            } else {
                target = parent != null ? parent.evaluate() : null;
            }

            Object[] arguments = args.toArray();
            if (field != null) {
                Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
                Field f = type.getField(field);
                return call(f, "get", new Object[] {Modifier.isStatic(f.getModifiers()) ? null : target}, null);
            }
            if (property != null) {
                String suffix = property.isEmpty() ? "" : Character.toUpperCase(property.charAt(0)) + property.substring(1);
                String name = arguments.length == 0 ? getterName(target, suffix) : "set" + suffix;
                return call(target, name, arguments, property);
            }
            if (index != null) {
                Object[] withIndex = new Object[arguments.length + 1];
                withIndex[0] = Integer.valueOf(index);
                System.arraycopy(arguments, 0, withIndex, 1, arguments.length);
                return call(target, arguments.length == 0 ? "get" : "set", withIndex, null);
            }
            if (method != null)
                return call(target, method, arguments, null);
            if (className != null)
                return call(target, "new", arguments, null);
            return target;
        }
    }

    /** "getX", or "isX" when the target has only a boolean getter of that name. */
    private static String getterName(Object target, String suffix) {
        if (target == null)
            return "get" + suffix;
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            type.getMethod("get" + suffix);
            return "get" + suffix;
        } catch (NoSuchMethodException e) {
            try {
                type.getMethod("is" + suffix);
                return "is" + suffix;
            } catch (NoSuchMethodException e2) {
                return "get" + suffix;
            }
        }
    }

    private final class Handler extends DefaultHandler {
        private Node current;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (current != null && "void".equals(qName))
                current.evaluate();
            current = new Node(qName, attributes, current);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (current != null)
                current.text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            Node node = current;
            current = node.parent;
            Object value = node.evaluate();
            if (current == null || "void".equals(node.tag))
                return;
            if ("string".equals(current.tag))
                current.text.append(value);
            else if ("java".equals(current.tag))
                results.add(value);
            else
                current.args.add(value);
        }
    }
}
