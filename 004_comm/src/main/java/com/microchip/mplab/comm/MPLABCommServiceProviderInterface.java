/*
 * Declares what a communication service provider offers. CreateToolList takes a tool name, pack,
 * type and connection, and the count, list, name, info and state queries take a list handle and a
 * tool index. ReserveTool hands out a tool as an MPLABCommTool, and ReleaseTool takes it back.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.util.observers.Subject;

import java.util.Map;

public interface MPLABCommServiceProviderInterface extends Subject {

    public String GetProviderName();

    public int CreateToolList(String toolName, String pack, String toolType, String connection);

    public int ReleaseToolList(int listHandle);

    public int GetToolCount(int listHandle);

    public Map<Integer, String> GetToolList(int listHandle);

    public int UpdateToolList(int listHandle);

    public int SetFriendlyName(int listHandle, int toolIndex, String name);

    public String GetFriendlyName(int listHandle, int toolIndex);

    public String GetToolInfo(int listHandle, int toolIndex, int selector);

    public int GetToolState(int listHandle, int toolIndex, int energySource);

    public MPLABCommTool ReserveTool(int listHandle, int toolIndex);

    public int ReleaseTool(MPLABCommTool tool);

    /**
     * Providers may leave these defaults in place: Release reports 0, getCompanionTool returns
     * null, and the transport, control-request and discovery calls report
     * MPLABCOMM_NOT_IMPLEMENTED, so callers must check for these values.
     */
    default int Release() {
        return 0;
    }

    default MPLABCommTool getCompanionTool(int spListHandle, int spToolIndex) {
        return null;
    }

    default int getToolTransport(int spListHandle, int spToolIndex) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    default int handleTransportControlRequest(TransportControl tp) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    default int getStatusOfTransportControlRequest(TransportControl tp) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    default int cancelDeviceDiscovery() {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }
}
