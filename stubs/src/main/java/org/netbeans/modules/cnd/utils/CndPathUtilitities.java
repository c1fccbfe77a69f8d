// Stand-in for the NetBeans C/C++ module's org.netbeans.modules.cnd.utils.CndPathUtilitities
// (the older spelling of CndPathUtilities, not on Maven Central): the same path helpers.
package org.netbeans.modules.cnd.utils;

public class CndPathUtilitities {

    public static String getBaseName(String path) {
        return CndPathUtilities.getBaseName(path);
    }

    public static boolean isPathAbsolute(String path) {
        return CndPathUtilities.isPathAbsolute(path);
    }

    public static String toAbsolutePath(String base, String path) {
        return CndPathUtilities.toAbsolutePath(base, path);
    }

    public static String toRelativePath(String base, String path) {
        return CndPathUtilities.toRelativePath(base, path);
    }

    public static String toAbsoluteOrRelativePath(String base, String path) {
        return CndPathUtilities.toAbsoluteOrRelativePath(base, path);
    }

    /**
     * The path from the base folder to the path, with ".." where it lies outside the base; the
     * path as it was when both are the same or no relative path can be made.
     */
    public static String getRelativePath(String base, String path) {
        java.nio.file.Path b = java.nio.file.Paths.get(base).normalize();
        java.nio.file.Path p = java.nio.file.Paths.get(path).normalize();
        if (p.equals(b) || b.getRoot() == null || !b.getRoot().equals(p.getRoot())) {
            return path;
        }
        return b.relativize(p).toString();
    }
}
