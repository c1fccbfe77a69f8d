package com.microchip.mplab.comm;

/**
 * Client of a tool connection that is told when the state of its tool changes.
 */
public interface MPLABCommNotifyInterface
{
    /**
     * @param listHandle the tool list handle
     * @param toolIndex  the tool index in the list
     * @param state      the new state (1: connected, 0: disconnected)
     * @return 0
     */
    public int StateChanged(int listHandle, int toolIndex, int state);
}
