/*
 * Accepts file names that end in the public extension field, compared case-sensitively.
 */
package com.microchip.mplab.nbide.toolchainC30;

import java.io.File;
import java.io.FilenameFilter;

public class LanguageToolSuiteFilter implements FilenameFilter {
    public String extension = ".LanguageToolSuite";

    public boolean accept(File dir, String name) {
        return name.endsWith(extension);
    }
}
