/*
 * Computes the compiler's make properties for the debugger, instrumented trace and function-level
 * profiling. The constructor writes three keys into the shared Properties. The trace and profiling
 * values depend on the TraceSetupInformationInterface, reached by walking the project lookup to
 * its AssemblyProvider and then its Assembly. getTraceMediumMacro turns the medium, port and SPI
 * selections plus the device name into an __IT macro, consulting the device fragment tables
 * through the deviceUsesTraceMedium helpers.
 */
package com.microchip.mplab.nbide.toolchainXC8;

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
 * Wrapper for XC8 pre-compiled files in the build process
 */
public class XC8CompilerProperties {

    /**
     * Properties is a Hashtable and rejects null values, so each getter here returns an empty
     * string when its option does not apply.
     */
    public XC8CompilerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        commandLineProperties.put("DEBUGGER_NAME", getDebuggerOption(conf));
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", getTraceOptions(projectDescriptor, conf));
        commandLineProperties.put("FUNCTION_LEVEL_PROFILING_OPTIONS", getFunctionLevelProfilingOptions(projectDescriptor));
    }
    
    /**
     * XC8LanguageToolchain.debugger yields null only when there is no configuration or platform
     * tool, and then the option is empty. Otherwise the result is, for example, "--debugger=icd3",
     * or "--debugger=none" for an unlisted tool.
     */
    public static String getDebuggerOption(MakeConfiguration makeConf) {
        String debugger = XC8LanguageToolchain.debugger(makeConf);
        return (null == debugger) ? "" : "--debugger=" + debugger;
    }

    /**
     * The disabled flag wins over every selection. Medium 0 gives a fixed macro, medium 1 picks a
     * port from tracePort, and medium 2 picks an SPI variant from traceSPI and the device name.
     * Any other medium, or medium 2 with traceSPI other than 0 or 1, falls through to an empty
     * string, which getTraceOptions turns into no option at all.
     */
    public static String getTraceMediumMacro(boolean isDisabled,
            int traceMedium, int tracePort, int traceSPI, String device) {
        if (isDisabled) {
            return "__IT=off";
        } else if (traceMedium == 0) {
            return "__IT=dc";
        } else if (traceMedium == 1) {
            if (tracePort == 2) {
                return "__IT=portc";
            } else if (tracePort == 3) {
                return "__IT=portd";
            } else if (tracePort == 5) {
                return "__IT=porte";
            } else if (tracePort == 6) {
                return "__IT=portf";
            } else if (tracePort == 7) {
                return "__IT=portg";
            } else if (tracePort == 9) {
                return "__IT=porth";
            } else if (tracePort == 10) {
                return "__IT=portj";
            }
            // Port indexes not listed above, for example 4 or 8, fall back to porta.
            return "__IT=porta";
        } else if (traceMedium == 2) {
            if (traceSPI == 0) {
                // The device name is matched by substring, so "PIC18F4431" contains "4431" and
                // gets "__IT=spi1rc75".
                if (deviceUsesTraceMedium123(device)) {
                    return "__IT=spi1rc75";
                } else {
                    return "__IT=spi1";
                }
            } else if (traceSPI == 1) {
                // The first table takes priority, so a name matching both gets "__IT=spi2rd20"; a
                // name matching neither gets plain "__IT=spi2".
                if (deviceUsesTraceMedium124(device)) {
                    return "__IT=spi2rd20";
                } else if (deviceUsesTraceMedium125(device)) {
                    return "__IT=spi2f6c";
                }
                return "__IT=spi2";
            }
        }
        return "";
    }
    
    /**
     * Fragments that the deviceUsesTraceMedium helpers look for anywhere in the device name; one
     * occurring fragment is enough for a match.
     */
    static String[] traceMedium123Users
            = {"4431", "4331", "2431", "2331"};

    static String[] traceMedium124Users
            = {"45J10", "44J10"};

    static String[] traceMedium125Users
            = {"J11", "J16", "J50", "J55"};
    
    /**
     * Indexed directly by getCommonTraceMedium; its 17 entries give valid indexes 0 to 16.
     */
    static String[] commonTraceMediums
            = {"0x000", "0x101", "0x111", "", "0x114",
        "0x115", "", "0x117", "0x118", "0x119", "", "0x11B",
        "0x11C", "0x121", "0x122", "", ""};
    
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
     * An index below 0 or above 16 throws ArrayIndexOutOfBoundsException.
     */
    public static String getCommonTraceMedium(int traceMedium) {
        return commonTraceMediums[traceMedium];
    }
    
    /**
     * A null book, or any missing link in the lookup chain, yields an empty string, and each
     * missing link is also logged as severe. An option is produced only when trace is enabled and
     * set to user instrumented trace. The non-empty macro is then prefixed with -d, for example
     * "-d__IT=portc".
     */
    public final String getTraceOptions(MakeConfigurationBook confBook, MakeConfiguration conf) {
        if (confBook != null) {
            Project project = confBook.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "XC8CompilerProperties::getTraceOptions, could not get the AssemblyProvider.");
            } else {
                Assembly assembly = provider.getAssembly();
                if (assembly == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "XC8CompilerProperties::getTraceOptions, could not get the Assembly.");
                } else {
                    TraceSetupInformationInterface tsi = assembly.getLookup().lookup(TraceSetupInformationInterface.class);
                    if (tsi == null) {
                        MPLABLogger.mplog.log(Level.SEVERE, "XC8CompilerProperties::getTraceOptions, could not get the TraceSetupInformationInterface.");
                    } else if (tsi.isTraceEnabled() && tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE) {
                        String itFormat = getTraceMediumMacro(tsi.areTraceMacrosDisabled(), tsi.getTraceMediumSelection().getValue(), tsi.getTracePortSelection().getValue(), tsi.getTraceSPISelection().getValue(), assembly.GetDeviceName());
                        if (itFormat.length() > 0) {
                            return "-d" + itFormat;
                        }
                    }
                }
            }
        }
        return "";
    }
    
    /**
     * Follows the same lookup chain as getTraceOptions and returns an empty string at any missing
     * link.
     */
    private String getFunctionLevelProfilingOptions(MakeConfigurationBook confBook) {
        if (confBook != null) {
            Project project = confBook.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "XC16SelectedProperties::getFunctionLevelProfilingOptions, could not get the AssemblyProvider.");
            } else {
                Assembly assembly = provider.getAssembly();
                if (assembly == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "XC16SelectedProperties::getFunctionLevelProfilingOptions, could not get the Assembly.");
                } else {
                    TraceSetupInformationInterface tsi = assembly.getLookup().lookup(TraceSetupInformationInterface.class);
                    if (tsi == null) {
                        MPLABLogger.mplog.log(Level.SEVERE, "XC16SelectedProperties::getFunctionLevelProfilingOptions, could not get the TraceSetupInformationInterface.");
                    } else {
                    	//check for limited and unlimited streams
                        if (tsi.isTraceEnabled() && ((tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_FUNCTION_PROFILE) || ((tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_POWER_MODULE) && (tsi.getTraceStream() == StreamingDataEnums.eSDStream.SD_STREAM_FUNCTION_PROFILE)))) {
                            // Reached only with trace enabled and either function profiling
                            // selected directly, or the power module selected with the
                            // function-profile stream.
                            return getFunctionLevelProfilingOptions(tsi, confBook.getBaseDir());
                        }
                    }
                }
            }
        }
        return "".substring(0);
    }
    
    
    /**
     * Always returns the same flags, ending in a space, whatever tsi and the base directory hold.
     */
    private String getFunctionLevelProfilingOptions(TraceSetupInformationInterface tsi, String projBaseDir) {
    	return "--runtime=+flp --debugger=realice ".substring(0);
    }
}
