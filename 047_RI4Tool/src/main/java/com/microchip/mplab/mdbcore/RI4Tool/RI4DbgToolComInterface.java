/*
 * Declares the communication contract for the RI4 debug tool on top of RIDbgToolComInterface.
 * Implementers must switch the underlying MPLABCommTool, register alternate plug-and-play
 * observers, expose a Switcher and release resources in cleanup. Defaults cover connecting, serial
 * number reporting, error output suppression and post-break handling.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.libs.pk4switcher.Switcher;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;

public interface RI4DbgToolComInterface extends RIDbgToolComInterface {

    void switchCommTool(MPLABCommTool commTool);
    
    /**
     * The default only delegates to switchCommTool and returns true unconditionally, so a failed
     * connection is reported only by an overriding implementation.
     */
    default boolean switchCommToolAndConnect(MPLABCommTool commTool) {
        switchCommTool(commTool);
        return true;
    }

    public void setUpAlternatePNPNotifications(Observer observer, ArrayList<String> names) throws RIExceptions;

    public Switcher getSwitcher();

    public void cleanup();

    default String getToolSerialNumber() {
        return "No serial number available"; 
    }

    default void setCommunicationErrorOutputSuppressed(boolean bSuppress) {};

    default void postBreak() {};
}
