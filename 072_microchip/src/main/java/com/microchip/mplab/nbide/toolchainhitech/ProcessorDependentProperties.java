/*
 * Adds the compiler's name for the configured device to the command-line properties under
 * PROCESSOR_NAME when constructed.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

public class ProcessorDependentProperties {

    public ProcessorDependentProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf,
            Properties commandLineProperties) {
        // Any earlier PROCESSOR_NAME entry in the same Properties is replaced.
        commandLineProperties.put("PROCESSOR_NAME", CompilerProperties.getProcessorNameForCompiler(conf.getDevice().getValue()));
    }

}
