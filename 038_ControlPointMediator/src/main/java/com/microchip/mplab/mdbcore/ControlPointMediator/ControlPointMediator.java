package com.microchip.mplab.mdbcore.ControlPointMediator;

/**
 * Owns the store of control points. Edits go through a writable sandbox that must be either
 * released or committed.
 */
public interface ControlPointMediator {
    
    public enum ToolState {
        HALTED,
        RUNNING
    }
    
    public EmulationCapabilities getEmulationCapabilities();
    
    public ControlPointStore getControlPointStore();

    /**
     * @return a WritableControlPointStore suitable for modifying control points
     */
    public WritableControlPointStore getWritableControlPointStore();

    /**
     * Returns the current sandbox
     */
    public WritableControlPointStore getSandbox(); 

    /**
     * Releases the sandbox.
     * @param writableControlPointStore 
     */
    public void releaseWritableControlPointStore(final WritableControlPointStore writableControlPointStore);

    /**
     * Commits the changes and releases the sandbox.
     * @param writableControlPointStore 
     */
    public void commitAndReleaseWritableControlPointStore(final WritableControlPointStore writableControlPointStore);
    
    /**
     * Commits the changes, keeping the same sandbox.
     * @param writableControlPointStore 
     */
    public void commitWritableControlPointStore(WritableControlPointStore writableControlPointStore);

    /**
     * Pushes the committed control points to the target.
     */
    public void toTarget();
    
    public void toolChange();

    /**
     * The halted or running state may limit which changes can be applied to the target right away.
     */
    public void setToolState(ToolState state);
}
