/*
 * Produces compiler command-line properties for PICC18, plus static helpers that
 * PICC18LinkerProperties also calls. The constructor resolves the project's device through getPic
 * and, when one exists, records a version-gated --debugger flag and the instrumented-trace define.
 * Trace text maps the trace medium, SPI selection and device name to an __IT macro, using
 * device-name fragment tables to pick the SPI variant. Lookups follow project, AssemblyProvider,
 * Assembly and trace setup, and give empty text on any missing link.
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

/**
 * Get various properties based on the MakeConfigurationBook object
 * associated with the supplied MakeConfiguration
 *
 */
public class PICC18CompilerProperties {
    public PICC18CompilerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        conf.getDevice().getValue();
        xPIC pic = PICC18CompilerProperties.getPic(projectDescriptor);
        if (pic == null) {
            return;
        }
        commandLineProperties.put("DEBUGGER_NAME", getDebuggerName(conf));
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", this.getTraceOptions(projectDescriptor, conf));
    }

    /**
     * Returns null when the descriptor is null, the project has no AssemblyProvider, or the
     * provider has no assembly; only the last two cases are logged.
     */
    public static xPIC getPic(MakeConfigurationBook projDescriptor) {
        xPIC pic = null;
        if (projDescriptor != null) {
            Project project = projDescriptor.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "HI-TECH CompilerProperties::getPic, could not get assembly provider"); // NOI18N
            } else {
                Assembly assembly = provider.getAssembly();
                if (assembly == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "HI-TECH CompilerProperties::getPic, could not get assembly"); // NOI18N
                } else {
                    pic = assembly.GetDevice();
                }
            }
        }
        return pic;
    }
    // this should perhaps be in some global utilities class
    public static String getDebuggerName(MakeConfiguration conf) {
        String res = "";
        String debugger = conf.getPlatformTool().getValue();
        HiTechVersion V962 = new HiTechVersion("9.62");
        HiTechVersion V963pl1 = new HiTechVersion("9.63pl1");
        HiTechVersion currentVersion = new HiTechVersion(conf.getLanguageToolchain().findToolchain().getVersion());

        if (debugger.equals("ICD2PlatformTool")) {
            res = "--debugger=icd2";
        } else if (debugger.equals("RealICEPlatformTool")) {
            if (currentVersion.compareTo(V962) >= 0) {
                res = "--debugger=realice";
            }
        } else if (debugger.equals("PICkit2PlatformTool")) {
            // not available until 9.63pl1 
            if (currentVersion.compareTo(V963pl1) >= 0) {
                res = "--debugger=pickit2";
            }
        } else if (debugger.equals("PICkit3PlatformTool") || debugger.equals("PK3OBPlatformTool")
                || debugger.equals("PKOBSKDEPlatformTool")){
            // not really available until 9.63pl1
            if (currentVersion.compareTo(V963pl1) >= 0) {
                // The three PICkit3 tool ids reuse the realice flag rather than a separate one.
                res = "--debugger=realice";
            }
        } else if (debugger.equals("ICD3PlatformTool")) {
            if (currentVersion.compareTo(V963pl1) >= 0) {
                res = "--debugger=icd3";
            }
        }
        return res;
    }
    /**
     * Disabled macros win over any medium. Medium 0 and 1 map directly; medium 2 picks by SPI (0
     * or 1) and device; any other medium or SPI value gives "". E.g. medium 2, SPI 1 and a device
     * name containing 44J10 give __IT=0x124.
     */
    public static String getTraceMediumMacro(boolean isDisabled, int traceMedium, int traceSPI, String device) { 
        if (isDisabled){
            return "__IT=0x0"; //put 0x000 in quotes eventually...
        }
        if (traceMedium == 0){
            return "__IT=0x101";
        } else if (traceMedium == 1){
            return "__IT=0x111";
        } else if (traceMedium == 2){
            
            if (traceSPI == 0){// SPI1
                if (deviceUsesTraceMedium123(device)){
                    return "__IT=0x123";
                } else {
                    return "__IT=0x121";
                }
            } else if (traceSPI == 1){//SPI2
                // Checked before the 125 table, so a name matching fragments from both tables gets
                // 0x124.
                if (deviceUsesTraceMedium124(device)){
                    return "__IT=0x124";
                } else if (deviceUsesTraceMedium125(device)){
                    return "__IT=0x125";
                } else {
                    return "__IT=0x122";
                }
            }
        }
        return "";
    }
    
    /**
     * Fragments matched anywhere in the device name with String.contains, not whole names; a match
     * here turns SPI1 output into __IT=0x123 instead of 0x121.
     */
    static String[] traceMedium123Users = {
            "4431",
            "4331",
            "2431",
            "2331",
    };
    /**
     * Fragments that turn SPI2 output into __IT=0x124.
     */
    static String[] traceMedium124Users = {
            "45J10",
            "44J10",
    };
    /**
     * Fragments that turn SPI2 output into __IT=0x125 when no 124 fragment matched; short ones
     * such as J11 match any name containing them.
     */
    static String[] traceMedium125Users = {
            "J11",
            "J16",
            "J50",
            "J55",
    };

    /**
     * Indexed by trace medium number, 17 entries from 0 to 16; reserved slots hold "" so every
     * later position stays aligned with its number.
     */
    static String[] commonTraceMediums = {
            "0x000",    // Trace Disabled
            "0x101",    // SQTP over PGC/PGD
            "0x111",    // SWTP over PGC/PGD
            "", // Reserved
            "0x114",    // SQTP over MCCP
            "0x115",    // SQTP over I2C2
            "", // Reserved
            "0x117",    // Master Mode Data Only over ECCP
            "0x118",    // Master Mode PCINFO and Data over ECCP
            "0x119",    // Master Mode PCINFO and Data over MCCP
            "", // Reserved
            "0x11B",    // Master Mode Data Only over SPI1 Slave
            "0x11C",    // Master Mode PCINFO and Data over SPI1 Slave
            "0x121",    // SQTP over SPI1 Master
            "0x122",    // SQTP over SPI2 Master
            "", // Reserved
            ""  // Reserved
    };

    /**
     * Each of these three checks needs a non-null device name and returns true on the first
     * fragment of its table found in it.
     */
    public static boolean deviceUsesTraceMedium123(String device){
        for (String s: traceMedium123Users){
            if (device.contains(s)){
                return true;
            }
        }
        return false;
    }

    public static boolean deviceUsesTraceMedium124(String device){
        for (String s: traceMedium124Users){
            if (device.contains(s)){
                return true;
            }
        }
        return false;
    }
    public static boolean deviceUsesTraceMedium125(String device){
        for (String s: traceMedium125Users){
            if (device.contains(s)){
                return true;
            }
        }
        return false;
    }
    /**
     * traceMedium must lie in 0 to 16; a reserved index such as 3 returns "", and index 1 returns
     * 0x101 without the __IT= prefix.
     */
    public static String getCommonTraceMedium(int traceMedium){
        return commonTraceMediums[traceMedium];
    }


    /**
     * Unlike the linker variant this wraps the macro as a -d define with a trailing space, e.g.
     * medium 0 gives "-d__IT=0x101 "; any missing link, or trace that is off or not
     * user-instrumented, gives "".
     */
    public String getTraceOptions(MakeConfigurationBook confBook, MakeConfiguration conf) {
        if (confBook != null) {
            Project project = confBook.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider != null) {
                Assembly assembly = provider.getAssembly();
                if (assembly != null) {
                    TraceSetupInformationInterface tsi = assembly.getLookup().lookup(TraceSetupInformationInterface.class);
                    if (tsi != null) {
                        if (tsi.isTraceEnabled() && tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE) {
                            return String.format("-d%s ",
                                                 getTraceMediumMacro(tsi.areTraceMacrosDisabled(),
                                                                     tsi.getTraceMediumSelection().getValue(),
                                                                     tsi.getTraceSPISelection().getValue(),
                                                                     assembly.GetDeviceName()));
                        }
                    }
                }
            }
        }
        return "";
    }
}
