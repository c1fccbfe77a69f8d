/*
 * Chooses the debug output file extension, "cof" or "elf", from the toolchain version and the XC8
 * global output-file-format option. The public get resolves both values from the project and
 * configuration and passes them to the private overload, which decides. getFilenameSuffix
 * delegates to get without looking at isDebug.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.crownking.opt.Version;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;

import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class XC8DebuggableFilenameSuffixProvider implements FilenameSuffixProvider {


    @Override
    public String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug) {
        return get(project, projectConf);
    }

    public static String get(Project project, ProjectConfiguration projectConf) {
        String strVersion = "1.00"; // default when the configuration is not a MakeConfiguration
        if (projectConf instanceof MakeConfiguration)
            strVersion = LTUtils.getVersion((MakeConfiguration) projectConf);
        
        // The option value may be null, and the private overload treats null the same as an option
        // without the cof setting.
        String optionValue = EmbeddedProjectSupport.getSynthesizedOption(project, projectConf, "XC8-config-global", "output-file-format", null);
        return get(strVersion, optionValue);

    }
    /**
     * A version that compares below 1.20 always yields "cof". Otherwise the answer is "elf" unless
     * the option value contains "+mcof,-elf", so a null option on such a version gives "elf".
     */
    private static String get(String strVersion, String optionValue) {
        
        // A null or empty version is logged and treated as "1.00", so the Version constructor
        // always receives a value.
        if(null == strVersion || strVersion.isEmpty()) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8DebuggableFilenameSuffixProvider::get, no toolchain version; defaulting to 1.00 .");
            strVersion = "1.00";
        }
        Version actVerison = new Version(strVersion);
        Version refVerison = new Version("1.20");
       
        if(actVerison.compareTo(refVerison) < 0) {
            return "cof";
        }
        
        String ret = "elf";
        if (optionValue != null && optionValue.contains("+mcof,-elf")) {
            ret = "cof";
        }
        return ret;
    }
}
