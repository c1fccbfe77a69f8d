package com.microchip.mplab.open.util.pathretrieval;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;

/**
 * Finds the folder a class was loaded from: the folder holding its jar, or the root folder of its
 * classes when it was loaded from a class folder. The path is given in URL form with '/' separators
 * (on Windows it looks like "/C:/dir", which callers strip), without a trailing slash.
 */
public class PathRetrieval {

    private PathRetrieval() {
    }

    /**
     * @param c a class
     * @return the folder of the jar or class folder that c was loaded from, or null if unknown
     */
    public static String getPath(Class<?> c) {
        if (c == null) {
            return null;
        }
        try {
            URL location = null;
            // The code source is preferred, since it names the jar or class folder directly.
            CodeSource source = c.getProtectionDomain() == null ? null : c.getProtectionDomain().getCodeSource();
            if (source != null) {
                location = source.getLocation();
            }
            String path = null;
            if (location != null) {
                path = toPath(location);
            } else {
                // No code source: work it out from the URL of the class file itself.
                URL res = c.getResource(c.getSimpleName() + ".class");
                if (res == null) {
                    return null;
                }
                String s = res.toString();
                if (s.startsWith("jar:")) {
                    // Example: "jar:file:/d/a.jar!/p/C.class" becomes "file:/d/a.jar", the jar
                    // file itself.
                    int bang = s.indexOf("!/");
                    path = toPath(new URL(bang < 0 ? s.substring(4) : s.substring(4, bang)));
                } else {
                    path = toPath(res);
                    if (path != null) {
                        // strip the package folders and the class file name
                        String rel = c.getName().replace('.', '/') + ".class";
                        // Example: "/d/classes/com/x/C.class" minus "com/x/C.class" leaves
                        // "/d/classes/". The trailing slash is removed below.
                        if (path.endsWith(rel)) {
                            path = path.substring(0, path.length() - rel.length());
                        }
                    }
                }
            }
            if (path == null) {
                return null;
            }
            // Stops at length 1, so the root path "/" is kept.
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            // a jar: its folder
            if (path.toLowerCase().endsWith(".jar") && new File(stripDrive(path)).isFile()) {
                int slash = path.lastIndexOf('/');
                path = slash > 0 ? path.substring(0, slash) : "/";
            }
            return path;
        } catch (Exception ex) {
            return null;
        }
    }

    private static String toPath(URL url) throws Exception {
        if ("file".equals(url.getProtocol())) {
            // Spaces are encoded because URI rejects raw spaces, and getPath decodes them again.
            // Example: "file:/C:/My Dir/a.jar" gives "/C:/My Dir/a.jar".
            return new URI(url.toString().replace(" ", "%20")).getPath();
        }
        String s = url.toString();
        if (s.startsWith("jar:")) {
            int bang = s.indexOf("!/");
            return toPath(new URL(bang < 0 ? s.substring(4) : s.substring(4, bang)));
        }
        // For other protocols the URL path is returned as it is, without decoding.
        return url.getPath();
    }

    // "/C:/dir" -> "C:/dir", so that java.io.File can test it
    private static String stripDrive(String path) {
        // Only a leading slash followed by a single drive letter and colon is removed. Any other
        // path is returned unchanged.
        if (path.startsWith("/") && path.length() > 2 && path.charAt(2) == ':') {
            return path.substring(1);
        }
        return path;
    }
}
