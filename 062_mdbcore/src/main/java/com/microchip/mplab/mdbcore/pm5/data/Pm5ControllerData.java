/*
 * Read-only view of what a Pm5 controller needs: tool type, toolpack paths and defines, host OS,
 * logging options, device, programmer-to-go settings, active-image and dual-partition flags, and
 * network address.
 */
package com.microchip.mplab.mdbcore.pm5.data;

import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;

import java.net.InetSocketAddress;
import java.util.Map;

public interface Pm5ControllerData {
    public static enum OS {
        win,
        mac,
        linux
        }
    Pm5ToolBase.toolType getToolType();
    Map<String, String> getDefinesMap();
    /**
     * The boolean chooses between the tool's own pack directory and its parent.
     */
    String getPacksPath(boolean includeTool);
    OS getOS();
    String getLogPath();
    boolean getIsLoggingEnabled();
    String getLogLevel();
    String getDevice();
    String getTemplateFilePath();
    Pm5EnvData getEnvData();
    String getToolpackVersion();
    boolean isSpecificToolPack();
    String[] getPtgSettings();
    boolean getProgramActiveImage();
    boolean getIsInDualParitionMode();
    InetSocketAddress getSocketAddress();
}
