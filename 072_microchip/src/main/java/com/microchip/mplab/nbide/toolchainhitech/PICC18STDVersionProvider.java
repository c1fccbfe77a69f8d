/*
 * Reads a PICC18 STD toolchain version by running picc18 --ver from the given directory and taking
 * the version number that follows a "V" or "v". An empty string stands for every failure: an empty
 * path, no match or an IOException.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class PICC18STDVersionProvider implements VersionProvider {

    public String getVersion(String directory) {
        return new PICC18STDImpl().getVersion(directory + File.separator + "picc18");
    }

    public static class PICC18STDImpl implements VersionProvider {

        public String getVersion(String path) {
            try {
                if(path == null || path.length() == 0) {
                   return "";
                }
                // For example, output "V9.50pl2" gives "9.50pl2": first digits and dots, then word
                // characters. A second search with the fourth argument false runs if the first
                // finds nothing.
                Matcher m = LanguageToolSupport.findInOutput(path, new String[]{"--ver"}, "\\b[Vv]([\\d.]+[\\w\\d]*)\\b", true, false);
                if(m == null)
                    m = LanguageToolSupport.findInOutput(path, new String[]{"--ver"},
                                            "\\b[Vv]([\\d.]+[\\w\\d]*)\\b", false, false);
                if(m == null){
                    return "";
                }
                return m.group(1);
            } catch (IOException ex) {
                return "";
            }
        }
    }
}
