/*
 * Reports one system include directory beside the toolchain bin directory, with the ".." left
 * unresolved. For example, "/opt/xc8/bin" yields "/opt/xc8/bin/../include". A null or empty bin
 * path gives an empty list and a log entry.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.spi.IncludeProvider;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class XC8SystemIncludeProvider implements IncludeProvider{

    @Override
    public List<String> getIncludes(Project project, ProjectConfiguration projectConf, String itemPath) {
        List<String> ret = new ArrayList<String>(1);
        String pathToBin = LTUtils.pathToBin(projectConf);
        if(null != pathToBin && !pathToBin.isEmpty()) {
            ret.add(pathToBin + File.separator + ".." + File.separator + "include");
        } else {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemIncludeProvider::getIncludes, no path to the toolchain bin dir provided.");
        }
        return ret;
    }
}
