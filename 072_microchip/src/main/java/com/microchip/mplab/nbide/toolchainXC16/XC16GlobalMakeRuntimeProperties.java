/*
 * Fills the make command-line properties with runtime flags for an XC16 build: whether linker
 * response files are used, whether PC sampling is on together with the extra object it links in,
 * and whether the linker symbols contain __ICD2RAM. All of the work happens in the constructor,
 * which writes into the caller's Properties object. The two linker checks build an
 * XC16RuntimeProperties and scan the emission pairs of the synthesized "C30-LD" option
 * configuration. When sampling is selected, the PC sampling check also writes cp_pcs_hdr.c to the
 * project directory, so constructing this object can touch the disk.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Version;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;

import java.io.RandomAccessFile;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.openide.util.Utilities;

public class XC16GlobalMakeRuntimeProperties {

    /**
     * Each value is stored under a fixed key as a Boolean or a String. Any value already stored
     * under one of these keys in commandLineProperties is replaced.
     */
    public XC16GlobalMakeRuntimeProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        commandLineProperties.put("USE_RESPONSE_FILES", getUseResponseFiles(projectDescriptor, conf));

        boolean isPcSampling = isPCSamplingEnabled(projectDescriptor);
        commandLineProperties.put("USE_PC_SAMPLING", isPcSampling);
        // PC_SAMPLING_OBJ is always set, and it stays an empty string when sampling is off.
        String PcSamplingObj = "";
        if(isPcSampling)
        {
            // The make variables CND_CONF and IMAGE_TYPE are left unexpanded in this path for make
            // to resolve.
            PcSamplingObj = "build/$(CND_CONF)/$(IMAGE_TYPE)/cp_pcs_hdr.o";
        }
        commandLineProperties.put("PC_SAMPLING_OBJ", PcSamplingObj);
        commandLineProperties.put("ICD2RAM_PROBLEM", isThereICD2RAMConflict(projectDescriptor, conf));
    }

    /**
     * Returns true only when the toolchain version is known, that version passes
     * hasMemReservation, and some "linker-symbols" emission value of the "C30-LD" options contains
     * __ICD2RAM. Every other path returns false, including a missing option configuration or null
     * pairs.
     */
    public boolean isThereICD2RAMConflict(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        boolean res = false;

        String version = LTUtils.getVersion(conf);
        if(version==null)
            return res;

        // Version 1.20 itself returns false here, because hasMemReservation needs a strictly
        // greater version.
        if(!XC16LinkSelectedProperties.hasMemReservation(new Version(version)))
            return res;

        OptionConfiguration confObject = projectDescriptor.getSynthesizedOptionConfiguration(conf.getName(), "C30-LD", null);
        if (confObject != null) {
            XC16RuntimeProperties rtp = new XC16RuntimeProperties(projectDescriptor, conf);
            if (rtp != null) {
                XC16RuntimeProperties props = rtp;
                if (props != null) {
                    final List<Pair<String, String>> emissionPairs;
                    // The emission pairs are computed with the runtime properties passed in, and
                    // those properties carry the suppression flags set in XC16RuntimeProperties.
                    emissionPairs = confObject.getEmissionPairs(props, null);
                    if (emissionPairs != null) {
                        for (final Pair p : emissionPairs) {
                            // The pairs are raw, so second is type-checked before the cast, and
                            // any value that is not a String is skipped.
                            if (p.second instanceof String) {
                                String value = (String) p.second;
                                // This is a substring match: a symbol list that contains __ICD2RAM
                                // anywhere counts, and the first match ends the scan.
                                if (p.first.equals("linker-symbols") && value.contains("__ICD2RAM")) {
                                    res = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Outside Windows this returns false without reading any options. On Windows it returns true
     * when the "C30-LD" emission pairs hold "additional-options-use-response-files" with the value
     * "true".
     */
    public boolean getUseResponseFiles(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        boolean res = false;

        if(!Utilities.isWindows()) {
            return res;
        }

        OptionConfiguration confObject = projectDescriptor.getSynthesizedOptionConfiguration(conf.getName(), "C30-LD", null);
        if (confObject != null) {
            XC16RuntimeProperties rtp = new XC16RuntimeProperties(projectDescriptor, conf);
            if (rtp != null) {
                XC16RuntimeProperties props = rtp;
                if (props != null) {
                    final List<Pair<String, String>> emissionPairs;
                    emissionPairs = confObject.getEmissionPairs(props, null);
                    if (emissionPairs != null) {
                        for (final Pair p : emissionPairs) {
                            // The value must match "true" exactly and in the same case, so "TRUE"
                            // leaves the result false.
                            if (p.first.equals("additional-options-use-response-files") && p.second.equals("true")) {
                                res = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return res;
    }
    
    /**
     * Walks from the project to its AssemblyProvider, then the Assembly, then the
     * TraceSetupInformationInterface. At the first missing link it logs a severe message and
     * returns false. A null confBook also returns false.
     */
    private boolean isPCSamplingEnabled(MakeConfigurationBook confBook) {
        if(confBook != null) {
            Project project = confBook.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "XC16GlobalMakeRuntimeProperties::isPCSamplingEnabled, could not get the AssemblyProvider.");
            }
            else {
                Assembly assembly = provider.getAssembly();
                if(assembly == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "XC16GlobalMakeRuntimeProperties::isPCSamplingEnabled, could not get the Assembly.");
                }
                else {
                    TraceSetupInformationInterface tsi = assembly.getLookup().lookup(TraceSetupInformationInterface.class);
                    if (tsi == null) {
                        MPLABLogger.mplog.log(Level.SEVERE, "XC16GlobalMakeRuntimeProperties::isPCSamplingEnabled, could not get the TraceSetupInformationInterface.");
                    }
                    else {
                        // Sampling counts as selected when trace is enabled and either the trace
                        // select is PC sample, or it is the power module with the PC sample
                        // stream.
                        if (tsi.isTraceEnabled() && (((tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_PC_SAMPLE) ||
                            ((tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_POWER_MODULE) &&
                                (tsi.getTraceStream() == StreamingDataEnums.eSDStream.SD_STREAM_PC_SAMPLE))))) {
                            // Sampling is reported as on only when the support file was written.
                            // If the write fails, USE_PC_SAMPLING stays false and PC_SAMPLING_OBJ
                            // stays empty.
                            if(createPCSamplingSupportFile(tsi, confBook.getBaseDir())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        
        return false;
    }

    /***********************************************************************
     *  createPCSamplingSupportFile
     * 
     *  Writes cp_pcs_hdr.c into the project base directory, holding the
     *  PC sampling timer settings for each timer. Returns whether the
     *  file could be written.
     * 
     ***********************************************************************/
    public boolean createPCSamplingSupportFile(TraceSetupInformationInterface tsi, String projBaseDir)
    {
        boolean createOk = false;
        RandomAccessFile raf;
        int timerInterval = tsi.getPCSamplingTimerInterval();
        int timerLoopCount = tsi.getPCSamplingTimerLoopCount();
        int timerPriority = tsi.getPCSamplingTimerInterruptPriority();
        
        // The name is appended with a forward slash, which Java file APIs also accept on Windows.
        // Java strings are immutable, so the caller's string is not changed.
        projBaseDir += "/cp_pcs_hdr.c";
        
        try
        {
            raf = new RandomAccessFile(projBaseDir, "rw");
            // Truncating first removes anything left over from an older and longer file, because
            // "rw" mode opens an existing file without clearing it.
            raf.setLength(0);
            // writeBytes keeps only the low byte of each char, so the text goes out as single-byte
            // characters with CRLF line endings.
            raf.writeBytes("#include \"CodeProfiling16.h\"\r\n");
            // Each of the nine structs, T1 to T9, gets the same three values in the order
            // interval, loop count, priority. With interval 1000, loop count 10 and priority 7,
            // every line ends in {1000,10,7}.
            raf.writeBytes(String.format("struct CodeProfilingData T1CPData = {%d,%d,%d};\r\n", timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T2CPData = {%d,%d,%d};\r\n", timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T3CPData = {%d,%d,%d};\r\n", timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T4CPData = {%d,%d,%d};\r\n", timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T5CPData = {%d,%d,%d};\r\n", timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T6CPData = {%d,%d,%d};\r\n", timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T7CPData = {%d,%d,%d};\r\n", timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T8CPData = {%d,%d,%d};\r\n", timerInterval,timerLoopCount,timerPriority));
            raf.writeBytes(String.format("struct CodeProfilingData T9CPData = {%d,%d,%d};\r\n", timerInterval,timerLoopCount,timerPriority));
            raf.close();
            raf = null;
            createOk = true;
        }
        catch (Exception e)
        {
            // Any exception from opening or writing the file is swallowed, and the only report of
            // it is the false return.
            raf = null;
            createOk = false;
        }
        return createOk;
    }
}
