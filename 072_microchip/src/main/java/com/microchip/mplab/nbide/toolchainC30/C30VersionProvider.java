/*
 * Reports the installed compiler version by running pic30-gcc from a given directory with
 * --version and cutting the version text out of its output. The outer provider only builds the
 * executable path. C30Impl returns an empty string for an empty path, for no match and for an
 * IOException.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class C30VersionProvider implements VersionProvider {
    public String getVersion(String path) { return new C30Impl().getVersion(path + File.separator + "pic30-gcc"); }

    public static class C30Impl implements VersionProvider {
        @Override
        public String getVersion(String path) {
            // default value if error
            String retValue = "";
            try {
                if (null == path || 0 == path.length()) {
                    return retValue;
                }

                // After "Microchip v", group 1 takes digits, underscores, spaces and closing
                // parentheses, then one space and non-digit text ending before a closing
                // parenthesis.
                Matcher m = LanguageToolSupport.findInOutput(path, new String[]{"--version"}, "Microchip +v([\\d_\\s)]+[\\s][\\D]+)\\)", true, false);
                if (null == m) {
                    return retValue;
                }

                retValue = m.group(1).toLowerCase();
                // Joins the pieces by removing ") (", then drops every letter a.
                retValue = retValue.replace(") (", "");
                retValue = retValue.replaceAll("a", "");

            }
            catch (IOException ex) {
            }
            return retValue;
        }
    }
}
