/*
 * Fills linker command-line properties for a HI-TECH project: the constructor resolves the device
 * and, only if one is found, stores the debugger flag under DEBUGGER_NAME and the
 * instrumented-trace text under INSTRUMENTED_TRACE_OPTIONS. getTraceOptions walks project,
 * assembly provider, assembly and trace setup, and yields text only when trace is enabled with
 * user-instrumented trace selected. The trace library it names depends on whether the C18
 * toolchain's emitted options turn on extended mode.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;

import java.util.List;
import java.util.Properties;

import org.netbeans.api.project.Project;

/**
 * Get various properties based on the MakeConfigurationBook object
 * associated with the supplied MakeConfiguration
 *
 */
public class LinkerProperties {
    public LinkerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        conf.getDevice().getValue();
        xPIC pic = CompilerProperties.getPic(projectDescriptor);
        if (pic == null) {
            // With no device neither key is written, and anything already in the properties stays
            // as it was.
            return;
        }
        commandLineProperties.put("DEBUGGER_NAME", CompilerProperties.getDebuggerName(conf.getPlatformTool().getValue()));
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", this.getTraceOptions(projectDescriptor, conf));
    }

    /**
     * Stays false unless the synthesized C18LanguageToolchain options, evaluated against a new
     * PICC18RuntimeProperties for this configuration, emit the pair extended-mode-mcc18 =
     * --extended; any null along the way leaves it false.
     */
    private boolean isExtendedModeEnabled(MakeConfigurationBook confBook, MakeConfiguration conf, xPIC pic) {
        // only EGG devices can have extended mode
        boolean extendedModeEnabled = false;
        if (pic.isEgg()) {
            OptionConfiguration confObject = confBook.getSynthesizedOptionConfiguration(conf.getName(), "C18LanguageToolchain", null);
            if (confObject != null) {
                PICC18RuntimeProperties rtp = new PICC18RuntimeProperties(confBook, conf);
                if (rtp != null) {
                    PICC18RuntimeProperties properties = rtp;
                    if (properties != null) {
                        List<Pair<String, String>> emissionPairs = confObject.getEmissionPairs(properties, null);
                        if (emissionPairs != null) {
                            // Every pair is scanned and a match only ever sets true, so a later
                            // pair with the same key cannot turn the result back to false.
                            for (Pair p : emissionPairs) {
                                if (p.first.equals("extended-mode-mcc18")) {
                                    if (p.second.equals("--extended")) {
                                        extendedModeEnabled = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return extendedModeEnabled;
    }

    private String getTraceLibrary(boolean extendedMode) {
        return (extendedMode) ? "Trace18_e.lib" : "Trace18.lib";
    }

    /**
     * Returns "" when any link in the chain is null or trace is off; otherwise "<library>
     * -z<macro>", e.g. with extended mode off the text starts "Trace18.lib -z" followed by what
     * CompilerProperties.getTraceMediumMacro returns for the medium, SPI selection and device
     * name.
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
                            // The device checked for extended mode comes from the assembly here,
                            // not from the xPIC the constructor resolved.
                            return String.format("%s -z%s",
                                                 this.getTraceLibrary(this.isExtendedModeEnabled(confBook, conf, assembly.GetDevice())),
                                                 CompilerProperties.getTraceMediumMacro(tsi.areTraceMacrosDisabled(),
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
