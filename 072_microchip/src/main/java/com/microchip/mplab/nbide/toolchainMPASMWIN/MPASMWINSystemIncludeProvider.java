/*
 * Finds the system include directory for the assembler by resolving the configuration's toolchain,
 * taking tool 4 from it and returning the directory that holds that tool's executable. Each lookup
 * step that yields null logs a severe message and returns the empty list, so callers receive a
 * list rather than null.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.spi.IncludeProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

// return system include file paths
public class MPASMWINSystemIncludeProvider implements IncludeProvider {

	private static final Logger logger = MPLABLogger.mplog;

	@Override
	public List<String> getIncludes(Project project, ProjectConfiguration conf, String itemPath) {
		List<String> res = new ArrayList<>();
		// The cast assumes conf is a MakeConfiguration; any other configuration type fails here
		// with a ClassCastException.
		MakeConfiguration makeConf = (MakeConfiguration) conf;
		LanguageToolchain toolchain = makeConf.getLanguageToolchain().findToolchain();
		if (toolchain == null) {
			logger.log(Level.SEVERE, "MPASMSystemIncludeProvider::getIncludes, Could not get language tool chain");
			return res;
		}
		LanguageTool tool = toolchain.getTool(4);
		if (tool == null) {
			logger.log(Level.SEVERE, "MPASMSystemIncludeProvider::getIncludes, Could not get language");
			return res;
		}
		String exe = tool.getPath();
		if (exe == null) {
			logger.log(Level.SEVERE, "MPASMSystemIncludeProvider::getIncludes, Could not get path to executable");
			return res;
		}
		File file = new File(exe);
		// Taking the absolute file first lets a relative executable path still yield a directory,
		// so /opt/mpasm/mpasmx gives /opt/mpasm; the parent is null only when the absolute path
		// has no parent.
		String path = file.getAbsoluteFile().getParent();
		if (path == null) {
			logger.log(Level.SEVERE, "MPASMSystemIncludeProvider::getIncludes, Could not path");
			return res;
		}
		res.add(path);
		return res;
	}
}
