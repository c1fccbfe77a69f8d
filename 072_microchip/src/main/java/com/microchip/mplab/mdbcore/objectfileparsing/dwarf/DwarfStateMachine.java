package com.microchip.mplab.mdbcore.objectfileparsing.dwarf;

/**
 * Path handling shared by the line number program readers.
 */
public final class DwarfStateMachine {

    private DwarfStateMachine() {
    }

    /**
     * Joins a (relative) file path to a directory and removes "." and ".." segments; an absolute
     * path (starting with '/' or a drive letter) is returned cleaned but not joined.
     */
    public static String FullPathFileName(String directory, String file) {
        if (file == null) {
            return null;
        }
        String f = file.replace('\\', '/');
        String path;
        // Only the second character is checked for a drive letter, so "C:x" counts as absolute
        // here.
        boolean absolute = f.startsWith("/") || (f.length() > 1 && f.charAt(1) == ':');
        if (absolute || directory == null || directory.isEmpty()) {
            path = f;
        } else {
            String d = directory.replace('\\', '/');
            path = d.endsWith("/") ? d + f : d + "/" + f;
        }
        String prefix = "";
        if (path.startsWith("/")) {
            prefix = "/";
        } else if (path.length() > 1 && path.charAt(1) == ':') {
            // "C:/x" keeps the prefix "C:/", but "C:x" keeps only "C:", so a drive-relative path
            // stays drive-relative.
            prefix = path.substring(0, 2) + (path.startsWith("/", 2) ? "/" : "");
        }
        String rest = path.substring(prefix.length());
        java.util.LinkedList<String> parts = new java.util.LinkedList<>();
        for (String s : rest.split("/")) {
            // Empty segments from "//" or a trailing '/' drop out, as do "." segments.
            if (s.isEmpty() || s.equals(".")) {
                continue;
            }
            // ".." removes the segment before it, but is kept at the start or after another "..";
            // e.g. "/a/b/../c/./d" becomes "/a/c/d", and "../x" stays "../x".
            if (s.equals("..") && !parts.isEmpty() && !parts.getLast().equals("..")) {
                parts.removeLast();
            } else {
                parts.add(s);
            }
        }
        return prefix + String.join("/", parts);
    }
}
