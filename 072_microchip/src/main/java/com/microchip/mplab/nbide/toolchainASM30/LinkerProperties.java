/*
 * Builds the linker's command-line properties and provides helpers that map a device name to a
 * linker script name, find the project's linker script, and turn the configured debug tool into a
 * --defsym option. The assembler properties also call addDebuggerNameOptions, so both tools get
 * the same DEBUGGER_NAME_AS_SYMBOL entry.
 */
package com.microchip.mplab.nbide.toolchainASM30;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.XMLBaseMakefileWriter;

import java.util.List;
import java.util.Properties;

public class LinkerProperties {

    public LinkerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
	commandLineProperties.put("FORMAT", "-omf=elf"); // ELF
	addDebuggerNameOptions(projectDescriptor, conf, commandLineProperties);
    }

    public static String getProcessorNameForLinker(String deviceName) {
	// Gets the name of the linker script file for the device
	String res = null;
	// For example, dsPIC30F2010 gives p30f2010.gld, since the prefix checks ignore case.
	if (deviceName.toLowerCase().startsWith("dspic30f")) {
	    res = "p" + deviceName.substring(5).toLowerCase();
            // A trailing a goes back to upper case, so dsPIC30F2011A gives p30f2011A.
            if (res.endsWith("a")){ // Special Cases
              res = res.substring(0, res.length()-1)+"A"; //NOI18N
            }
	} else if (deviceName.toLowerCase().startsWith("dspic33f")) {
	    // For example, dsPIC33FJ128GP706 gives p33FJ128GP706.gld.
	    res = "p" + deviceName.substring(5).toUpperCase();
	} else if (deviceName.toLowerCase().startsWith("pic")) {
	    // For example, PIC24FJ64GA002 gives p24FJ64GA002.gld.
	    res = "p" + deviceName.substring(3).toUpperCase();
	} else {
	    // Any other name passes through unchanged, and .gld is still appended.
	    res = deviceName;
	}
	return res+".gld"; //NOI18N gld library
    }
    
    public static String getLinkerGldFileName(MakeConfigurationBook projectDescriptor, MakeConfiguration conf){
    	// Only the first file in the LinkerScript logical folder is used, and the result stays
    	// null when that folder is empty or missing.
    	List<String> filesInGldDir = projectDescriptor
	    .getFilesFromLogicalFolder("LinkerScript", conf);
	String res = null;
	if((filesInGldDir != null) && (filesInGldDir.size() > 0)){
	    res = filesInGldDir.get(0);
	    res = XMLBaseMakefileWriter.getFileNameQuoted(res);
	}
	return res;
    }

    public static void addDebuggerNameOptions(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        // Debugger Name Options
	String debuggerName = getDebuggerName(conf.getPlatformTool().getValue());
	String debuggerOptionsAsSymbol = "";
	// An empty name, from the simulator or an unlisted tool, still puts an empty string, so no
	// symbol is defined but the property always exists.
	if ((debuggerName != null) && (debuggerName.length() > 0)) {
	    debuggerOptionsAsSymbol = "--defsym=" + debuggerName + "=1"; //NOI18N
	}
	commandLineProperties.put("DEBUGGER_NAME_AS_SYMBOL", debuggerOptionsAsSymbol);
    }

    /**
     * Debug tools that are not listed map to an empty string, the same as Simulator.
     */
    public static String getDebuggerName(String debugger) {
	String res = "";
	if (debugger.equals("RealICEPlatformTool")) {
	    res = "__MPLAB_DEBUGGER_REAL_ICE"; //NOI18N
	} else if (debugger.equals("ICD3PlatformTool")) {
	    res = "__MPLAB_DEBUGGER_ICD3"; //NOI18N
	} else if ((debugger.equals("PICkit3PlatformTool") // PICKit3 //NOI18N
		|| (debugger.equals("PK3OBPlatformTool"))
		|| (debugger.equals("PKOBSKDEPlatformTool")))) { //NOI18N
	    res = "__MPLAB_DEBUGGER_PK3"; //NOI18N
	} else if (debugger.equals("PICkit2PlatformTool")) {
	    res = "__MPLAB_DEBUGGER_PICKIT2"; //NOI18N
	} else if (debugger.equals("ICD2PlatformTool")) {
	    res = "__MPLAB_DEBUGGER_ICD2"; //NOI18N
	} else if (debugger.equals("Simulator")) { //NOI18N
	    res = ""; //NOI18N
	}
	return res;
    }
}
