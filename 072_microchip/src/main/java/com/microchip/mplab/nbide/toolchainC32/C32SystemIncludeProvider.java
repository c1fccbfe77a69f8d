/*
 * Derives the compiler's built-in include directories from the location and version of the first
 * tool in the configuration's toolchain. getIncludes walks a chain of lookups (toolchain, tool,
 * executable path, its directory, version) and stops at the first missing piece with a SEVERE log
 * and an empty list. getDirName strips the file name from the executable path, and the version
 * picks the GCC subdirectory that both include paths point into.
 */
package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.spi.IncludeProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class C32SystemIncludeProvider implements IncludeProvider {
    private static final Logger logger = MPLABLogger.mplog;
    
    @Override
    public List<String> getIncludes(Project project, ProjectConfiguration conf, String itemPath) {
        List<String> res = new ArrayList<String>();
        // The cast requires the configuration to be a MakeConfiguration; anything else throws
        // ClassCastException.
        MakeConfiguration makeConf = (MakeConfiguration) conf;
        LanguageToolchain cs = makeConf.getLanguageToolchain().findToolchain();
        if (cs == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not get language tool chain");
            return res;
        }
        LanguageTool t = cs.getTool(0);
        if (t == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not get language");
            return res;
        }
        String exe = t.getPath();
        if (exe == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not get path to executable");
            return res;            
        }
        String path = getDirName(exe);    
        if (path == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not path");
            return res;
        }
        LanguageTool lt = cs.getTool(0);
        if (lt == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not get language tool");
            return res;            
        }
        String version = lt.getVersion();
        if (version != null && version.length() > 0) {
            String gccVersion = "3.4.4";
            // Only the first character is checked: "2.01" selects 4.5.1, while "1.11" or any
            // version not starting with 2 keeps 3.4.4.
            if (version.startsWith("2")){
                gccVersion = "4.5.1";
            }
            res.add(path + "/../lib/gcc/pic32mx/" + gccVersion + "/include");
            // With bin directory D and 4.5.1, this resolves to D/../pic32mx/include, since the
            // four .. segments climb back out of lib/gcc/pic32mx/4.5.1.
            res.add(path + "/../lib/gcc/pic32mx/" + gccVersion + "/../../../../pic32mx/include");
        } else {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not get language tool version");
            return res; 
        }
        return res;
    }

    /**
     * Prefers the last forward slash and looks for a backslash only when there is none, e.g.
     * "C:\tools\bin\cc.exe" gives "C:\tools\bin", while a bare file name gives null.
     */
    public static final String getDirName(String path) {
        int sep = path.lastIndexOf('/');
        if (sep == -1){
            sep = path.lastIndexOf('\\');
        }
        if (sep != -1) {
            return path.substring(0, sep);
        } else {
            return null;
        }
    }
}
