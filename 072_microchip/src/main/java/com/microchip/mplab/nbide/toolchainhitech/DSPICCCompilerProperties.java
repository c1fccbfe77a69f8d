/*
 * Collects HI-TECH dsPIC compiler entries for a project configuration. The constructor resolves
 * the device with its own getPic and, only when one is found, writes DEBUGGER_NAME. Unlike
 * CompilerProperties, every recognised tool maps to the same realice flag and no trace options are
 * produced. The static device-name and extension helpers behave like their CompilerProperties
 * counterparts.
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

public class DSPICCCompilerProperties {

    public DSPICCCompilerProperties(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf,
            Properties commandLineProperties) {
        String deviceName = conf.getDevice().getValue();
        xPIC pic = getPic(projectDescriptor);
        // With no device resolved, the Properties object is left untouched.
        if (pic == null) {
            // No point in going any further...
            return;
        }

        commandLineProperties.put("DEBUGGER_NAME", getDebuggerName(conf));
    }

    /**
     * Works like CompilerProperties.getPic: a single pass that returns null on a null descriptor
     * and logs at SEVERE when the provider or assembly is missing.
     */
    public static xPIC getPic(MakeConfigurationBook projDescriptor) {
        Assembly assembly;
        xPIC pic = null;

        while (projDescriptor != null) {

            Project project = projDescriptor.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "HI-TECH CompilerProperties::getPic, could not get assembly provider");
                break;
            }

            assembly = provider.getAssembly();
            if (assembly == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "HI-TECH CompilerProperties::getPic, could not get assembly");
                break;
            }
            pic = assembly.GetDevice();
            break;
        }
        return pic;
    }

    /**
     * Every listed tool, ICD and PICkit variants included, gives --debugger=realice. Any other
     * identifier gives an empty string. The platform tool value must be non-null.
     */
    public static String getDebuggerName(MakeConfiguration conf) {
        String res = "";
        String debugger = conf.getPlatformTool().getValue();
        if (debugger.equals("RealICEPlatformTool")
                || debugger.equals("ICD3PlatformTool")
                || debugger.equals("ICD2PlatformTool")
                || debugger.equals("PICkit3PlatformTool")
                || debugger.equals("PK3OBPlatformTool")
                || debugger.equals("PKOBSKDEPlatformTool")
                || debugger.equals("PK3OBPlatformTool")
                || debugger.equals("PICkit2PlatformTool")) {
            res = "--debugger=realice"; // NOI18N
        }
        return res;
    }

    /**
     * Same prefix stripping as CompilerProperties; an rfpic name shorter than eight characters
     * makes substring throw.
     */
    public static String getProcessorNameForCompiler(String deviceName) {
        String res = deviceName;
        String lowerCaseDeviceName = deviceName.toLowerCase();
        if (lowerCaseDeviceName.startsWith("rfpic")) {
            res = "RF" + deviceName.substring(8);
        } // PIC10F200 -> 10F200
        else if (lowerCaseDeviceName.startsWith("pic")) {
            res = deviceName.substring(3);
        } // DSPIC33FJ128MC802 -> 33FJ128MC802
        else if (lowerCaseDeviceName.startsWith("dspic")) {
            res = deviceName.substring(5);
        }
        return res;
    }

    /**
     * "main.c" gives "main". A name with no period, or with a period only at index 0, is returned
     * whole.
     */
    public static final String getFileMinusExtension(final String path) {
        String res = path;
        int lastPeriodIndex = path.lastIndexOf("."); // NOI18N
        if (lastPeriodIndex > 0) {
            res = path.substring(0, lastPeriodIndex);
        }
        return res;
    }
}
