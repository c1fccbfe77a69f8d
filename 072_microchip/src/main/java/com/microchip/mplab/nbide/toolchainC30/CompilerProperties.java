/*
 * Builds compiler command-line fragments for one project configuration and stores them in a
 * Properties map when it is constructed. Trace and profiling settings are read from the project
 * lookup, then the Assembly and its TraceSetupInformationInterface, and a missing link gives an
 * empty fragment. Instrumented trace adds an -include and -mit option, plus a header path for
 * toolchains older than 3.30. PC sampling writes a C source of timer settings into the project
 * directory and includes it. Static helpers map device names and trace selections to the spellings
 * the compiler takes.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakefileWriterException;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.XMLBaseMakefileWriter;

import java.io.RandomAccessFile;
import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;

public class CompilerProperties {
    /**
     * All the work happens here: the shared linker helper fills the debugger-name keys, then the
     * two trace keys are set. Building the object can therefore write cp_pcs_hdr.c to disk when PC
     * sampling is selected.
     */
    public CompilerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        LinkerProperties.addDebuggerNameOptions(projectDescriptor, conf, commandLineProperties);
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", getTraceOptions(projectDescriptor, conf));
        commandLineProperties.put("PC_SAMPLING_PROFILING_OPTIONS", getPCSamplingProfilingOptions(projectDescriptor));
    }

        /**
         * Takes a device name and returns what the compiler expects in the -mcpu
         * option, i.e. the name without its "dsPIC" or "PIC" prefix.
         */
    public static String getProcessorNameForCompiler(String deviceName) {
        // Only a leading "DS" (any case) is checked, and then five characters are dropped, so
        // "dsPIC33FJ128" gives "33FJ128". Every other name loses three, so "PIC24FJ64" gives
        // "24FJ64". A name shorter than the cut throws StringIndexOutOfBoundsException.
        String res = null;
        String up = deviceName.toUpperCase();
        if (up.startsWith("DS")) {
            res = deviceName.substring(5);
        } else {
            res = deviceName.substring(3, deviceName.length());
        }
        return res;
    }

    /**
     * Disabled macros win over every other setting. Medium 0 gives "dc" whatever the port. Medium
     * 1 uses port indexes 0 to 10, so 4 gives "portdhi". Medium 2 uses SPI 0 or 1. Any other
     * combination returns an empty string.
     */
    public static String getTraceMediumMacro(boolean isDisabled, int traceMedium, int tracePort, int traceSPI) {
        if (isDisabled) {
            return "off";
        }

        if (0 == traceMedium) {
            return "dc";
        } else if (1 == traceMedium) {
            if (0 == tracePort) {
                return "porta";
            } else if (1 == tracePort) {
                return "portbhi";
            } else if (2 == tracePort) {
                return "portc";
            } else if (3 == tracePort) {
                return "portd";
            } else if (4 == tracePort) {
                return "portdhi";
            } else if (5 == tracePort) {
                return "porte";
            } else if (6 == tracePort) {
                return "portf";
            } else if (7 == tracePort) {
                return "portg";
            } else if (8 == tracePort) {
                return "portghi";
            } else if (9 == tracePort) {
                return "porth";
            } else if (10 == tracePort) {
                return "portj";
            }
        } else if (2 == traceMedium) {
            if (0 == traceSPI) {
                return "spi1";

            } else if (1 == traceSPI) {
                return "spi2";
            }
        }
        return "";
    }

    /**
     * Returns text only when trace is enabled with user-instrumented trace selected. Otherwise, or
     * when the provider, assembly or trace settings are missing, it returns an empty string.
     * confBook.getProject() must not return null.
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
                            // For example, medium 1 and port 0 give "-include InstrumentedTrace.h
                            // -mit=porta ", and the trailing space separates it from the path
                            // appended below.
                            sb.append(String.format("-include InstrumentedTrace.h -mit=%s ", getTraceMediumMacro(tsi.areTraceMacrosDisabled(), tsi.getTraceMediumSelection().getValue(), tsi.getTracePortSelection().getValue(),tsi.getTraceSPISelection().getValue())));
                            C30Version Version330 = new C30Version("3.30");
                            // C30Version splits the toolchain version string, so that string must
                            // not be null; "3.25" compares as [3, 25] and falls below 3.30.
                            C30Version currentVersion = new C30Version(conf.getLanguageToolchain().findToolchain().getVersion());
                            // toolchains before 3.30 need the trace header directory passed explicitly
                            if (currentVersion.compareTo(Version330) < 0) {
                                // Produces a quoted -I path of the IDE bin directory followed by
                                // ../../tracelibs_hdrs/16-bit, and on a Mac it climbs three more
                                // directory levels first. If the bin path lookup fails, the stack
                                // trace is printed and only the relative part is written inside
                                // the quotes.
                                sb.append(" -I\"");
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
     * Follows the same lookup chain as getTraceOptions but logs a SEVERE message naming the first
     * missing link. A null confBook, or trace settings where PC sampling is not enabled and
     * selected, return an empty string without logging.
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
                        MPLABLogger.mplog.log(Level.SEVERE, "CompilerProperties::getProfilingOptions, could not get the TraceSetupInformationInterface.");
                    }
                } else {
                    MPLABLogger.mplog.log(Level.SEVERE, "CompilerProperties::getProfilingOptions, could not get the Assembly.");
                }
            } else {
                MPLABLogger.mplog.log(Level.SEVERE, "CompilerProperties::getProfilingOptions, could not get the AssemblyProvider.");
            }
        }
        return "";
    }
    /**
     * Writes the profiling source into projBaseDir and returns the same option whether or not the
     * file write succeeded. The three timer settings are read before the file is opened.
     */
    public String getPCSamplingProfilingOptions(TraceSetupInformationInterface tsi, String projBaseDir) {

        int timerInterval = tsi.getPCSamplingTimerInterval();
        int timerLoopCount = tsi.getPCSamplingTimerLoopCount();
        int timerPriority = tsi.getPCSamplingTimerInterruptPriority();

        String fileName = projBaseDir + "/cp_pcs_hdr.c";
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fileName,"rw");

            // Opening in "rw" mode does not truncate an existing file, so the length is cleared
            // first; otherwise a shorter new text would keep the old file's trailing bytes.
            raf.setLength(0);
            // writeBytes keeps only the low byte of each char, which is enough for this ASCII
            // text, and every line ends in CRLF.
            raf.writeBytes("#include \"CodeProfiling16.h\"\r\n");
            // The same interval, loop count and priority go into one struct for each of timers 1
            // to 9, so settings 100, 5 and 4 give {100,5,4} nine times.
            raf.writeBytes(String.format("struct CodeProfilingData T1CPData = {%d,%d,%d};\r\n",timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T2CPData = {%d,%d,%d};\r\n",timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T3CPData = {%d,%d,%d};\r\n",timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T4CPData = {%d,%d,%d};\r\n",timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T5CPData = {%d,%d,%d};\r\n",timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T6CPData = {%d,%d,%d};\r\n",timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T7CPData = {%d,%d,%d};\r\n",timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T8CPData = {%d,%d,%d};\r\n",timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T9CPData = {%d,%d,%d};\r\n",timerInterval,timerLoopCount,timerPriority));
            raf.close();
            raf = null;
        } catch (Exception ex) {
            raf = null;
        }

        // gcc's -include makes the compiler read cp_pcs_hdr.c before each source file it compiles.
        String options = "-include cp_pcs_hdr.c ";

        return options.substring(0);
    }
}
