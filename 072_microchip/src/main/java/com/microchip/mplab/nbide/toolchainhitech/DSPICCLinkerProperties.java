/*
 * Writes the linker's DEBUGGER_NAME entry from the dsPIC debugger mapping, using
 * CompilerProperties.getPic to find the device. When no device resolves, the Properties object is
 * left unchanged.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

public class DSPICCLinkerProperties {

    public DSPICCLinkerProperties(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf,
            Properties commandLineProperties) {
        String deviceName = conf.getDevice().getValue();
        xPIC pic = CompilerProperties.getPic(projectDescriptor);
        if (pic == null) {
            // No point in going any further...
            return;
        }

        commandLineProperties.put("DEBUGGER_NAME", DSPICCCompilerProperties.getDebuggerName(conf));
    }
}
