package com.microchip.mplab.debugger.mdb.utils;

/**
 * Path forms for tools that run under Cygwin on Windows.
 */
public class WinPath {

    private WinPath() {
    }

    /**
     * "C:\dir\file.c" becomes "/cygdrive/c/dir/file.c"; a path without a drive only gets forward
     * slashes.
     */
    public static String win2cyg(String path) {
        String p = path.replace('\\', '/');
        // Only a letter followed by ':' counts as a drive. Example: "d:/x" becomes
        // "/cygdrive/d/x".
        if (p.length() >= 2 && p.charAt(1) == ':' && Character.isLetter(p.charAt(0))) {
            return "/cygdrive/" + Character.toLowerCase(p.charAt(0)) + p.substring(2);
        }
        return p;
    }
}
