/*
 * Holds one remap entry: a requested memory name with start and end addresses, a remapped start
 * and a user memory ID. The fields are package-visible and also have public accessors.
 */
package com.microchip.mplab.mdbcore.ToolExecMediator;

import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;

public class RemapRegion {
	
    String reqMemory = null;
    long reqStart = 0;
    long reqEnd = 0;
    long remStart = 0;
    int userMemoryID = 0;
	
    public Class getReqMemoryAsClass(){
        Class memoryClass = null;
        // Matches the name without regard to case. Other names give null, which the assert rejects
        // only when assertions are enabled, and a null name throws.
        if(this.reqMemory.equalsIgnoreCase("NMMR")){
            memoryClass = NMMR.class;
        } else if(this.reqMemory.equalsIgnoreCase("FileRegisters")){
            memoryClass = FileRegisters.class;
        }
        assert memoryClass != null;
        return memoryClass;
    }
            
	public String getReqMemory(){ return reqMemory; } 
	
	public void setReqMemory(String s){ reqMemory = s; } 
	
	public long getReqStart(){ return reqStart; } 
	
	public void setReqStart(long l){ reqStart = l; } 
	
	public long getReqEnd(){ return reqEnd; } 
	
	public void setReqEnd(long l){ reqEnd = l; } 
	
	public long getRemStart(){ return remStart; } 
	
	public void setRemStart(long l){ remStart = l; } 
	
	public int getUserMemoryID(){ return userMemoryID; } 
	
	public void setUserMemoryID(int i){ userMemoryID = i; } 
	
}
