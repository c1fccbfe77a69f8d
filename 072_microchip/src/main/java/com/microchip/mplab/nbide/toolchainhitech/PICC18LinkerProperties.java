/*
 * Linker counterpart for PICC18 with the same constructor flow as LinkerProperties, but extended
 * mode is always false and getTraceOptions always returns "", so a resolved device yields an empty
 * INSTRUMENTED_TRACE_OPTIONS. The debugger flag comes from
 * PICC18CompilerProperties.getDebuggerName, while the device check goes through
 * CompilerProperties.getPic.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

/**
 * Get various properties based on the MakeConfigurationBook object
 * associated with the supplied MakeConfiguration
 *
 */
public class PICC18LinkerProperties {
    public PICC18LinkerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        conf.getDevice().getValue();
        xPIC pic = CompilerProperties.getPic(projectDescriptor);
        // Without a device neither property key is written.
        if (pic == null) {
            return;
        }
        commandLineProperties.put("DEBUGGER_NAME", PICC18CompilerProperties.getDebuggerName(conf));
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", this.getTraceOptions(projectDescriptor, conf));
    }

    private boolean isExtendedModeEnabled(MakeConfigurationBook confBook, MakeConfiguration conf, xPIC pic) {
        return false;
    }

    private String getTraceLibrary(boolean extendedMode) {
        return (extendedMode) ? "Trace18_e.lib" : "Trace18.lib";
    }

    public String getTraceOptions(MakeConfigurationBook confBook, MakeConfiguration conf) {
        return "";
    }
}
