/*
 * Adds the DEBUGGER_NAME command-line property for the PICC link step using the version-gated PICC
 * debugger mapping; nothing is added when CompilerProperties.getPic finds no device.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

public class PICCLinkerProperties {

    public PICCLinkerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        conf.getDevice().getValue();
        xPIC pic = CompilerProperties.getPic(projectDescriptor);
        if (pic == null) {
            return;
        }
        commandLineProperties.put("DEBUGGER_NAME", PICCCompilerProperties.getDebuggerName(conf));
    }
}
