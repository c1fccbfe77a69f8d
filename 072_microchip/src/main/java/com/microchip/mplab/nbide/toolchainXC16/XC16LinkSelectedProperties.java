/*
 * Adds linker-specific make properties on top of those set by XC16SelectedProperties. These are
 * -mreserve options for the program, data and boot memory ranges set aside for debugging, a flag
 * for whether the toolchain supports such reservation, and the PC sampling link options. It also
 * overrides the trace and function-level profiling hooks with fixed linker library options. All
 * three properties come from one LTUtilsConfiguration built in the constructor.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Version;
import com.microchip.mplab.logger.MPLABLogger;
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

public class XC16LinkSelectedProperties extends XC16SelectedProperties {
    public XC16LinkSelectedProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        super(projectDescriptor, conf, commandLineProperties);
        
        LTUtilsConfiguration cfg = LTUtils.getConfiguration(projectDescriptor, conf);
        commandLineProperties.put("DEBUG_MEMORY_RANGES", getDebugMemRanges(cfg));
        commandLineProperties.put("HAS_DEBUG_RANGES", hasMemReservation(cfg));
        commandLineProperties.put("PC_SAMPLING_PROFILING_OPTIONS", getPCSamplingProfilingOptions(cfg));
    }

    // Memory reservation is supported by toolchain versions newer than 1.20
    public static boolean hasMemReservation(Version v) {
        Version cVersionBase = new Version("1.20");
        return v.compareTo(cVersionBase) > 0;
    }

    /**
     * A missing or empty version string is logged and treated as no reservation support, which
     * sets HAS_DEBUG_RANGES to false.
     */
    private boolean hasMemReservation(LTUtilsConfiguration cfg) {
        String version = cfg.languageToolVersion;
        if(null == version || version.isEmpty()) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC16LinkSelectedProperties::hasMemReservation, could not determine the toolchain version.");
            return false;
        }
        Version cVersionActual = new Version(version);
        return hasMemReservation(cVersionActual);
    }

    /**
     * The three region strings are joined with single spaces even when a region is empty, so an
     * empty region leaves extra spaces in the result.
     */
    private String getDebugMemRanges(LTUtilsConfiguration cfg) {
        Map<MemRegionType, List<Pair<Long, Long>>> ranges = MPLinkUtils.getReservedMemoryRanges(cfg);
        List<Pair<Long, Long>> prgRanges = ranges.get(MemRegionType.PROGRAM);
        List<Pair<Long, Long>> dataRanges = ranges.get(MemRegionType.DATA);
        List<Pair<Long, Long>> bootRanges = ranges.get(MemRegionType.BOOT);
        String prgStr = rangesToString(prgRanges, "program");
        String dataStr = rangesToString(dataRanges, "data");
        String bootStr = rangesToString(bootRanges, "boot");

        return prgStr + " " + dataStr + " " + bootStr;
    }

    private String rangesToString(List<Pair<Long, Long>> rs, String region) {
        // The region goes in at this step, while the two "%s" arguments put literal %s
        // placeholders back for the second format. For the data region the template is
        // "-mreserve=data@0x%s:0x%s".
        String tmpl = String.format("-mreserve=%s@0x%s:0x%s", region, "%s", "%s");
        StringBuilder sb = new StringBuilder("");
        boolean first = true;
        // Ranges are separated by single spaces, and an empty list yields an empty string.
        for (final Pair<Long, Long> r : rs) {
            if (!first) {
                sb.append(" ");
            }
            first = false;
            String begin = Long.toString(r.first, 16).toUpperCase();
            // The end of each pair is exclusive, so one is subtracted to get the inclusive end.
            // The data pair (0x800, 0x850) becomes -mreserve=data@0x800:0x84F, with the hex digits
            // upper-cased.
            String end = Long.toString(r.second - 1, 16).toUpperCase();
            sb.append(String.format(tmpl, begin, end));
        }
        return sb.toString();
    }

    @Override
    public String getTraceOptions(TraceSetupInformationInterface tsi){
        // Returns a fixed option with its surrounding spaces; the trace settings are not read.
        return " -lsol ".substring(0);
    }

    @Override
    public String getFunctionLevelProfilingOptions(TraceSetupInformationInterface tsi, String baseDir){
        // Returns a fixed option with a trailing space; neither tsi nor baseDir is read.
        return "-lcppcfl ".substring(0);
    }

    /**
     * Uses the same PC sampling test as XC16GlobalMakeRuntimeProperties but writes no file. A
     * missing assembly or trace interface is logged and gives an empty string.
     */
    private String getPCSamplingProfilingOptions(LTUtilsConfiguration cfg){
        TraceSetupInformationInterface tsi = (cfg.assembly == null) ? null : cfg.assembly.getLookup().lookup(TraceSetupInformationInterface.class);
        if (tsi == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC16SelectedProperties::getPCSamplingProfilingOptions, could not get the TraceSetupInformationInterface.");
        }
        else {
            if (tsi.isTraceEnabled() && (((tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_PC_SAMPLE) ||
                            ((tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_POWER_MODULE) &&
                            (tsi.getTraceStream() == StreamingDataEnums.eSDStream.SD_STREAM_PC_SAMPLE))))) {
                int timerNumber = tsi.getPCSamplingTimerNumber();
                // For timer number 3 this gives "-lcppcfl -u_T3Setup ", and the trailing space
                // separates it from any options that follow.
                return String.format("-lcppcfl -u_T%dSetup ", timerNumber);
            }
        }
        return "";
    }
}
