/*
 * Adds the DEBUGGER_NAME command-line property for the PICC32 link step, reusing the compiler
 * step's debugger mapping; nothing is added when CompilerProperties.getPic finds no device for the
 * project.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

public class PICC32LinkerProperties {

    public PICC32LinkerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        conf.getDevice().getValue();

        xPIC pic = CompilerProperties.getPic(projectDescriptor);
        if (pic == null) {
            return;
        }
        commandLineProperties.put("DEBUGGER_NAME", PICC32CompilerProperties.getDebuggerName(conf));
    }
}
