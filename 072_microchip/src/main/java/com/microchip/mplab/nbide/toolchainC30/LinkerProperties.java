/*
 * Builds linker command-line fragments for one project configuration and stores them in a
 * Properties map when it is constructed. Static helpers shared with the compiler side map device
 * names to linker script names and platform tools to debugger symbols and macros. Trace settings
 * read through the project lookup add trace or profiling libraries. The object format option comes
 * from the C30Global option configuration and falls back to -omf=elf.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.crownking.Pair;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakefileWriterException;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.XMLBaseMakefileWriter;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;

public class LinkerProperties {
    /**
     * Fills the debugger-name keys, then INSTRUMENTED_TRACE_OPTIONS, PC_SAMPLING_PROFILING_OPTIONS
     * and FORMAT. getFormatOption needs a non-null projectDescriptor.
     */
    public LinkerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        addDebuggerNameOptions(projectDescriptor, conf, commandLineProperties);
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", getTraceOptions(projectDescriptor, conf));
        commandLineProperties.put("PC_SAMPLING_PROFILING_OPTIONS", getPCSamplingProfilingOptions(projectDescriptor));
        commandLineProperties.put("FORMAT",	getFormatOption(projectDescriptor, conf));
    }

    /**
     * Takes a device name and returns the linker script name the linker expects,
     * for example p33FJ128MC802.gld for dsPIC33FJ128MC802.
     */
    public static String getProcessorNameForLinker(MakeConfiguration conf,String deviceName) {
        String res = null;
        // For dsPIC30F parts, the text after the first five characters is upper-cased when the
        // toolchain is 3.30 or newer and lower-cased otherwise, so "dsPIC30F4011" becomes
        // "p30F4011" or "p30f4011".
        if (deviceName.toLowerCase().startsWith("dspic30f")) {
            C30Version version330 = new C30Version("3.30");
            String currentVersionStringForm = conf.getLanguageToolchain().findToolchain().getVersion();
            C30Version currentVersion = null;
            // A null or empty version string leaves currentVersion null, which takes the
            // lower-case branch.
            if((currentVersionStringForm != null) && (currentVersionStringForm.length() > 0)) {
                currentVersion = new C30Version(currentVersionStringForm);
            }
            if((currentVersion != null) && (version330 != null) && (currentVersion.compareTo(version330) >= 0)) {
                res = "p" + deviceName.substring(5).toUpperCase();
            }
            else {
                res = "p" + deviceName.substring(5).toLowerCase();
            }
            // Only the lower-case branch can end in a small a, and raising it makes the name end
            // in "A" in both branches.
            if (res.endsWith("a")) {
                res = res.substring(0, res.length() - 1) + "A";
            }
        } else if (deviceName.toLowerCase().startsWith("dspic33f") || deviceName.toLowerCase().startsWith("dspic33e")) {
            res = "p" + deviceName.substring(5).toUpperCase();
        } else if (deviceName.toLowerCase().startsWith("pic")) {
            res = "p" + deviceName.substring(3).toUpperCase();
        } else {
            res = deviceName;
        }
        res += ".gld";
        return res;
    }

    /**
     * Returns the first file listed under the LinkerScript logical folder for conf, quoted by the
     * makefile writer, or null when that list is null or empty. Any further files in the folder
     * are ignored.
     */
    public static String getLinkerGldFileName(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        String res = null;
        List<String> filesInGldDir = projectDescriptor.getFilesFromLogicalFolder("LinkerScript", conf);
        if (filesInGldDir != null && filesInGldDir.size() > 0) {
            res = filesInGldDir.get(0);
            res = XMLBaseMakefileWriter.getFileNameQuoted(res);
        }
        return res;
    }

    /**
     * Adds defines for the selected debugger tool. Possible values:
     * DEBUGGER_NAME_AS_SYMBOL: <tt>"--defsym=__MPLAB_DEBUGGER_PK3=1"</tt>
     * DEBUGGER_NAME_AS_MACRO: <tt>"-D__MPLAB_DEBUGGER_PK3=1"</tt>
     * COMMA_BEFORE_DEBUGGER_NAME: <tt>","</tt>
     * The above defsym and macro option strings are empty for the Simulator.
     * The comma argument is to support the "MPLAB X style" option lists.
     * There is no comma emitted if the args are empty.
     */
    public static void addDebuggerNameOptions(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        // The platform tool value must not be null, because getDebuggerName calls equals on it.
        // "ICD3PlatformTool" yields "--defsym=__MPLAB_DEBUGGER_ICD3=1",
        // "-D__MPLAB_DEBUGGER_ICD3=1" and a comma.
        String debuggerName = getDebuggerName(conf.getPlatformTool().getValue());
        String debuggerOptionsAsSymbol = "";
        String debuggerOptionsAsMacro = "";
        if (debuggerName != null && debuggerName.length() > 0) {
            debuggerOptionsAsSymbol = "--defsym=" + debuggerName + "=1";
            debuggerOptionsAsMacro = "-D"         + debuggerName + "=1";
        }
        // The comma is set only when a symbol was built, so an empty name leaves no stray
        // separator in the option list.
        if (debuggerOptionsAsSymbol.length() > 0) {
            commandLineProperties.put("COMMA_BEFORE_DEBUGGER_NAME", ",");
        } else {
            commandLineProperties.put("COMMA_BEFORE_DEBUGGER_NAME", "");
        }
        commandLineProperties.put("DEBUGGER_NAME_AS_SYMBOL", debuggerOptionsAsSymbol);
        commandLineProperties.put("DEBUGGER_NAME_AS_MACRO", debuggerOptionsAsMacro);
    }

    /**
     * Returns the C30 debugger name define for the given platform tool:
     * __MPLAB_DEBUGGER_ICD3
     * __MPLAB_DEBUGGER_REAL_ICE
     * __MPLAB_DEBUGGER_ICD2
     * __MPLAB_DEBUGGER_PICKIT2 and
     * __MPLAB_DEBUGGER_PK3
     * or an empty string for the Simulator and unknown tools.
     */
    public static String getDebuggerName(String debugger) {
        // Matching is exact and case-sensitive. Three platform tool ids share the PK3 define, and
        // any id not listed keeps the empty default, the same result as the Simulator branch.
        String res = "";
        if (debugger.equals("RealICEPlatformTool")) {
            res = "__MPLAB_DEBUGGER_REAL_ICE";
        } else if (debugger.equals("ICD3PlatformTool")) {
            res = "__MPLAB_DEBUGGER_ICD3";
        } else if (debugger.equals("PICkit3PlatformTool") || debugger.equals("PK3OBPlatformTool") || debugger.equals("PKOBSKDEPlatformTool")) {
            res = "__MPLAB_DEBUGGER_PK3";
        } else if (debugger.equals("PICkit2PlatformTool")) {
            res = "__MPLAB_DEBUGGER_PICKIT2";
        } else if (debugger.equals("ICD2PlatformTool")) {
            res = "__MPLAB_DEBUGGER_ICD2";
        } else if (debugger.equals("Simulator")) {
            res = "";
        }
        return res;
    }

    /**
     * Uses the same lookup as the compiler-side trace options but emits the library option " -lsol
     * ", and for toolchains older than 3.30 an -L path to the tracelibs_hdrs/16-bit directory. A
     * missing link in the lookup chain, or trace not set to user-instrumented, returns an empty
     * string.
     */
    public String getTraceOptions(MakeConfigurationBook confBook, MakeConfiguration conf) {
        StringBuilder sb = new StringBuilder();

        if (null != confBook) {
            Project project = confBook.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (null != provider) {
                Assembly assembly = provider.getAssembly();
                if (null != assembly) {
                    TraceSetupInformationInterface tsi = assembly.getLookup().lookup(TraceSetupInformationInterface.class);
                    if (null != tsi) {
                        if (tsi.isTraceEnabled() && tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE) {
                            sb.append(" -lsol ");
                            C30Version Version330 = new C30Version("3.30");
                            // A null version string would fail in the C30Version constructor,
                            // which splits it.
                            C30Version currentVersion = new C30Version(conf.getLanguageToolchain().findToolchain().getVersion());
                            // toolchains before 3.30 need the trace library directory passed explicitly
                            if (currentVersion.compareTo(Version330) < 0) {
                                // If the IDE bin path cannot be found, the stack trace is printed
                                // and only the relative part lands inside the quotes. On a Mac
                                // three more directory levels are climbed.
                                sb.append(" -L\"");
                                try {
                                    sb.append(XMLBaseMakefileWriter.getPathToIDEBin());
                                } catch (MakefileWriterException ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                                if (Utilities.isMac()) {
                                    sb.append("../../../");
                                }
                                sb.append("../../tracelibs_hdrs/16-bit");
                                sb.append("\" ");
                            }
                            return sb.toString();
                        }
                    }
                }
            }
        }
        return "";
    }

	/**
	 * Takes the value of the first "output-file-format" emission pair from the synthesized
	 * C30Global options for this configuration, and that value replaces the default text as it is.
	 * With no options object, no pairs or no such key, the result stays "-omf=elf". confBook must
	 * not be null here.
	 */
	private String getFormatOption(MakeConfigurationBook confBook, MakeConfiguration conf) {
		String res = "-omf=elf";
		OptionConfiguration confObject = confBook.getSynthesizedOptionConfiguration(conf.getName(), "C30Global", null);
		if (confObject != null) {
			List<Pair<String, String>> emissionPairs = confObject.getEmissionPairs(null, null);
			if (emissionPairs != null) {
				for (Pair<String, String> pair : emissionPairs) {
					if (pair.first.equals("output-file-format")) {
						res = pair.second.toString();
						break;
					}
				}
			}
		}

		return res;
	}

    /**
     * Uses the same lookup chain as getTraceOptions but logs a SEVERE message for a missing
     * provider, assembly or trace settings. It returns an empty string unless PC sampling trace is
     * enabled and selected.
     */
    private String getPCSamplingProfilingOptions(MakeConfigurationBook confBook) {
        if (null != confBook) {
            Project project = confBook.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (null != provider) {
                Assembly assembly = provider.getAssembly();
                if (null != assembly) {
                    TraceSetupInformationInterface tsi = assembly.getLookup().lookup(TraceSetupInformationInterface.class);
                    if (null != tsi) {
                        if (tsi.isTraceEnabled() && tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_PC_SAMPLE) {
                            return getPCSamplingProfilingOptions(tsi, confBook.getBaseDir());
                        }
                    } else {
                        MPLABLogger.mplog.log(Level.SEVERE, "LinkerProperties::getProfilingOptions, could not get the TraceSetupInformationInterface.");
                    }
                } else {
                    MPLABLogger.mplog.log(Level.SEVERE, "LinkerProperties::getProfilingOptions, could not get the Assembly.");
                }
            } else {
                MPLABLogger.mplog.log(Level.SEVERE, "LinkerProperties::getProfilingOptions, could not get the AssemblyProvider.");
            }
        }
        return "";
    }
    /**
     * Links the profiling library and passes ld's -u for the timer's setup symbol, so the linker
     * pulls that symbol in from the library; timer 3 gives "-lcppcfl -u_T3Setup ". The compiler
     * side defines a data struct for each of timers 1 to 9.
     */
    public String getPCSamplingProfilingOptions(TraceSetupInformationInterface tsi, String baseDir) {
        int timerNumber = tsi.getPCSamplingTimerNumber();
        return String.format("-lcppcfl -u_T%dSetup ",timerNumber);
    }

}
