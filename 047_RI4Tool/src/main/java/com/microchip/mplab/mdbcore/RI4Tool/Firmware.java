/*
 * Holds the state needed for one firmware update: the version chosen for the update, the version
 * reported by the tool, a file key and file name, and an update type with a flag saying whether
 * the tool has one. Each pair of setters and getters stores or returns a field with no checks.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

/**
 *
 *  class to hold onto needed information to perform operation involving firmware updates.
 */
public class Firmware {

	private VersionDesc selectedVersion;
	/**
	 * Both version fields start as VersionDesc(127, 127, 127), so calling a version getter before
	 * its setter returns that value instead of null.
	 */
	private VersionDesc currentVersionInTool = new VersionDesc((byte) 127, (byte) 127, (byte) 127);
	private String fileKey;
	private String fileName;
	/**
	 * Stays null until setFwUpdateType is called. setFwUpdateType does not change hasType, which
	 * has its own setter and defaults to false.
	 */
	private RI4ConnectInterface.FWUpdateType type;
	private boolean hasType;

	public Firmware() {
		selectedVersion = new VersionDesc((byte) 127, (byte) 127, (byte) 127);
	}

	public void setSelectedVersion(VersionDesc version) {
		selectedVersion = version;
	}

	public VersionDesc getSelectedVersion() {
		return selectedVersion;
	}

	public void setCurrentVersionInTool(VersionDesc version) {
		currentVersionInTool = version;
	}

	public VersionDesc getCurrentVersionInTool() {
		return currentVersionInTool;
	}

	public void setFileKeyInJam(String key) {
		this.fileKey = key;
	}

	public String getFileKeyInJam() {
		return fileKey;
	}

	public void setFileName(String name) {
		fileName = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFwUpdateType(RI4ConnectInterface.FWUpdateType type) {
		this.type = type;
	}

	public RI4ConnectInterface.FWUpdateType getFwUpdateType() {
		return type;
	}

	public void setToolHasFwType(boolean val) {
		this.hasType = val;
	}

	public boolean getToolHasFwType() {
		return hasType;
	}
}
