/*
 * Puts the compiler and linker processor names and the U_OPTIONS_DEBUG value into the shared
 * Properties map for one configuration. Name mapping is delegated to CompilerProperties and
 * LinkerProperties, and the debug range options to MPLinkUtils.
 */
package com.microchip.mplab.nbide.toolchainC18;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;
import com.microchip.mplab.nbide.toolchainCommon.LTUtilsConfiguration;
import com.microchip.mplab.nbide.toolchainCommon.MPLinkUtils;

import java.util.Properties;

public class ProcessorDependentProperties {

    public ProcessorDependentProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {

        // Processor name for compiler
        commandLineProperties.put("PROCESSOR_NAME", CompilerProperties.getProcessorNameForCompiler(conf.getDevice().getValue()));

        // Processor name for linker
        commandLineProperties.put("PROCESSOR_NAME_FOR_LINKER", LinkerProperties.getProcessorNameForLinker(conf.getDevice().getValue(), conf));

        //property U_OPTIONS_DEBUG
        LTUtilsConfiguration cfg = LTUtils.getConfiguration(projectDescriptor, conf);

        String debugOptions = ""; //stays empty for linkers without -u support
        // U_OPTIONS_DEBUG is always put, but it stays empty unless the linker version is known and
        // is at least 4.2.
        if (cfg.linkerVersion != null && LinkerProperties.linkerSupportsOption("-u", cfg.linkerVersion)) {
            // With dynamic debug ranges, -u_DEBUGSTACK is appended only when the ranges produced a
            // non-empty string; the static-range path adds no stack flag.
            if (LTUtils.doesLinkerSuportDebugRanges(cfg)) {
                debugOptions = MPLinkUtils.getOptionsForDebugExecDynamicRanges(cfg);
                if (debugOptions != null && !debugOptions.isEmpty()) {
                    //add -u_DEBUGSTACK
                        debugOptions += " -u_DEBUGSTACK";
                }
            } else {
                debugOptions = MPLinkUtils.getOptionsForDebugExecStaticRanges(cfg);
            }
        }
        commandLineProperties.put("U_OPTIONS_DEBUG", debugOptions);
    }

}
