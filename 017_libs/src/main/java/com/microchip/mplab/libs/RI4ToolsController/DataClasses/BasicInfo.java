package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.mplab.libs.scripting.runner.ScriptRunner;
import com.microchip.mplab.logger.logqueue.LogQueue;

import java.io.InputStream;

/**
 * A class representing the basic information passed to the tool controller when initializing it
 */
public class BasicInfo {
    public enum ToolFlavor {
        PIC32MZ,
        PIC32C,
        PICKit4,
        SNAP,
    }

    private InputStream scriptsStream;
    private ToolFlavor flavor;
    private ScriptRunner scriptRunner;
    protected String jLinkSettingsFile;
    private InputStream toolScriptsStream;
    private boolean debug_write_supports_flash;
    private boolean liveConnect = false;
    private boolean monitor_mode_debugging = false;

    private LogQueue<String> logQueue;

    public ToolFlavor getFlavor() {
        return flavor;
    }

    public void setFlavor(ToolFlavor flavor) {
        this.flavor = flavor;
    }

    public InputStream GetScriptStream() {
        return scriptsStream;
    }

    public void SetScriptStream(InputStream stream) {
        scriptsStream = stream;
    }

    /**
     * Make a copy of the object
     */
    public BasicInfo Copy() {
        BasicInfo BI = new BasicInfo();
        BI.SetScriptStream(scriptsStream);
        BI.setToolScriptsStream(toolScriptsStream);
        BI.setLiveConnecting(liveConnect);
        BI.setMonitorModeDebug(monitor_mode_debugging);
        return BI;
    }

    /**
     * Script Runner
     */
    public ScriptRunner getScriptRunner() {
        return scriptRunner;
    }

    /**
     * Script Runner
     */
    public void setScriptRunner(ScriptRunner runner) {
        this.scriptRunner = runner;
    }

    /**
     * Jlink settings file
     */
    public void setSettingsFileName(String name) {
        this.jLinkSettingsFile = name;
    }

    /**
     * Jlink settings file Getter
     */
    public String getSettingsFileName() {
        return jLinkSettingsFile;
    }

    /**
     * Tool script stream
     */
    public InputStream getToolScriptsStream() {
        return toolScriptsStream;
    }

    /**
     * Tool script stream
     */
    public void setToolScriptsStream(InputStream toolScriptsStream) {
        this.toolScriptsStream = toolScriptsStream;
    }

    /**
     * Set Debug writes capability
     */
    public void setDebugWriteSupportsFlash(boolean b) {
        this.debug_write_supports_flash = b;
    }

    /**
     * Get Debug write capability
     *   true == can write to Flash using the ICD module
     *   false == cannot write to Flash using the ICD module
     */
    public boolean getDebugWriteSupportsFlash() {
        return debug_write_supports_flash;
    }

    public void setLiveConnecting(boolean b) {
        liveConnect = b;
    }

    public void setMonitorModeDebug(boolean b) {
        monitor_mode_debugging = b;
    }

    public boolean isLiveConnecting() {
        return liveConnect;
    }

    public boolean isMonitorModeDebug() {
        return monitor_mode_debugging;
    }

    public LogQueue<String> getLogQueue() {
        return logQueue;
    }

    public void setLogQueue(LogQueue<String> logQueue) {
        this.logQueue = logQueue;
    }

}
