/*
 * Coordinates control point stores with the debug tool: callers read the committed store, get a
 * writable store or sandbox, then commit and/or release it. It also exposes emulation
 * capabilities, tool state and the stopwatch, trace and trigger controllers.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public interface ControlPointMediator {

    public enum ToolState {
        HALTED,
        RUNNING;
    }

    public void commitWritableControlPointStore(WritableControlPointStore writableControlPointStore);

    public void commitAndReleaseWritableControlPointStore(WritableControlPointStore writableControlPointStore);

    public ControlPointStore getControlPointStore();

    public EmulationCapabilities getEmulationCapabilities();

    public WritableControlPointStore getWritableControlPointStore();

    public WritableControlPointStore getSandbox();

    public void releaseWritableControlPointStore(WritableControlPointStore writableControlPointStore);

    public void toTarget();

    public void toolChange();
  
    public void setToolState(ToolState toolState);

    public StopwatchController getStopwatchController();
    
    public TraceController getTraceController();
    
    public DeviceTriggerController getTriggerController();

}
