/*
 * Optional provider interface for reserving and releasing a child tool, chosen by list handle,
 * tool index and child index.
 */
package com.microchip.mplab.comm;

public interface MPLABCommServiceProviderInterface2 {
    public MPLABCommTool ReserveChildTool(int listHandle, int toolIndex, int childIndex);
    public int ReleaseChildTool(MPLABCommTool tool);
}
