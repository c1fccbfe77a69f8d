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
}
