package com.microchip.mplab.comm;

/**
 * Tool list change sent by a service provider (and by the tool itself) to its observers.
 */
public class MPLABCommEvent
{
    /** 1: the tool was attached, 0: the tool was removed. */
    public int EventType;
    /** The service provider whose list changed. */
    public MPLABCommServiceProviderInterface ServiceProvider;
    /** The handle of the provider's tool list. */
    public int ListHandle;
    /** The tool's index in that list. */
    public int ListIndex;
    /** The tool. */
    public MPLABCommTool Tool;

    /**
     * Stores the values unchecked.
     */
    public MPLABCommEvent(int eventType, MPLABCommServiceProviderInterface serviceProvider, int listHandle, int listIndex, MPLABCommTool tool)
    {
        EventType = eventType;
        ServiceProvider = serviceProvider;
        ListHandle = listHandle;
        ListIndex = listIndex;
        Tool = tool;
    }

    @Override
    public String toString()
    {
        // Any EventType other than 1 prints as removed.
        return "MPLABCommEvent[" + ((EventType == 1) ? "attached" : "removed") + ", list " + ListHandle + ", index " + ListIndex + "]";
    }
}
