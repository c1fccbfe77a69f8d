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
    /**
     * Merges the given records into one LoadRecord.
     */
    public LoadRecord CollapseLoadRecords(Vector<LoadRecord> loadRecords);
}
