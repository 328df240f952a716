// Stand-in for the method writer of the thinkScript engine's bytecode generator.
package com.fenvetro.tos.thinkscript.asm;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the code of one public method: instructions, then {@link #endMethod()} adds the return.
 */
public class ASMMethod {
    private static final int RETURN = 0xB1;

    private final ASMClassImpl owner;
    private final String name;
    private final String descriptor;
    private final int maxLocals;
    private final ByteArrayOutputStream code = new ByteArrayOutputStream();
    private int maxStack = 1;

    ASMMethod(ASMClassImpl owner, String name, String descriptor, int maxLocals) {
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
        this.maxLocals = maxLocals;
    }

    void emit(int... bytes) {
        for (int b : bytes)
            code.write(b);
    }

    /** A call instruction (e.g. 183, INVOKESPECIAL) of the method of the owner class (internal name). */
    public void visitMethodInsn(int opcode, String ownerClass, String methodName, String methodDescriptor) {
        int ref = owner.methodRef(ownerClass, methodName, methodDescriptor);
        emit(opcode, ref >> 8 & 0xFF, ref & 0xFF);
    }

    /** Ends the method with a return (of void) and adds it to its class. */
    public void endMethod() {
        emit(RETURN);
        try {
            byte[] instructions = code.toByteArray();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.writeShort(0x0001); // public
            d.writeShort(owner.utf8(name));
            d.writeShort(owner.utf8(descriptor));
            d.writeShort(1); // attributes: Code
            d.writeShort(0); // index of "Code", set by the class when it ends
            d.writeInt(12 + instructions.length);
            d.writeShort(maxStack);
            d.writeShort(maxLocals);
            d.writeInt(instructions.length);
            d.write(instructions);
            d.writeShort(0); // exception table
            d.writeShort(0); // attributes
            owner.addMethod(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
