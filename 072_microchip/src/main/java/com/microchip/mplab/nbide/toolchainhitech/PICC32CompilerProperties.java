/*
 * Works out the debugger flag for PICC32 builds and supplies small naming helpers. The constructor
 * resolves the project's device through getPic, which walks from the project lookup to the
 * assembly provider and then the assembly. Only when a device is found does it store the
 * getDebuggerName result under DEBUGGER_NAME in the caller's command-line properties. The static
 * helpers keep no state and are shared with the linker step.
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

public class PICC32CompilerProperties {

    /**
     * Leaves commandLineProperties untouched when no device resolves; otherwise DEBUGGER_NAME is
     * always written, even as an empty string for tools that get no flag.
     */
    public PICC32CompilerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        conf.getDevice().getValue();
        xPIC pic = getPic(projectDescriptor);
        if (pic == null) {
            return;
        }
        commandLineProperties.put("DEBUGGER_NAME", getDebuggerName(conf));
    }


    /**
     * Returns null without throwing when the descriptor is null or when the provider or assembly
     * cannot be found; the last two cases are logged as SEVERE.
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
        // Every listed tool maps to the same realice flag; any other tool value yields the empty
        // string.
        if (debugger.equals("RealICEPlatformTool") || debugger.equals("ICD3PlatformTool") || debugger.equals("ICD2PlatformTool") ||
                debugger.equals("PICkit3PlatformTool") || debugger.equals("PK3OBPlatformTool")  ||debugger.equals("PKOBSKDEPlatformTool")  ||
                debugger.equals("PK3OBPlatformTool") || debugger.equals("PICkit2PlatformTool")) {
            res = "--debugger=realice"; // NOI18N
        }
        return res;
    }

    // Strips the "PIC" family prefix from the device name
    public static String getProcessorNameForCompiler(String deviceName) {
        String res = deviceName;
        String lowerCaseDeviceName = deviceName.toLowerCase();
        if (lowerCaseDeviceName.startsWith("rfpic")) {
            res = "RF" + deviceName.substring(8);
        } else if (lowerCaseDeviceName.startsWith("pic")) {
            // Example: "PIC32MX360F512L" becomes "32MX360F512L"; the prefix test ignores case, but
            // the returned text keeps the original case.
            res = deviceName.substring(3);
        } else if (lowerCaseDeviceName.startsWith("dspic")) {
            // Example: "dsPIC33FJ256GP710" becomes "33FJ256GP710".
            res = deviceName.substring(5);
        }
        return res;
    }

    public static final String getFileMinusExtension(String path) {
        String res = path;
        int lastPeriodIndex = path.lastIndexOf("."); // NOI18N
        // Requiring an index above zero keeps names such as ".project" whole; "main.c" becomes
        // "main", and a path with no dot comes back unchanged.
        if (lastPeriodIndex > 0) {
            res = path.substring(0, lastPeriodIndex);
        }
        return res;
    }
}
