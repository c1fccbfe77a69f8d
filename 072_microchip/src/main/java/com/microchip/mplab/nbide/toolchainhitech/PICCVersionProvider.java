/*
 * Reads the compiler version by running the picc binary with --ver and taking the version token
 * from its output. The outer provider appends the binary name to a directory and delegates to the
 * nested one, which returns an empty string when the path is empty, nothing matches or the run
 * throws IOException.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

/**
 * Provides the compiler version for a PIC C compiler binary.
 */
public class PICCVersionProvider implements VersionProvider {

    @Override
    public String getVersion(String directory) {
        return new PICCImpl().getVersion(directory + File.separator + "picc");
    }

    public static class PICCImpl implements VersionProvider {

        /** Find version in picc --ver output */
        @Override
        public String getVersion(String path) {
            Matcher m = null;
            try {
                if (path == null || path.length() == 0) {
                    return "";
                }
                // The pattern captures what follows a V or v, e.g. "V9.83" yields "9.83"; the call
                // is repeated with the fourth argument false only if this attempt finds nothing.
                m = LanguageToolSupport.findInOutput(path, new String[]{"--ver"}, "\\b[Vv]([\\d.]+[\\w\\d]*)\\b", true, false);
                if (m == null) {
                    m = LanguageToolSupport.findInOutput(path, new String[]{"--ver"}, "\\b[Vv]([\\d.]+[\\w\\d]*)\\b", false, false);
                }
                if (m == null) {
                    return "";
                }
                return m.group(1);
            } catch (IOException ex) {
            }
            return "";
        }
    }
}
