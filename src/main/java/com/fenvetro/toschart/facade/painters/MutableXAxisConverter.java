/*
 * X axis converter whose total pixel width can be set from outside.
 */
package com.fenvetro.toschart.facade.painters;

public interface MutableXAxisConverter extends XAxisConverter {
    void setPixelAmount(int pixel);
}
