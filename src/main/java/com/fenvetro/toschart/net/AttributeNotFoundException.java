/*
 * Checked exception that GenericAttribute raises when a mandatory attribute is absent from a
 * request string.
 */
package com.fenvetro.toschart.net;

public class AttributeNotFoundException extends Exception {
    public AttributeNotFoundException() {}

    public AttributeNotFoundException(String message) {
        super(message);
    }
}
