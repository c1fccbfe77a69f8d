/*
 * Fills the command-line properties for an assembler run with the ELF object format, the debugger
 * symbol shared with the linker, and a processor name taken from the configured device.
 */
package com.microchip.mplab.nbide.toolchainASM30;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

public class AssemblerProperties {

    public AssemblerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
	commandLineProperties.put("FORMAT", "-omf=elf"); // ELF
	LinkerProperties.addDebuggerNameOptions(projectDescriptor, conf, commandLineProperties);
	// Processor
	commandLineProperties.put("PROCESSOR_NAME_FOR_ASSEMBLER", getProcessorNameForCompiler(conf.getDevice().getValue()));
    }

    /**
     * Names starting with DS in any case lose five characters and others lose three, so
     * dsPIC30F2010 gives 30F2010 and PIC24FJ64 gives 24FJ64. A shorter name throws
     * StringIndexOutOfBoundsException.
     */
    public static String getProcessorNameForCompiler(String deviceName) {
	String res = null;
	String up = deviceName.toUpperCase();
	if (up.startsWith("DS")) {
	    res = deviceName.substring(5);
	} else {
	    res = deviceName.substring(3, deviceName.length());
	}
	return res;
    }
}
