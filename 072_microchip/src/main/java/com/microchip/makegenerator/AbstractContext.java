/*
 * Finds the directory tree the tool runs from and chooses the matching set of platform paths.
 * determine reads this class's own resource URL, treats a jar: URL as a packaged install and
 * anything else as a build tree, and derives a base path by climbing parent directories. It then
 * hands that path, with the optional user directory, to one of two subclasses that turn it into
 * home, user and netbeans directories.
 */
package com.microchip.makegenerator;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;

import org.openide.util.Exceptions;

public abstract class AbstractContext {
    private final String basePath;
    /**
     * Directory given with -mplabx-userdir, or null; both subclasses return it in preference to
     * any derived user directory.
     */
    protected final String mxUserDir;
    
    public abstract String getHomeDir();
    
    protected AbstractContext(String basePath, String mxUserDir) {
        this.basePath = basePath;
        this.mxUserDir = mxUserDir;
    }
    
    protected String getBasePath() {
        return basePath;
    }

    public abstract String getUserDir();
    
    public abstract String getNetbeansDirs();
    
    /**
     * Returns null after printing the trace when any step throws, and the caller treats null as
     * fatal. If the resource is not found, url is null, isRelease gives false and getPath throws,
     * so that case also ends in null.
     */
    public static AbstractContext determine(MGArgs mgargs) {
        URL url = AbstractContext.class.getResource("AbstractContext.class");
        try {
            String basePath = basePath(url);
            boolean isRelease = isRelease(url);
            return isRelease ? new ReleaseContext(basePath, mgargs.getMxUserdir()) : new DevelContext(basePath, mgargs.getMxUserdir());
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }
    
    private static boolean isRelease(URL url) {
        return null!=url && "jar".equals(url.getProtocol());
    }
    
    private static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("win");
    }
    
    private static String basePath(URL url) throws Exception {
        String path = url.getPath();
        path = URLDecoder.decode(path, "UTF-8");
        if(isRelease(url)) {
            if(path.startsWith("file:/")) {       // strip the jar URL's file: prefix
                // On Windows the slash after file: is dropped too, so file:/C:/a/b.jar becomes
                // C:/a/b.jar, while elsewhere /a/b.jar keeps its root slash.
                path = path.substring(isWindows()?6:5);
            }
            int ndx = path.indexOf("!");
            if(0 <= ndx) {
                path = path.substring(0, ndx);
            }
            File f = new File(path);
            // climb from the jar up to the installation base directory
            path = f.getParentFile().getParentFile().getParentFile().getAbsolutePath();
        } else { // development
            if(isWindows() && path.startsWith("/")) {
                path = path.substring(1);
            }
            File f = new File(path);
            // climb from the class file up to the development base directory
            path = f.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
        }
        return path;
    }
}
