/*
 * Holds a PM5 environment description: the environment name, the PTG directory name and two lists
 * of file transfer details. The constructor stores each argument as given, and each getter returns
 * that same reference. The lists are therefore not copied, and changes made through the caller's
 * list show up here.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import java.util.List;

/**
 *  Common class to communicate Pm5 environment between layers
 */
public class Pm5EnvironmentInfo
{
	protected final String envName;
	protected final String ptgDirName;
	protected final List<FileTransferInfo> envFiles;
	protected final List<FileTransferInfo> ptgFiles;
	
	public Pm5EnvironmentInfo( String environmentName, String ptgDirectory,
						List<FileTransferInfo> environmentFilesInfo,
						List<FileTransferInfo> ptgFilesInfo )
	{
		this.envName = environmentName;
		this.ptgDirName = ptgDirectory;
		this.envFiles = environmentFilesInfo;
		this.ptgFiles = ptgFilesInfo;
	}

	public String getEnvironmentName() 
	{
		return this.envName;
	}

	public String getPtgDirectoryName() 
	{
		return this.ptgDirName;
	}

	public List<FileTransferInfo> getEnvironmentFilesInfo() 
	{
		return this.envFiles;
	}

	public List<FileTransferInfo> getPtgFilesInfo() 
	{
		return this.ptgFiles;
	}
}
