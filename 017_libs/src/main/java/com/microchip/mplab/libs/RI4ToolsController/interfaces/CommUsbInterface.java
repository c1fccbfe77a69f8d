/*
 * Declares the command exchange with a tool over USB. It covers raw commands sent with or without
 * a reply, a global timeout that can be read and set, status lookup by string key, and transfers
 * that return a CommandResult, some of them paired with read data.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface CommUsbInterface {

    byte[] execCommand(byte[] buf, int offs, int len)throws RI4ControllerException;
    void execCommandNoResponse(byte[] buf, int len) throws RI4ControllerException;

    int getGlobalTimeout ();
    void setGlobalTimeout (int gt);

    public String getStatusValueFromKey(String key) throws RI4ControllerException;
    public CommandResult transfer(byte[] data, int timeout) throws RI4ControllerException;
    public byte[] transferCommandwithPayloadAndReturnData(long commandId, byte[] buffer, int offset) throws RI4ControllerException;
    public Pair<CommandResult, byte[]> readTransfer(byte[] data, int timeout) throws RI4ControllerException;
    public CommandResult writeTransfer(byte[] commandHeader, byte[] commandData) throws RI4ControllerException;    
}
