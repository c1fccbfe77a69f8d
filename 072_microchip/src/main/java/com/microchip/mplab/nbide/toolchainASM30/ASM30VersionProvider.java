/*
 * Gets the assembler version by running pic30-as from a given directory with --version and pulling
 * the version text out of its output. The outer provider builds the tool path, and the nested
 * implementation runs the tool and normalises the match. Every failure, whether an empty path, no
 * match or an IOException, yields an empty string.
 */
package com.microchip.mplab.nbide.toolchainASM30;

import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class ASM30VersionProvider implements VersionProvider {
    
    @Override
    public String getVersion(String directory) {
        return new ASM30Impl().getVersion(directory + File.separator + "pic30-as"); //NOI18N
    }
    
    public static class ASM30Impl implements VersionProvider {
        
        public String getVersion(String path) {
            String retValue = "";
            try {
                if (path == null || path.length() == 0) {
                  return retValue;
                }
                
                // The group takes digits, underscores and spaces, then a space and non-digits up
                // to a closing parenthesis, so "Microchip v3_30 (B)" captures "3_30 (B".
                Matcher m = LanguageToolSupport.findInOutput(path, new String[]{"--version"}, "Microchip +v([\\d_\\s]+[\\s][\\D]+)\\)", true, false); //NOI18N
                if (m == null) {
                    return retValue;
                }
                
                retValue = m.group(1).toLowerCase();
                // Continuing the example, "3_30 (b" becomes "3_30b".
                retValue = retValue.replace(" (", "");// Remove the ' (' sequence //NOI18N
                retValue = retValue.replaceAll("a", ""); // Remove every 'a' character //NOI18N
    
            } catch (IOException ex) {
                // version stays empty when the tool cannot be run
            }
            return retValue;
        }
    }
}
