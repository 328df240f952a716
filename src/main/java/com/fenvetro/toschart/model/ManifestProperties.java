/*
 * Reads main-section attributes from the manifest that accompanies the package's Utils class,
 * caching each non-null answer in a static concurrent map. getManifestProperty checks that cache
 * first and otherwise asks the internal reader, which derives the manifest URL from where
 * Utils.class was loaded.
 */
package com.fenvetro.toschart.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ManifestProperties {

    public static final String YEAR_ATTRIBUTE_NAME = "Build-Year";
    public static final String VERSION_ATTRIBUTE_NAME = "Chart-Version";

    private static final ConcurrentMap<String,String> CACHED_PROPERTIES = new ConcurrentHashMap<String, String>();
    private static final String MANIFEST_RELATIVE_PATH = "/META-INF/MANIFEST.MF";

    private ManifestProperties() {
    }

    public static String getManifestProperty(String attributeName) {
        String cachedValue = CACHED_PROPERTIES.get(attributeName);
        if (cachedValue != null) {
            return cachedValue;
        }
        // Attributes that are not found are never cached, so each lookup of one reads the manifest
        // again.
        String value = getManifestPropertyInternal(attributeName);
        // the map does not accept null values
        if (value != null) {
            CACHED_PROPERTIES.put(attributeName, value);
        }
        return value;
    }

    private static String getManifestPropertyInternal(String attributeName) {
        String manifestPath = null;
        Class<Utils> clazz = Utils.class;
        String className = clazz.getSimpleName() + ".class";
        String classPath = clazz.getResource(className).toString();
        if (!BaseUtils.IS_SHELL_USED && classPath.startsWith("jar")) {
            // For jar:file:/app.jar!/com/fenvetro/toschart/model/Utils.class this keeps
            // jar:file:/app.jar! and appends the path, giving
            // jar:file:/app.jar!/META-INF/MANIFEST.MF.
            manifestPath = classPath.substring(0, classPath.lastIndexOf('!') + 1) + MANIFEST_RELATIVE_PATH;
        }
        int clazzPathIndex;

        if (manifestPath == null) {
            // With no jar manifest, the build year is the current calendar year, and no file is
            // read.
            if (YEAR_ATTRIBUTE_NAME.equals(attributeName)) {
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeInMillis(System.currentTimeMillis());
                return String.valueOf(currentDate.get(Calendar.YEAR));
            }
            clazzPathIndex = classPath.indexOf(clazz.getPackage().getName().replace('.', '/'));
            // For file:/out/com/fenvetro/toschart/model/Utils.class the package path starts after
            // file:/out/, and stopping one character earlier drops that slash, giving
            // file:/out/META-INF/MANIFEST.MF.
            manifestPath = classPath.substring(0, clazzPathIndex - 1) + MANIFEST_RELATIVE_PATH;
        }

        Manifest manifest = null;
        InputStream manifestStream = null;

        try {
            manifestStream = new URL(manifestPath).openStream();
            manifest = new Manifest(manifestStream);
            Attributes attr = manifest.getMainAttributes();
            return attr.getValue(attributeName);
        } catch (IOException e) {
            // On a read failure the version attribute gets a fixed string, which is then cached
            // like a real value, and every other attribute gets null.
            if (VERSION_ATTRIBUTE_NAME.equals(attributeName)) {
                return "10";
            } else {
                return null;
            }
        } finally {
            if (manifestStream != null) {
                try {
                    manifestStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
