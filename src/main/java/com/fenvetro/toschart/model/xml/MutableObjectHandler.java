/*
 * Turns SAX callbacks into a stack of open Node objects. startElement pushes a node whose parent
 * is the current one, characters collects its text, and endElement pops it, evaluates it and hands
 * the value up. The value goes in as text for a string parent, as a queued result for the root
 * java element, or as an argument for any other parent. Every call goes through call, where
 * argument convertors may rewrite or take over setters and getters before the decoder's value
 * resolver runs the expression. Objects with an id are kept in a shared map, so later idref
 * elements reuse them.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.evolution.utils.configencoder.MExpression;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the java.beans XML format (as XMLEncoder writes it) for {@link HackedXMLDecoder}, with
 * two changes: every call is evaluated through the decoder's value resolver as an
 * {@link MExpression} (which carries the bean property name of a property access), and setters
 * and getters that changed type or name since the file was written go through the matching
 * {@link ArgumentConvertor}. Class names go through the decoder's class resolver. Errors are
 * reported to the decoder's exception listener and reading goes on, except a SecurityException,
 * which stops it.
 */
public class MutableObjectHandler extends DefaultHandler {

    private final HackedXMLDecoder decoder;
    /**
     * Checked in insertion order; the first convertor that matches wins.
     */
    private final List<ArgumentConvertor> argumentConvertors = new ArrayList<>();
    /**
     * Top-level values in document order, waiting for dequeueResult.
     */
    private final Deque<Object> results = new LinkedList<>();
    /**
     * Filled as nodes evaluate and read back by idref; a repeated id replaces the earlier value.
     */
    private final Map<String, Object> ids = new HashMap<>();
    /**
     * The innermost open element, or null outside the root.
     */
    private Node current;

    public MutableObjectHandler(HackedXMLDecoder decoder) {
        this.decoder = decoder;
    }

    public void addAllArgumentConvertors(Collection<ArgumentConvertor> convertors) {
        argumentConvertors.addAll(convertors);
    }

    /**
     * @return the next top-level object read, or null when there is none
     */
    public Object dequeueResult() {
        return results.poll();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A statement inside an object works on that object, so the object is made first.
        if (current != null && "void".equals(qName)) {
            // evaluate caches, so an object with several statements is built once; any argument
            // element that comes after its first void child arrives too late for the constructor.
            current.evaluate();
        }
        current = new Node(qName, attributes, current);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (current != null) {
            // Text can arrive in several chunks, so it is collected here and parsed only when the
            // element ends.
            current.text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        Node node = current;
        current = node.parent;
        // Evaluated before the return, so a statement still runs even though its value is dropped.
        Object value = node.evaluate();
        // Statements give no value to their parent.
        if (current == null || "void".equals(node.tag)) {
            return;
        }
        if ("string".equals(current.tag)) {
            // A string element can thus be built from text pieces and nested char elements in
            // document order.
            current.text.append(value);
        } else if ("java".equals(current.tag)) {
            // Each direct child of the root java element becomes one top-level result.
            results.add(value);
        } else {
            current.args.add(value);
        }
    }

    private Object loadClass(String name) throws ClassNotFoundException {
        // The thread's context loader is preferred, with this class's loader used when the thread
        // has none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return decoder.getClassResolver().classForName(name,
                loader != null ? loader : MutableObjectHandler.class.getClassLoader());
    }

    /**
     * Calls methodName on target through the value resolver, after the argument convertors had
     * their say.
     */
    private Object call(Object target, String methodName, Object[] args, Object property) throws Exception {
        String name = methodName;
        Object[] arguments = args;
        // Convertors apply only to calls on instances; calls on a Class target, such as
        // constructors and static methods, and calls with a null target go straight to the
        // resolver.
        if (target != null && !(target instanceof Class)) {
            Class<?> targetClass = target.getClass();
            if (arguments.length > 0 && name.startsWith("set")) {
                ArgumentConvertor convertor = findSetterConvertor(targetClass, name);
                if (convertor != null) {
                    // The value being set is taken as the last argument, which also covers indexed
                    // setters with the index first.
                    Object oldValue = arguments[arguments.length - 1];
                    if (convertor.isManualHandling()) {
                        // The convertor applies the value to the target itself.
                        convertor.convertArgumentValue(target, oldValue);
                        return null;
                    }
                    // Cloned so the replacement value is not written into the caller's array.
                    arguments = arguments.clone();
                    // A value the convertor leaves alone is passed as it is, but the method may
                    // still be renamed below.
                    if (convertor.isNeedConvertingForValue(oldValue)) {
                        arguments[arguments.length - 1] = convertor.convertArgumentValue(target, oldValue);
                    }
                    String newName = convertor.getNewMethodName(name);
                    if (newName != null) {
                        name = newName;
                    }
                }
            } else if (arguments.length == 0) {
                // Any call with no arguments, not only one named get, is offered to the getter
                // convertors, and a match returns without reaching the resolver.
                ArgumentConvertor convertor = findGetterConvertor(targetClass, name);
                if (convertor != null) {
                    return convertor.getArgumentValue(target);
                }
            }
        }
        // The property name is non-null only for property accesses, which lets the expression
        // carry the bean property name.
        return decoder.getValueResolver().getValue(new MExpression(target, name, arguments, property));
    }

    private ArgumentConvertor findSetterConvertor(Class<?> targetClass, String methodName) {
        for (ArgumentConvertor convertor : argumentConvertors) {
            if (convertor.isMatch(targetClass, methodName)) {
                return convertor;
            }
        }
        return null;
    }

    private ArgumentConvertor findGetterConvertor(Class<?> targetClass, String methodName) {
        for (ArgumentConvertor convertor : argumentConvertors) {
            if (convertor.isMatchGetter(targetClass, methodName)) {
                return convertor;
            }
        }
        return null;
    }

    /**
     * "getX", or "isX" when the target has only a boolean getter of that name.
     */
    private static String getterName(Object target, String suffix) {
        // With no target nothing can be checked, so the get form is used.
        if (target == null) {
            return "get" + suffix;
        }
        // For a Class target the methods of the class it represents are searched, as for a static
        // access.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            // getMethod sees only public methods, inherited ones included.
            type.getMethod("get" + suffix);
            return "get" + suffix;
        } catch (NoSuchMethodException e) {
            try {
                type.getMethod("is" + suffix);
                return "is" + suffix;
            } catch (NoSuchMethodException e2) {
                // With neither method found, the get form is returned anyway and the call that
                // follows decides the outcome.
                return "get" + suffix;
            }
        }
    }

    /**
     * One open element of the document.
     */
    private final class Node {
        private final String tag;
        private final Map<String, String> attrs = new HashMap<>();
        private final Node parent;
        private final List<Object> args = new ArrayList<>();
        private final StringBuilder text = new StringBuilder();
        /**
         * Kept apart from value because null is also a final result and must not trigger a second
         * computation.
         */
        private boolean evaluated;
        private Object value;

        private Node(String tag, Attributes attributes, Node parent) {
            this.tag = tag;
            this.parent = parent;
            for (int i = 0; i < attributes.getLength(); i++) {
                attrs.put(attributes.getQName(i), attributes.getValue(i));
            }
        }

        /**
         * Computes the value once; nested statements need it as their target.
         */
        private Object evaluate() {
            if (!evaluated) {
                evaluated = true;
                try {
                    value = compute();
                } catch (SecurityException e) {
                    throw e;
                } catch (Exception e) {
                    // Other failures turn into a null value, so parents and later idrefs see null
                    // and parsing goes on.
                    decoder.getExceptionListener().exceptionThrown(e);
                    value = null;
                }
                String id = attrs.get("id");
                // The id is bound even when evaluation failed, so an idref to it gives null rather
                // than the unbound-id error.
                if (id != null) {
                    ids.put(id, value);
                }
            }
            return value;
        }

        private Object compute() throws Exception {
            String s = text.toString();
            switch (tag) {
                case "java":
                    // The root evaluates to the decoder, so a child with no class or idref gets
                    // the decoder as its target.
                    return decoder;
                case "null":
                    return null;
                case "string":
                    // String text is not trimmed, unlike the number and boolean tags, so its
                    // whitespace is kept.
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
                    // The code attribute is parsed as hex after dropping its first character;
                    // without it the first text character is used, and empty text throws and is
                    // reported.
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
                    // Unknown tags give null, which still reaches the parent as an argument.
                    return null;
            }
        }

        private Object array() throws Exception {
            String className = attrs.get("class");
            Object type = className != null ? loadClass(className) : Object.class;
            String length = attrs.get("length");
            // With a length attribute the resolver makes an empty array of that size, and any
            // child values are not put into it.
            if (length != null) {
                return call(Array.class, "newInstance", new Object[] {type, Integer.valueOf(length)}, null);
            }
            // Otherwise the array is sized to its children, e.g. three int children under an
            // int-class array give a three-element int array; without a class attribute it is an
            // Object array.
            Object array = Array.newInstance((Class<?>) type, args.size());
            for (int i = 0; i < args.size(); i++) {
                Array.set(array, i, args.get(i));
            }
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
                // containsKey rather than a null check, since an id whose object evaluated to null
                // is still bound.
                if (!ids.containsKey(idref)) {
                    throw new IllegalStateException("Unbound id " + idref);
                }
                target = ids.get(idref);
                if (method == null && property == null && index == null && field == null) {
                    // A bare idref element stands for the referenced object itself.
                    return target;
                }
            } else if (className != null) {
                target = loadClass(className);
            } else {
                // With neither idref nor class, the target is the enclosing element's cached
                // value.
                target = parent != null ? parent.evaluate() : null;
            }

            Object[] arguments = args.toArray();
            if (field != null) {
                Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
                Field f = type.getField(field);
                // A static field is read with a null instance, and the read itself goes through
                // call so the resolver performs it.
                return call(f, "get", new Object[] {Modifier.isStatic(f.getModifiers()) ? null : target}, null);
            }
            if (property != null) {
                // The first letter is upper-cased: property name with no arguments calls getName,
                // or isName when only that exists, and with one argument setName.
                String suffix = property.isEmpty() ? "" : Character.toUpperCase(property.charAt(0)) + property.substring(1);
                String name = arguments.length == 0 ? getterName(target, suffix) : "set" + suffix;
                return call(target, name, arguments, property);
            }
            if (index != null) {
                Object[] withIndex = new Object[arguments.length + 1];
                // The index goes in front of any arguments, so an index with one value calls
                // set(index, value) and with none get(index).
                withIndex[0] = Integer.valueOf(index);
                System.arraycopy(arguments, 0, withIndex, 1, arguments.length);
                return call(target, arguments.length == 0 ? "get" : "set", withIndex, null);
            }
            if (method != null) {
                return call(target, method, arguments, null);
            }
            // A class with no method, property, index or field means a constructor, handed to the
            // resolver as the method name new.
            if (className != null) {
                return call(target, "new", arguments, null);
            }
            // An element with none of these attributes yields its target unchanged.
            return target;
        }
    }
}
