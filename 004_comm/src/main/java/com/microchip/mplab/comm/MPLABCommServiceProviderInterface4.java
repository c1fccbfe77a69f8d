/*
 * Optional provider interface that adds a tool reservation taking an access intent, plus reading
 * and setting a tool's shared state by list handle and tool index.
 */
package com.microchip.mplab.comm;

public interface MPLABCommServiceProviderInterface4 {
    public MPLABCommTool ReserveTool(int listHandle, int toolIndex, int accessIntent);
    public int getToolSharedState(int listHandle, int toolIndex);
    public int setToolSharedState(int listHandle, int toolIndex, int state);
}
