package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

/**
 * Sets the linker command-line properties that tell the build which debugger tool is selected.
 */
public class LinkerProperties {

    /**
     * Adds defines for the selected debugger tool. Possible values:
     * DEBUGGER_NAME_AS_SYMBOL: <tt>"--defsym=__MPLAB_DEBUGGER_PK3=1"</tt>
     * DEBUGGER_NAME_AS_MACRO: <tt>"-D__MPLAB_DEBUGGER_PK3=1"</tt>
     * COMMA_BEFORE_DEBUGGER_NAME: <tt>","</tt>
     * The defsym and macro strings are empty for the Simulator and unknown tools, and then no
     * comma is emitted either.
     */
    public static void addDebuggerNameOptions(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        // For example, "ICD3PlatformTool" gives "__MPLAB_DEBUGGER_ICD3", so the symbol option is
        // "--defsym=__MPLAB_DEBUGGER_ICD3=1".
        String debuggerName = getDebuggerName(conf.getPlatformTool().getValue());
        String debuggerOptionsAsSymbol = "";
        String debuggerOptionsAsMacro = "";
        if (debuggerName.length() > 0) {
            debuggerOptionsAsSymbol = "--defsym=" + debuggerName + "=1";
            debuggerOptionsAsMacro = "-D"         + debuggerName + "=1";
        }
        // The comma goes with the symbol, so a tool without a define leaves no empty item on the
        // command line.
        commandLineProperties.put("COMMA_BEFORE_DEBUGGER_NAME", debuggerOptionsAsSymbol.length() > 0 ? "," : "");
        commandLineProperties.put("DEBUGGER_NAME_AS_SYMBOL", debuggerOptionsAsSymbol);
        commandLineProperties.put("DEBUGGER_NAME_AS_MACRO", debuggerOptionsAsMacro);
    }

    /**
     * Returns the debugger name define for the given platform tool id, or an empty string for the
     * Simulator and unknown tools.
     */
    public static String getDebuggerName(String debugger) {
        // A null or unrecognised id matches no branch and stays empty.
        String res = "";
        if ("RealICEPlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_REAL_ICE";
        } else if ("ICD3PlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_ICD3";
        } else if ("PICkit3PlatformTool".equals(debugger) || "PK3OBPlatformTool".equals(debugger) || "PKOBSKDEPlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_PK3";
        } else if ("PICkit2PlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_PICKIT2";
        } else if ("ICD2PlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_ICD2";
        } else if ("SKDEPIC32PlatformTool".equals(debugger)) {
            res = "__MPLAB_DEBUGGER_PIC32MXSK";
        }
        return res;
    }
}
