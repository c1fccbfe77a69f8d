/*
 * Builds on BasicProperties by adding two entries to the shared command-line properties: the
 * processor name and the linker debug-range options. The debug options come from MPLinkUtils only
 * when the linker version is known and accepts -u. Otherwise U_OPTIONS_DEBUG is set to an empty
 * string, so the key is present either way.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;
import com.microchip.mplab.nbide.toolchainCommon.LTUtilsConfiguration;
import com.microchip.mplab.nbide.toolchainCommon.MPLinkUtils;

import java.util.Properties;

public class ProcessorDependentProperties extends BasicProperties {

	public ProcessorDependentProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
		super(projectDescriptor, conf, commandLineProperties);
		commandLineProperties.put("PROCESSOR_NAME", getProcessorName());
		String debugOptions = "";
		LTUtilsConfiguration cfg = LTUtils.getConfiguration(projectDescriptor, conf);
		if (cfg.linkerVersion != null && LinkerProperties.linkerSupportsOption("-u", cfg.linkerVersion)) {
			debugOptions = MPLinkUtils.getDebugRangesCommandLine(cfg);
		}
		commandLineProperties.put("U_OPTIONS_DEBUG", debugOptions);
	}
}
