/*
 * Describes one reserved address span of a memory class, with a build-inclusion flag. By default
 * start lies above end until both are set.
 */
package com.microchip.mplab.mdbcore.ToolExecMediator;

public class ReserveRegion {
	
    protected Class memory = null;
    protected long start = Long.MAX_VALUE;
    protected long end = Long.MIN_VALUE;
    protected boolean inBuild = true;

    public Class getMemory(){ return memory; } 
    public long getStart(){ return start; } 
    public long getEnd(){ return end; } 
    public boolean getInBuild(){ return inBuild; }
    public void setMemory(Class m){ memory = m; }
    public void setStart(long s){ start = s; }
    public void setEnd(long e){ end = e; }
    public void setInBuild(boolean b){ inBuild = b; }
}
