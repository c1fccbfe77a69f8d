/*
 * Fills a caller's Properties map with the values the XC16 build commands substitute: the
 * instrumented trace options, the function-level profiling options, the processor name, the
 * debugger define options and the linker script name. All the work happens in the constructor,
 * which writes each key in turn; the object keeps no state of its own. The trace and profiling
 * lookups both walk from the project lookup to the AssemblyProvider, then the Assembly, then the
 * TraceSetupInformationInterface. They log the first missing link and fall back to an empty
 * string. The public static helpers can also be called on their own to compute a single value.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.XMLBaseMakefileWriter;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;

public class XC16SelectedProperties {

    public XC16SelectedProperties(MakeConfigurationBook projectDescriptor,
                                  MakeConfiguration conf, Properties commandLineProperties) {
        // Both trace keys are always written, as an empty string when trace is off or unreachable,
        // so a substitution for them always finds a value; Properties, being a Hashtable, would
        // reject a null value.
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", getTraceOptions(projectDescriptor));
        commandLineProperties.put("FUNCTION_LEVEL_PROFILING_OPTIONS", getFunctionLevelProfilingOptions(projectDescriptor));
        addProcessorName(projectDescriptor, conf, commandLineProperties);
        addDebuggerNameOptions(projectDescriptor, conf, commandLineProperties);
        addLinkerScriptOptions(projectDescriptor, conf, commandLineProperties);
    }

    /**
     * gets the processor name for the configuration and puts it into commandLineProperties as
     * key PROCESSOR_NAME;will be in upper case;in case of a generic build, the "generic-16bit" string will be put in
     * @param conf
     * @param commandLineProperties
     */
    public static void addProcessorName(MakeConfigurationBook projectDescriptor,
                                        MakeConfiguration conf, Properties commandLineProperties) {
        // The short chip name is upper-cased here, and a generic build replaces it with the fixed
        // string "generic-16bit".
        String processor = XC16LanguageToolchain.chipnameShort(conf).toUpperCase();
        // check for generic
        String isGenericBuild = EmbeddedProjectSupport.getSynthesizedOption(projectDescriptor.getProject(),conf, "C30Global", "generic-16-bit", null);
        // parseBoolean returns false for null or for any text other than "true" in any case, so a
        // missing option keeps the device name.
        if (Boolean.parseBoolean(isGenericBuild)) {
            processor = "generic-16bit";
        }
        commandLineProperties.put("PROCESSOR_NAME", processor);
    }

    /**
     * Adds an entry for key GLD_NAME to the commandLineProperties:
     * for the user script given for this configuration, the value will be that script's file name, quoted
     * else the .gld file name of the default device script
     * @param conf
     * @param commandLineProperties
     */
    public static void addLinkerScriptOptions(MakeConfigurationBook projectDescriptor,
                                              MakeConfiguration conf,
                                              Properties commandLineProperties) {
        // Null or empty means the LinkerScript logical folder held no file, so the name is derived
        // from the device instead.
        String gldName = getLinkerGldFileName(projectDescriptor, conf);
        // if no user defined gld was found we rely on the default device gld
        if (gldName == null || gldName.isEmpty()) {
            // construct the expected gld. file name
            String deviceName = conf.getDevice().getValue(); // pic30f4011, dspic33fj256mc710a, pic24fj128ga310,dspic33ev128gm002, case may vary
            // Example: device "dsPIC33FJ256MC710A" becomes "p33FJ256MC710A.gld", and
            // "pic24fj128ga310" becomes "p24FJ128GA310.gld".
            gldName = getProcessorNameForLinker(conf, deviceName);
        }
        commandLineProperties.put("GLD_NAME", gldName);
    }

    public static String getProcessorNameForLinker(MakeConfiguration conf, String deviceName) {
        String res;
        // The prefix test is done on a lower-cased copy, so any casing matches. substring(5) then
        // drops the five letters of "dspic" from the original name, and the remainder is
        // upper-cased.
        if( deviceName.toLowerCase().startsWith("dspic30f") || deviceName.toLowerCase().startsWith("dspic33f") || deviceName.toLowerCase().startsWith("dspic33e") ) {
            // strip the dspic prefix, add lower case p
            res = "p" + deviceName.substring(5).toUpperCase();
        } else if (deviceName.toLowerCase().startsWith("pic") ) {
            // strip the pic prefix, add lower case p
            res = "p" + deviceName.substring(3).toUpperCase();
        } else {
            // A name with neither prefix, including a dsPIC name whose family letters are not 30F,
            // 33F or 33E, is logged and used in its original case.
            MPLABLogger.mplog.log(Level.SEVERE,"XC16SelectedProperties::getProcessorNameForLinker, unexpected device name: {0}", deviceName);
            res = deviceName;
        }
        // ".gld" is appended on every branch, so the result is never null for a non-null device
        // name.
        return res+".gld";
    }

    public static String getLinkerGldFileName(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        // The user linker script is taken from the project's "LinkerScript" logical folder for
        // this configuration; a null or empty list yields null.
        List<String> filesInGldDir = projectDescriptor.getFilesFromLogicalFolder("LinkerScript", conf);
        String res = null;
        if (filesInGldDir != null && !filesInGldDir.isEmpty() ) {
            if (filesInGldDir.size() > 1) {
                // With several scripts, the error is only logged and the first entry in list order
                // is still used.
                MPLABLogger.mplog.log(Level.SEVERE,"XC16SelectedProperties::getLinkerGldFileName, more than one linker script.");
            }
            res = filesInGldDir.get(0);
            // The returned name is quoted by the makefile writer, so it can be placed directly
            // into a command line.
            res = XMLBaseMakefileWriter.getFileNameQuoted(res);
        }
        return res;
    }

    /**
     * puts the keys DEBUGGER_NAME_AS_SYMBOL and DEBUGGER_NAME_AS_MACRO into commandLineProperties; they hold the
     * debugger options for the selected platform tool if it is known, else they are empty
     * @param conf
     * @param commandLineProperties
     */
    public static void addDebuggerNameOptions(MakeConfigurationBook projectDescriptor,
                                              MakeConfiguration conf,
                                              Properties commandLineProperties) {
        // The platform tool id, for example "ICD3PlatformTool", is what getDebuggerName maps to a
        // macro name.
        String selectedTool = conf.getPlatformTool().getValue();
        String debuggerName = getDebuggerName(selectedTool);
        String debuggerOptionsAsSymbol = "";
        String debuggerOptionsAsMacro = "";
        // There are three outcomes. Null (an unknown tool) is logged and leaves both options
        // empty. An empty name (the simulator) also leaves both empty, but without a log.
        // Otherwise, RealICEPlatformTool gives "--defsym=__MPLAB_DEBUGGER_REAL_ICE=1" and
        // "-D__MPLAB_DEBUGGER_REAL_ICE=1".
        if (debuggerName == null) {
            MPLABLogger.mplog.log(Level.SEVERE,
                    "XC16SelectedProperties::addDebuggerNameOptions, could not determine the selected debugger macro: {0}",
                    selectedTool);
        } else if (!debuggerName.isEmpty()) {
            debuggerOptionsAsSymbol = "--defsym=" + debuggerName + "=1";
            debuggerOptionsAsMacro  = "-D" + debuggerName + "=1";
        }
        // Both keys are written in every case, so the build command always has a value to
        // substitute.
        commandLineProperties.put("DEBUGGER_NAME_AS_SYMBOL", debuggerOptionsAsSymbol);
        commandLineProperties.put("DEBUGGER_NAME_AS_MACRO", debuggerOptionsAsMacro);
    }

    /**
     * for a tool id. string like RealICEPlatformTool, PKOBSKDEPlatformTool, Simulator
     * @param debugger
     * @return the debugger name to be used in the commands; null in case of error
     * possibly empty for no debugger
     */
    public static String getDebuggerName(String debugger) {
        // Starting from null makes any unrecognised id, or a null argument, return null. Because
        // equals is called on the literal, a null argument throws no exception.
        String res = null;
        if ("RealICEPlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_REAL_ICE";
        } else if ("ICD3PlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_ICD3";
        } else if ("PICkit3PlatformTool".equals(debugger) || "PK3OBPlatformTool".equals(debugger) || "PKOBSKDEPlatformTool".equals(debugger)) { // PICkit3 or PKOB or PK out-of-box PK board, all the same to the compiler
            res = "__MPLAB_DEBUGGER_PK3";
        } else if ("PICkit2PlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_PICKIT2";
        } else if ("ICD2PlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_ICD2";
        } else if ("SKDEPIC32PlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_PIC32MXSK";
        } else if ("Simulator".equals(debugger)) {
            // The empty string separates "no debugger macro needed" from the null returned for an
            // unknown tool.
            res = "";
        }
        return res;
    }

    /**
     * The three selection values are decoded in order. Disabled macros give "off" whatever the
     * other values are. Medium 0 gives "dc". Medium 1 maps port index 0 to 10 onto a port name,
     * for example 4 to "portdhi". Medium 2 maps SPI index 0 or 1 to "spi1" or "spi2".
     */
    private String getTraceMediumMacro(boolean isDisabled, int traceMedium, int tracePort, int traceSPI){
        if(isDisabled)
            return "off";
        if(traceMedium==0){
            return "dc";
        } else if(traceMedium==1){
            if(tracePort==0)
                return "porta";
            else if(tracePort==1)
                return "portbhi";
            else if(tracePort==2)
                return "portc";
            else if(tracePort==3)
                return "portd";
            else if(tracePort==4)
                return "portdhi";
            else if(tracePort==5)
                return "porte";
            else if(tracePort==6)
                return "portf";
            else if(tracePort==7)
                return "portg";
            else if(tracePort==8)
                return "portghi";
            else if(tracePort==9)
                return "porth";
            else if(tracePort==10)
                return "portj";
        } else if(traceMedium==2){
            if(traceSPI==0)
                return "spi1";
            else if(traceSPI==1)
                return "spi2";
        }
        // Any other medium, port or SPI index ends here with an empty string, which makes the
        // formatted option "-mit= ".
        return "";
    }

    /**
     * Returns instrumented-trace options only when trace is enabled and the trace select is user
     * instrumented trace. A null book, a broken lookup chain or any other selection returns "".
     */
    private String getTraceOptions(MakeConfigurationBook confBook) {
        // confBook - AssemblyProvider - Assembly - TraceData
        if (confBook != null) {
            Project project = confBook.getProject();
            // The AssemblyProvider is found through the NetBeans project lookup, and the trace
            // setup through the assembly's own lookup.
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE,"XC16SelectedProperties::getTraceOptions, could not get the AssemblyProvider.");
            } else {
                Assembly assembly = provider.getAssembly();
                if (assembly == null) {
                    MPLABLogger.mplog.log(Level.SEVERE,"XC16SelectedProperties::getTraceOptions, could not get the Assembly.");
                } else {
                    TraceSetupInformationInterface tsi = assembly.getLookup().lookup(TraceSetupInformationInterface.class);
                    if (tsi == null) {
                        MPLABLogger.mplog.log(Level.SEVERE,"XC16SelectedProperties::getTraceOptions, could not get the TraceSetupInformationInterface.");
                    } else {
                        if( tsi.isTraceEnabled() && tsi.getTraceSelect()==StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE ){
                            return getTraceOptions(tsi);
                        }
                    }
                }
            }
        }
        return "";
    }

    public String getTraceOptions(TraceSetupInformationInterface tsi) {
        // Example: medium 2 with SPI index 1 gives "-include InstrumentedTrace.h -mit=spi2 ", with
        // a trailing space before the next option.
        return String.format("-include InstrumentedTrace.h -mit=%s ",
                             getTraceMediumMacro(tsi.areTraceMacrosDisabled(), tsi.getTraceMediumSelection().getValue(), tsi.getTracePortSelection().getValue(), tsi.getTraceSPISelection().getValue()));
    }

    /**
     * This follows the same lookup chain as the trace options but tests a different selection, and
     * on every failure path it returns an empty string.
     */
    private String getFunctionLevelProfilingOptions(MakeConfigurationBook confBook) {
        if (confBook != null) {
            Project project = confBook.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE,"XC16SelectedProperties::getFunctionLevelProfilingOptions, could not get the AssemblyProvider.");
            } else {
                Assembly assembly = provider.getAssembly();
                if (assembly == null) {
                    MPLABLogger.mplog.log(Level.SEVERE,"XC16SelectedProperties::getFunctionLevelProfilingOptions, could not get the Assembly.");
                } else {
                    TraceSetupInformationInterface tsi = assembly.getLookup().lookup(TraceSetupInformationInterface.class);
                    if (tsi == null) {
                        MPLABLogger.mplog.log(Level.SEVERE,"XC16SelectedProperties::getFunctionLevelProfilingOptions, could not get the TraceSetupInformationInterface.");
                    } else {
                        // Because && binds tighter than ||, the stream check applies only to the
                        // power-module selection; a function-profile selection qualifies by itself
                        // once trace is enabled.
                        if( tsi.isTraceEnabled() && (tsi.getTraceSelect()==StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_FUNCTION_PROFILE || tsi.getTraceSelect()==StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_POWER_MODULE  && tsi.getTraceStream()==StreamingDataEnums.eSDStream.SD_STREAM_FUNCTION_PROFILE) ){
                            return getFunctionLevelProfilingOptions(tsi, confBook.getBaseDir());
                        }
                    }
                }
            }
        }
        return "".substring(0);
    }

    public String getFunctionLevelProfilingOptions(TraceSetupInformationInterface tsi, String projBaseDir) {
        // The result is the fixed option "-mit=profile" for any arguments.
        return "-mit=profile".substring(0); 
    }
}
