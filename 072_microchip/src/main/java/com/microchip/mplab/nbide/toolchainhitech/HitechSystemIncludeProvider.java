/*
 * Builds the system include path for a HI-TECH compiler project: getIncludes resolves the
 * configuration's toolchain, takes the path of its first tool, cuts that path at its directory and
 * appends HT_SYSTEM_INCLUDES. Each failed lookup logs a SEVERE message and returns an empty list
 * rather than null, so callers can always iterate the result.
 */
package com.microchip.mplab.nbide.toolchainhitech;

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

public class HitechSystemIncludeProvider implements IncludeProvider {
    private static final Logger logger = MPLABLogger.mplog;
    
    /**
     * Taken relative to the directory that holds the compiler executable; the field is public and
     * not final, so a changed value is used by later getIncludes calls.
     */
    public String HT_SYSTEM_INCLUDES = "../include"; 
    
    @Override
    public List<String> getIncludes(Project project, ProjectConfiguration conf, String itemPath) {

        List<String> res = new ArrayList<String>();
        MakeConfiguration makeConf = (MakeConfiguration) conf;
        LanguageToolchain cs = makeConf.getLanguageToolchain().findToolchain();
        if (cs == null) {
            logger.log(Level.SEVERE, "HitechSystemIncludeProvider::getIncludes, Could not get language tool chain");
            return res;
        }

        LanguageTool t = cs.getTool(0);
        if (t == null) {
            logger.log(Level.SEVERE, "HitechSystemIncludeProvider::getIncludes, Could not get language");
            return res;
        }

        String exe = t.getPath();
        if (exe == null) {
            logger.log(Level.SEVERE, "HitechSystemIncludeProvider::getIncludes, Could not get path to executable");
            return res;
        }

        String path = getDirName(exe);
        if (path == null){
            logger.log(Level.SEVERE, "HitechSystemIncludeProvider::getIncludes, Could not path");
            return res;
            
        }
        // Joined with a forward slash on every host, e.g. an executable at /opt/ht/bin/picc18
        // gives /opt/ht/bin/../include.
        res.add(path + "/" + HT_SYSTEM_INCLUDES);
        
        return res;
    }
    
    /**
     * Returns the text before the last '/', or before the last '\' only when there is no '/' at
     * all; a bare name such as picc18 has neither and yields null.
     */
    public final static String getDirName(String path){
        int sep = path.lastIndexOf('/');
        
        if ( sep == -1 ){
            sep = path.lastIndexOf('\\');
        }
        if ( sep != -1){
            return path.substring(0, sep);
        }
        return null;
    }
}
