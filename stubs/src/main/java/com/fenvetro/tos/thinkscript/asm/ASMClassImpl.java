// Stand-in for the class writer of the thinkScript engine's bytecode generator.
package com.fenvetro.tos.thinkscript.asm;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a class file: a public class with a superclass, interfaces and methods (see {@link ASMMethod}).
 */
public class ASMClassImpl {
    private final String internalName;
    private final Class<?> baseClass;
    private final Class<?>[] interfaces;
    private final Map<String, Integer> constants = new LinkedHashMap<>();
    private final ByteArrayOutputStream pool = new ByteArrayOutputStream();
    private final List<byte[]> methods = new ArrayList<>();
    private int poolCount = 1;
    private byte[] bytes;

    private ASMClassImpl(String internalName, Class<?> baseClass, Class<?>[] interfaces) {
        this.internalName = internalName;
        this.baseClass = baseClass;
        this.interfaces = interfaces;
    }

    /**
     * A writer of the class of that internal name (<code>a/b/C</code>) extending the base class.
     * The signature and source file arguments are not written.
     */
    public static ASMClassImpl create(String internalName, Class<?> baseClass, String signature, String sourceFile,
                                      Class<?>[] interfaces) {
        return new ASMClassImpl(internalName, baseClass, interfaces);
    }

    public Class<?> getBaseClass() {
        return baseClass;
    }

    /** Ends the class; its bytes are then ready. */
    public void visitEnd() {
        try {
            int thisClass = classConstant(internalName);
            int superClass = classConstant(ASMHelper.className(baseClass));
            int[] interfaceIndexes = new int[interfaces.length];
            for (int i = 0; i < interfaces.length; i++)
                interfaceIndexes[i] = classConstant(ASMHelper.className(interfaces[i]));
            int code = utf8("Code");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.writeInt(0xCAFEBABE);
            d.writeShort(0);
            d.writeShort(52);
            d.writeShort(poolCount);
            d.write(pool.toByteArray());
            d.writeShort(0x0021); // public super
            d.writeShort(thisClass);
            d.writeShort(superClass);
            d.writeShort(interfaceIndexes.length);
            for (int i : interfaceIndexes)
                d.writeShort(i);
            d.writeShort(0); // fields
            d.writeShort(methods.size());
            for (byte[] m : methods) {
                // the method's bytes hold a placeholder 0 for the index of "Code"
                m[8] = (byte) (code >> 8);
                m[9] = (byte) code;
                d.write(m);
            }
            d.writeShort(0); // attributes
            bytes = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The class file; after {@link #visitEnd()}. */
    public byte[] toByteArray() {
        if (bytes == null)
            throw new IllegalStateException("visitEnd was not called");
        return bytes;
    }

    void addMethod(byte[] method) {
        methods.add(method);
    }

    int utf8(String s) {
        return constant("U" + s, d -> {
            d.writeByte(1);
            d.writeUTF(s);
        });
    }

    int classConstant(String internal) {
        int name = utf8(internal);
        return constant("C" + internal, d -> {
            d.writeByte(7);
            d.writeShort(name);
        });
    }

    int methodRef(String owner, String name, String descriptor) {
        int cls = classConstant(owner);
        int n = utf8(name);
        int t = utf8(descriptor);
        int nameAndType = constant("N" + name + descriptor, d -> {
            d.writeByte(12);
            d.writeShort(n);
            d.writeShort(t);
        });
        return constant("M" + owner + "." + name + descriptor, d -> {
            d.writeByte(10);
            d.writeShort(cls);
            d.writeShort(nameAndType);
        });
    }

    private interface Writer {
        void write(DataOutputStream d) throws IOException;
    }

    private int constant(String key, Writer writer) {
        Integer index = constants.get(key);
        if (index != null)
            return index;
        try {
            writer.write(new DataOutputStream(pool));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        constants.put(key, poolCount);
        return poolCount++;
    }
}
