package com.microchip.crownking.mplabinfo;

import org.w3c.dom.Node;

/**
 * Tells whether a folder holds an installation of one toolchain (a compiler plug-in names its
 * tester class).
 */
public interface FolderResidenceTester {

    boolean isMyFolder(String dir);

    /** A base for testers, with the plain test that the folder holds every tool of the toolchain. */
    abstract class Default implements FolderResidenceTester {

        /** True when every language tool of the description has its executable in dir. */
        public static boolean hasAllExecutableFiles(mpLanguageToolchain meta, String dir) {
            // Missing input yields false, not an exception.
            if (meta == null || dir == null) {
                return false;
            }
            // A toolchain without language tools passes for any folder.
            for (Node n : meta.getLanguageTools()) {
                if (new mpLanguageTool(n).findActualExecutableFilename(dir) == null) {
                    return false;
                }
            }
            return true;
        }
    }
}
