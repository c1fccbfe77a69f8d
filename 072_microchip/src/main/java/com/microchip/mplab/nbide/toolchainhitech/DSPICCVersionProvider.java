/*
 * Reads the dspicc compiler version by running the executable in the given directory with --ver
 * and extracting the version text from its output. DSPICCImpl does the work on a full path.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class DSPICCVersionProvider implements VersionProvider {

    @Override
    public String getVersion(String directory) {
        DSPICCImpl loader = new DSPICCImpl();
        return loader.getVersion(directory + File.separator + "dspicc"); // NOI18N
    }

    public static class DSPICCImpl implements VersionProvider {
        @Override
        public String getVersion(String path) {
            try {
                if (path == null || path.length() == 0) {
                    return "";
                }
                // The pattern takes a V or v followed by digits and periods and then word
                // characters. Output containing "V9.65PL1" yields "9.65PL1", which HiTechVersion
                // parses as [9.65, 1.0].
                Matcher m = LanguageToolSupport.findInOutput(path, new String[]{
                            "--ver"}, "\\b[Vv]([\\d.]+[\\w\\d]*)\\b", true, false); // NOI18N

                // A second attempt differs from the first only in the fourth argument, made when
                // the first finds no match.
                if (m == null) {
                    m = LanguageToolSupport.findInOutput(path, new String[]{
                                "--ver"}, "\\b[Vv]([\\d.]+[\\w\\d]*)\\b", false, false); // NOI18N
                }

                if (m != null) {
                    return m.group(1);
                } else {
                    return ""; // NOI18N
                }

            } catch (IOException ex) {
                return ""; // NOI18N
            }
        }
    }
}
