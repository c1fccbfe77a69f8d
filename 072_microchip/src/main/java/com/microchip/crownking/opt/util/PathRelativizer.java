package com.microchip.crownking.opt.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an absolute path into one relative to a base folder, e.g. base "/a/b/" and path
 * "/a/c/d.txt" give "../c/d.txt" with separator "/".
 */
public class PathRelativizer
    {
    /**
     * Both paths may use '/' or '\'; the result uses the given separator. A path on another root
     * (such as another drive) than the base, or a null base, comes back unchanged. With '\' as
     * separator the names are compared without regard to case, as on Windows file systems.
     */
    public static String convert(String baseDir, String path, String separator)
        {
        if (baseDir == null || path == null)
            return path;
        // With '\' "C:\Src" and "c:\src" count as the same folder; with '/' they differ.
        boolean ignoreCase = separator.equals("\\");
        List<String> base = split(baseDir);
        List<String> target = split(path);
        // The first name is the root ("" for "/x", "C:" for "C:\x"); different roots can't be
        // bridged by "..".
        if (base.isEmpty() || target.isEmpty() || !same(base.get(0), target.get(0), ignoreCase))
            return path;
        int common = 0;
        // Counts the shared leading names, root included, so it is at least 1 after the check
        // above.
        while (common < base.size() && common < target.size() && same(base.get(common), target.get(common), ignoreCase))
            common++;
        List<String> parts = new ArrayList<String>();
        // Each base name past the shared part is one step up.
        for (int n = common; n < base.size(); n++)
            parts.add("..");
        for (int n = common; n < target.size(); n++)
            parts.add(target.get(n));
        // Only equal paths get here, e.g. base "/a/b" and path "/a/b/" give ".".
        if (parts.isEmpty())
            return ".";
        return String.join(separator, parts);
        }

    private static boolean same(String a, String b, boolean ignoreCase)
        {
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
        }

    private static List<String> split(String path)
        {
        List<String> names = new ArrayList<String>();
        // Runs of separators split once, so "a//b" gives "a", "b"; a relative path's first name,
        // e.g. "x" of "x/y", takes the root's place.
        String[] tokens = path.split("[/\\\\]+", -1);
        for (int n = 0; n < tokens.length; n++)
            {
            String t = tokens[n];
            // Keep the leading empty root name of an absolute Unix path; drop other empty names
            // and "." steps.
            if (n == 0 || (t.length() > 0 && !t.equals(".")))
                names.add(t);
            }
        return names;
        }
    }
