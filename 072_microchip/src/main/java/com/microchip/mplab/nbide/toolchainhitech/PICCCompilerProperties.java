/*
 * Works out the debugger flag for PICC builds, gated by compiler version, and resolves the
 * project's device. The constructor calls getPic and, only when a device is found, stores
 * getDebuggerName's result under DEBUGGER_NAME in the caller's command-line properties. The static
 * methods keep no state, and the linker step reuses getDebuggerName.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;

public class PICCCompilerProperties {

    /**
     * Returns early with no DEBUGGER_NAME entry when no device resolves; otherwise the entry is
     * written even when the flag is empty.
     */
    public PICCCompilerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        conf.getDevice().getValue();
        xPIC pic = getPic(projectDescriptor);
        if (pic == null) {
            return;
        }
        commandLineProperties.put("DEBUGGER_NAME", getDebuggerName(conf));
    }


    /**
     * Returns null when the descriptor is null or when no assembly provider or assembly is found,
     * logging the last two cases as SEVERE.
     */
    public static xPIC getPic(MakeConfigurationBook projDescriptor) {
        xPIC pic = null;
        if (projDescriptor != null) {
            Project project = projDescriptor.getProject();
            //TODO: move this to some utility since this is used quite often.
            AssemblyProvider aProv = project.getLookup().lookup(AssemblyProvider.class);
            if (aProv == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "HI-TECH CompilerProperties::getPic, could not get assembly provider");
            } else {
                Assembly lAssem = aProv.getAssembly();
                if (lAssem == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "HI-TECH CompilerProperties::getPic, could not get assembly");
                } else {
                    pic = lAssem.GetDevice();
                }
            }
        }
        return pic;
    }

    public static String getDebuggerName(MakeConfiguration conf) {
        String res = ""; // NOI18N
        String debugger = conf.getPlatformTool().getValue();
        HiTechVersion V960pl2 = new HiTechVersion("9.60pl2");
        HiTechVersion V960pl4 = new HiTechVersion("9.60pl4");
        // Read on every call, even for tools that need no version check, such as ICD2.
        HiTechVersion currentVersion = new HiTechVersion(conf.getLanguageToolchain().findToolchain().getVersion());
        if (debugger.equals("ICD2PlatformTool")) { // NOI18N
            res = "--debugger=icd2"; // NOI18N
        } else if (debugger.equals("RealICEPlatformTool")) { // NOI18N
            // Example: RealICE with 9.60pl2 compares below 9.60pl4, so no flag is produced;
            // 9.60pl4 itself qualifies because the test is at-or-above.
            if (currentVersion.compareTo(V960pl4) >= 0) {
                res = "--debugger=realice"; // NOI18N
            }
        } else if (debugger.equals("PICkit2PlatformTool")) { // NOI18N
            // PICkit2 needs only 9.60pl2, an earlier level than the 9.60pl4 required for RealICE,
            // PICkit3 and ICD3.
            if (currentVersion.compareTo(V960pl2) >= 0) {
                res = "--debugger=pickit2"; // NOI18N
            }
        } else if (debugger.equals("PICkit3PlatformTool") || debugger.equals("PK3OBPlatformTool")  ||debugger.equals("PKOBSKDEPlatformTool")) { // NOI18N
            if (currentVersion.compareTo(V960pl4) >= 0) {
                res = "--debugger=pickit3"; // NOI18N
            }
        } else if (debugger.equals("ICD3PlatformTool")) { // NOI18N
            if (currentVersion.compareTo(V960pl4) >= 0) {
                res = "--debugger=icd3"; // NOI18N
            }
        }
        // The result is empty when the tool is not listed or the version is too old.
        return res;
    }
}
