package com.microchip.mplab.mdbcore.ToolExecMediator;

import java.util.Vector;

public interface ToolExecMediator {

    public enum FileType { FT_HEX, FT_BIN };
    
    public enum EventType { 
        EVENT_RESOURCES_CHANGED
    };    
    
    /**
     * Each loader returns the records read from an executable or file.
     */
    public Vector<LoadRecord> LoadDebugExec();
    public Vector<LoadRecord> LoadProgramExec();
    public Vector<LoadRecord> LoadFile(String path);
    public Vector<LoadRecord> LoadFile(String path, FileType Type);
    public String getFilename(String parameter);
    public long getStartAddress(String name);
    /** True when the tool's exec header defines a record with this key (e.g. "PIC32JTAG"). */
    public boolean hasExecWithDesc(String param);
    /** True when the exec header holds a separate debug exec ("swbp") for software breakpoints. */
    public boolean RequiresSeparateSWBPDebugExec();
    /** Execs are taken from this tool pack release instead of the installed tool files; null to stop. */
    public void setCustomToolpackRelease(com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease release);
    /**
     * Merges the given records into one LoadRecord.
     */
    public LoadRecord CollapseLoadRecords(Vector<LoadRecord> loadRecords);
}
