package com.microchip.mplab.comm;

/**
 * Interface that enables a service provider to inquire information on child tools.
 *
 */
public interface MPLABCommProviderInterface2 {
	/**
	 * Returns a tool that is handed back through ReleaseChildTool.
	 */
	public MPLABCommTool GetChildTool(int toolId, int serialNumber);
	public int ReleaseChildTool(int toolId, MPLABCommTool tool);
}
