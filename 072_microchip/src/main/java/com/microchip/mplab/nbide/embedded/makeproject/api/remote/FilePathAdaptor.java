package com.microchip.mplab.nbide.embedded.makeproject.api.remote;

/**
 * Maps the paths of a project between the host it is built on and this one. Projects are
 * built on this machine only, so paths stay as they are, with '/' as the separator in makefiles.
 */
public class FilePathAdaptor {

    public static String mapToLocal(String path) {
        return path;
    }

    /**
     * The path with this machine's file separator.
     */
    public static String naturalize(String path) {
        // Both separators become this machine's, so mixed input such as "a\b/c" comes out uniform.
        return path == null ? null : path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
    }

    public static String normalize(String path) {
        return path == null ? null : path.replace('\\', '/');
    }
}
