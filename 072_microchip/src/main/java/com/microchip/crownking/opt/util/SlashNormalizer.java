package com.microchip.crownking.opt.util;

import java.io.File;

/**
 * Rewrites the path separators in a path by the policy a grammar names in its
 * slashnormalization attribute: "forward" (or "unix", "/") gives '/', "backward" (or "windows",
 * "\") gives '\', "native" the separator of this platform; "none" or any other policy leaves the
 * path as it is.
 */
public class SlashNormalizer
    {
    public static String normalize(String path, String policy)
        {
        if (path == null || policy == null)
            return path;
        // Policy names match trimmed and in any case, e.g. " Forward ".
        String p = policy.trim().toLowerCase();
        char slash;
        if (p.equals("forward") || p.equals("unix") || p.equals("/"))
            slash = '/';
        else if (p.equals("backward") || p.equals("windows") || p.equals("\\"))
            slash = '\\';
        else if (p.equals("native"))
            slash = File.separatorChar;
        else
            return path;
        // Both kinds are replaced, so "a\b/c" under "forward" becomes "a/b/c".
        return path.replace('/', slash).replace('\\', slash);
        }
    }
