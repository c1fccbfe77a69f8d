/*
 * Fills the linker's make properties: the debugger option shared with the compiler, an
 * always-empty instrumented trace option, function-level profiling flags and the debug memory
 * ranges. Reserved program and data ranges come from MPLinkUtils for the LTUtils configuration.
 * They are rendered as hex ranges and joined into --rom and --ram options.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.crownking.Pair;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;
import com.microchip.mplab.nbide.toolchainCommon.LTUtilsConfiguration;
import com.microchip.mplab.nbide.toolchainCommon.MPLinkUtils;
import com.microchip.mplab.nbide.toolchainCommon.MemRegionType;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;

public class XC8LinkerProperties {

    /**
     * Every value put here is a non-null string, which matters because Properties rejects nulls.
     */
    public XC8LinkerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        commandLineProperties.put("DEBUGGER_NAME", XC8CompilerProperties.getDebuggerOption(conf));
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", getTraceLinkOptions(projectDescriptor, conf));
        commandLineProperties.put("FUNCTION_LEVEL_PROFILING_OPTIONS", getFunctionLevelProfilingOptions(projectDescriptor));
        LTUtilsConfiguration cfg = LTUtils.getConfiguration(projectDescriptor, conf);
        commandLineProperties.put("DEBUG_MEMORY_RANGES", getDebugMemRanges(cfg));
    }

    /**
     * Expects the map to hold a list for both PROGRAM and DATA, because rangesToString iterates
     * each list directly and a null list would raise NullPointerException.
     */
    private String getDebugMemRanges(LTUtilsConfiguration cfg) {
        Map<MemRegionType, List<Pair<Long, Long>>> ranges = MPLinkUtils.getReservedMemoryRanges(cfg);

        List<Pair<Long, Long>> romRanges = ranges.get(MemRegionType.PROGRAM);
        List<Pair<Long, Long>> ramRanges = ranges.get(MemRegionType.DATA);

        String rom = rangesToString(romRanges);
        // Each side gets its option only when it has ranges, and the two are always joined by a
        // space. For example, one ROM range (0x1F00, 0x2000) and no RAM ranges give
        // "--rom=default,-1f00-1fff " with a trailing space, and two empty lists give a single
        // space.
        if (!rom.isEmpty()) {
            rom = "--rom=default," + rom;
        }

        String ram = rangesToString(ramRanges);
        if (!ram.isEmpty()) {
            ram = "--ram=default," + ram;
        }

        return rom + " " + ram;
    }

    /**
     * Treats each pair as first inclusive and second exclusive, subtracting one to get an
     * inclusive end. Each range is written as '-', then lowercase hex with no 0x prefix, and
     * ranges are separated by commas. For example (0x100, 0x200) and (0x300, 0x310) yield
     * "-100-1ff,-300-30f", and an empty list yields "".
     */
    private String rangesToString(List<Pair<Long, Long>> rs) {
        StringBuilder sb = new StringBuilder("");
        boolean first = true;
        for (Pair<Long, Long> r : rs) {
            if (!first) {
                sb.append(",");
            }
            first = false;
            sb.append("-").append(Long.toString(r.first, 16)).
                    append('-').append(Long.toString(r.second - 1, 16));
        }
        return sb.toString();
    }

    /**
     * Always returns an empty string, so INSTRUMENTED_TRACE_OPTIONS is blank for linking whatever
     * the trace setup.
     */
    public final String getTraceLinkOptions(MakeConfigurationBook confBook, MakeConfiguration conf) {
        return "".substring(0);
    }

    /**
     * Walks the project lookup to the AssemblyProvider, the Assembly and its
     * TraceSetupInformationInterface. It logs and returns an empty string at any missing link, or
     * when the book is null.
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
    private String getFunctionLevelProfilingOptions(TraceSetupInformationInterface tsi, String baseDir) {
    	return "--runtime=+flp --debugger=realice ".substring(0);
    }
}
