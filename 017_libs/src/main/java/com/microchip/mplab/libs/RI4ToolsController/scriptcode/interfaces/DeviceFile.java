package com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.List;

/**
 * Supplies the programming scripts of one device file by method name. Each accessor can fail with
 * RI4ControllerException, so callers must handle a missing or unreadable script.
 */
public interface DeviceFile {
    /**
     * Get a list of all programming scripts of a device file.
     * @return list of scripts
     */
    List<Script> getScripts() throws RI4ControllerException;

    /**
     * Gets a programming script for a given method.
     * @param method method name
     * @return script data and name
     */
    Script getScript(String method) throws RI4ControllerException;

    /**
     * Get a programming script for a given method in its basic form.
     * @param method method name
     * @return script data and name
     */
    Script getScriptBasic(String method) throws RI4ControllerException;

    /**
     * Attach custom suffix to method names.
     * @param suffix method suffix
     */
    void setScriptSuffix(String suffix);
}
