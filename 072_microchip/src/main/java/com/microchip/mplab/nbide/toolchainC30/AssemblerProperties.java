/*
 * Constructing an instance passes the project book, the configuration and the command-line
 * properties straight to LinkerProperties.addDebuggerNameOptions. The object keeps no state, so
 * only the constructor's effect on those properties matters.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

public class AssemblerProperties {

    public AssemblerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        // Insert debugger name   
        LinkerProperties.addDebuggerNameOptions(projectDescriptor, conf, commandLineProperties);
    }
    
}
