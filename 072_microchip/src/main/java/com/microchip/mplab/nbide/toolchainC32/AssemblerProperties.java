/*
 * Fills the assembler's command-line Properties with the processor name, derived by the same rule
 * the compiler uses, plus the debugger options that LinkerProperties adds for the configuration.
 */
package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

public class AssemblerProperties {
    
    public AssemblerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        commandLineProperties.put("PROCESSOR_NAME_FOR_ASSEMBLER", CompilerProperties.getProcessorNameForCompiler(conf.getDevice().getValue()));
        LinkerProperties.addDebuggerNameOptions(projectDescriptor, conf, commandLineProperties);
    }
    
}
