/*
 * Fills the shared command-line property map with assembler settings after the base class stores
 * the configuration and builds its device lookup. It sets the backslash quoting by host system,
 * the debugger define and the build-mode flags. SEE-family devices bypass the absolute/relative
 * choice.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

import org.openide.util.Utilities;

public class AssemblerProperties extends BasicProperties {

    public AssemblerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        super(projectDescriptor, conf, commandLineProperties);
        
        // ================= Retrieving the information from the configuration object =========================================
        if (Utilities.isWindows()) {
            // On Windows the placeholder is empty; elsewhere the Java literal yields two backslash
            // characters.
            commandLineProperties.put("QUOTE_BACK_SLASH_IN_LINUX", "");
        } else {
            commandLineProperties.put("QUOTE_BACK_SLASH_IN_LINUX", "\\\\");
        }
        
        if (hasExtendedMode()) {
            commandLineProperties.put("EXTENDED_MODE", "-y");
        }
        
        // debugger
        String debuggerName = LinkerProperties.getDebuggerName(conf.getPlatformTool().getValue());
        String debuggerOptions = "";
        if (debuggerName != null && debuggerName.length() > 0) {
            // For example the ICD3 tool gives -d__MPLAB_DEBUGGER_ICD3=1. A Simulator or unknown
            // tool gives an empty name, so DEBUGGER_NAME is still set, to an empty string.
            debuggerOptions = "-d" + debuggerName + "=1";
        }
        commandLineProperties.put("DEBUGGER_NAME", debuggerOptions);
        
        if (propGetter.isSeeType()) {
            commandLineProperties.put("ABSOLUTE", false);
            commandLineProperties.put("RELATIVE", false);
            commandLineProperties.put("SEE", true);
        } else {
            // absolute/relative
            addAbsoluteRelativeProperty(commandLineProperties);
        }
    }
}
