package com.microchip.mplab.libs.toolmanager;

/**
 * The Interface <code>ToolDetailsCollectorInterface</code> allows components to register interest in attached Tools. In
 * essence it is an interface that allows one to register for getting notifications from the Tool Management Library
 * while the library is scanning for attached devices. For each plugged in Tool, function <code>toolPluggedIn</code> will
 * be called. Similarly, when a Tool is removed from the machine, function <code>toolUnplugged</code> will be called.
 */
@SuppressWarnings("deprecation")
public interface ToolDetailsCollectorInterface {
    /**
     * This method will be called whenever a new Tool has attached to the machine. It contains detailed information
     * about the Tool as well as ways of communicating with it.
     * @param the_ToolAccessor Access to the attached Tool.
     * @return TM_NO_ERROR if successful, and error code otherwise.
     */
    abstract public int toolPluggedIn(ToolAccessor the_ToolAccessor);
    
    /**
     * This method will be called whenever an already attached Tool is being detached from the machine. It passes a
     * reference to the detached Tool.
     * @param the_ToolInformation     The Information for the Tool that is being detached.
     */
    abstract public void toolUnplugged(ToolInformation the_ToolInformation);
}
