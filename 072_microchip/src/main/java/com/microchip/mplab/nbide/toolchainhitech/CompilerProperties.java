/*
 * Collects HI-TECH compiler command-line entries for a project configuration. The constructor
 * resolves the device through getPic. Only when a device is found does it store a debugger flag
 * from getDebuggerName and a trace option string from getTraceOptions in the caller's Properties.
 * getTraceOptions walks the project lookup down to the assembly's trace setup and takes its __IT
 * macro from getTraceMediumMacro, which uses the trace medium, the SPI selection and the
 * device-name tables. DSPICCLinkerProperties reuses getPic.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;

public class CompilerProperties {

    public CompilerProperties(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf,
            Properties commandLineProperties) {
        String deviceName = conf.getDevice().getValue();
        xPIC pic = getPic(projectDescriptor);
        // When no device is resolved, the Properties object is left untouched and neither key is
        // written.
        if (pic == null) {
            // No point in going any further...
            return;
        }

        commandLineProperties.put("DEBUGGER_NAME", getDebuggerName(conf.getPlatformTool().getValue()));
        // getTraceOptions repeats the project-to-assembly lookup itself. When trace is off or
        // unavailable it returns an empty string, so the key is still written, with an empty
        // value.
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", getTraceOptions(projectDescriptor, conf));
    }

    /**
     * Resolves the device from the project lookup's AssemblyProvider and its Assembly. The while
     * statement runs at most once and uses break to skip ahead. A null descriptor returns null
     * without logging; a missing provider or assembly is logged at SEVERE and then null is
     * returned.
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
     * PICkit3PlatformTool and PK3OBPlatformTool both give --debugger=pickit3, and any unlisted
     * identifier gives an empty string. The argument must be non-null because equals is called on
     * it.
     */
    public static String getDebuggerName(String debugger) {
        String res = "";
        if (debugger.equals("RealICEPlatformTool")) { // NOI18N
            res = "--debugger=realice"; // NOI18N
        } else if (debugger.equals("ICD3PlatformTool")) { // NOI18N
            res = "--debugger=icd3"; // NOI18N
        } else if (debugger.equals("PICkit3PlatformTool")
                || debugger.equals("PK3OBPlatformTool")) {
            res = "--debugger=pickit3"; // NOI18N
        } else if (debugger.equals("ICD2PlatformTool")) {
            res = "--debugger=icd2"; // NOI18N
        }
        return res;
    }

    /**
     * Prefixes are matched case-insensitively, but the result keeps the input's case. A name with
     * none of the prefixes is returned unchanged.
     */
    public static String getProcessorNameForCompiler(String deviceName) {
        String res = deviceName;
        String lowerCaseDeviceName = deviceName.toLowerCase();
        if(lowerCaseDeviceName.startsWith("rfpic")) {
            // Drops the first eight characters and prepends RF, so a name starting with rfpic must
            // be at least eight characters long or substring throws.
            res = "RF" + deviceName.substring(8);
        } // PIC10F200 -> 10F200
        else if(lowerCaseDeviceName.startsWith("pic")) {
            res = deviceName.substring(3);
        } // DSPIC33FJ128MC802 -> 33FJ128MC802
        else if(lowerCaseDeviceName.startsWith("dspic")) {
            res = deviceName.substring(5);
        }
        return res;
    }

    /**
     * Cuts at the last period, so "main.c" gives "main" and "a.b.c" gives "a.b". Because the test
     * is > 0, a name whose only period is the first character, such as ".cproject", is returned
     * whole, as is a path with no period.
     */
    public static final String getFileMinusExtension(final String path) {
        String res = path;
        int lastPeriodIndex = path.lastIndexOf("."); // NOI18N
        if (lastPeriodIndex > 0) {
            res = path.substring(0, lastPeriodIndex);
        }
        return res;
    }
    /**
     * Device-name substrings that deviceUsesTraceMedium123 tests with String.contains; the next
     * two tables serve the 124 and 125 checks.
     */
    static String[] traceMedium123Users = new String[]{"4431", "4331", "2431", "2331"}; // NOI18N
    static String[] traceMedium124Users = new String[]{"45J10", "44J10"}; // NOI18N
    static String[] traceMedium125Users = new String[]{"J11", "J16", "J50", "J55"}; // NOI18N
    /**
     * Indexed directly by getCommonTraceMedium, so the valid indices are 0 through 16, and the
     * empty entries yield an empty string.
     */
    static String[] commonTraceMediums = new String[]{"0x000", "0x101", "0x111", "", "0x114", "0x115", "", "0x117", "0x118", "0x119", "", "0x11B", "0x11C", "0x121", "0x122", "", ""}; // NOI18N

    /**
     * The disabled flag takes precedence over every medium. Mediums 0 and 1 have fixed values, and
     * medium 2 depends on traceSPI and the device tables. Any other medium or SPI value gives an
     * empty string. Example: medium 2, SPI 1 and a device containing 45J10 give __IT=0x124.
     */
    public static String getTraceMediumMacro(boolean isDisabled, int traceMedium, int traceSPI, String device) {

        if (isDisabled) {
            // Trace Disabled
            return "__IT=0x0"; // NOI18N
        } else if (traceMedium == 0) {
            return "__IT=0x101"; // NOI18N
        } else if (traceMedium == 1) {
            return "__IT=0x111"; // NOI18N
        } else if (traceMedium == 2) {
            if (traceSPI == 0) {
                // Devices listed in the 0x123 table use that ID; all others use 0x121.
                if (deviceUsesTraceMedium123(device)) {
                    return "__IT=0x123"; // NOI18N
                } else {
                    return "__IT=0x121"; // NOI18N
                }
            } else if (traceSPI == 1) {
                // Devices listed in the 0x124 or 0x125 tables use those IDs;
                // all others use 0x122.
                if (deviceUsesTraceMedium124(device)) {
                    return "__IT=0x124"; // NOI18N
                } else if (deviceUsesTraceMedium125(device)) {
                    return "__IT=0x125"; // NOI18N
                } else {
                    return "__IT=0x122"; // NOI18N
                }
            }
        }
        return ""; // NOI18N
    }

    /**
     * The match is a case-sensitive substring test and the device name must be non-null; the 124
     * and 125 variants work the same way.
     */
    public static boolean deviceUsesTraceMedium123(String device) {
        for (String s : traceMedium123Users) {
            if (device.contains(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean deviceUsesTraceMedium124(String device) {
        for (String s : traceMedium124Users) {
            if (device.contains(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean deviceUsesTraceMedium125(String device) {
        for (String s : traceMedium125Users) {
            if (device.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * There is no bounds check, so an index outside 0 to 16 throws ArrayIndexOutOfBoundsException.
     */
    public static String getCommonTraceMedium(int traceMedium) {
        return commonTraceMediums[traceMedium];
    }

    /**
     * Returns an empty string when the project has no assembly provider, assembly or trace setup,
     * when trace is disabled, or when another trace selection is active. The while statement runs
     * at most once, and each break falls through to the final return.
     */
    public String getTraceOptions(MakeConfigurationBook confBook, MakeConfiguration conf) {
        Assembly assembly;
        while (confBook != null) { // not really a loop, just a way to skip code...
            Project project = confBook.getProject();
            AssemblyProvider assm = project.getLookup().lookup(AssemblyProvider.class);
            if (assm == null) {
                break;
            }

            assembly = assm.getAssembly();
            if (assembly == null) {
                break;
            }
            TraceSetupInformationInterface tsi = assembly.getLookup().lookup(TraceSetupInformationInterface.class);
            if (tsi == null) {
                break;
            }

            // With macros disabled the result is "-d__IT=0x0 -zTrace18.h ", trailing space
            // included.
            if (tsi.isTraceEnabled() // Trace enabled
                    && tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE) {
                // Instrumented Trace Selected
                return String.format(
                        "-d%s" + // NOI18N
                        " -zTrace18.h ", // NOI18N
                        getTraceMediumMacro(tsi.areTraceMacrosDisabled(),
                        tsi.getTraceMediumSelection().getValue(),
                        tsi.getTraceSPISelection().getValue(),
                        assembly.GetDeviceName())); // NOI18N
            }
            // Reached when a trace setup exists but user-instrumented trace is not both enabled
            // and selected.
            return ""; // NOI18N
        }
        // No trace setup available
        return ""; // NOI18N
    }
}
