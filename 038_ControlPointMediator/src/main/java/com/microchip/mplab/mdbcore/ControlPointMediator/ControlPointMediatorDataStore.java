/*
 * Shared context for the control-point code: it extends EmulationCapabilities, takes an Assembly
 * in init, and supplies the device subfamily, code and data segment ranges as pairs of longs, a
 * logger and resource bundle, the tool name and state, and software-breakpoint defaults. Paired
 * setters and getters link the mediator, the control-point store and the target emulation adapter,
 * so those parts can reach one another through this one object, which ControlPoint and
 * ControlPointStore both receive in their init calls.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public interface ControlPointMediatorDataStore extends EmulationCapabilities {
    
    public FamilyDefinitions.SubFamily getSubFamily();
    
    public void init(final Assembly assembly);
    
    public boolean getSoftwareBreakpointsEnabled();
    
    public TargetEmulationAdapter getTargetEmulationAdapter();

    public TargetEmulationAdapterType getTargetEmulationAdapterType();
    
    public boolean getDefaultDelayedSWBP();

    public Logger getLogger();
    
    public ResourceBundle getResourceBundle();
    
    public ArrayList<Pair<Long, Long>> getCodeSegs();

    public ArrayList<Pair<Long, Long>> getDataSegs();

    public void setControlPointMediator(ControlPointMediator CPM);

    public ControlPointMediator getControlPointMediator();

    public void setControlPointStore(ControlPointStore CPS);

    public ControlPointStore getControlPointStore();

    public void setTargetEmulationAdapater(final TargetEmulationAdapter technicalDebt);

    public Assembly getAssembly();
    
    public String getToolName();
        
    public ControlPointMediator.ToolState getToolState();

    public void setToolState(ControlPointMediator.ToolState toolState);

    /**
     * Names the adapter kind reported by getTargetEmulationAdapterType.
     */
    public enum TargetEmulationAdapterType{
        TBaseline,T16F,T18F,DEFAULT,  DSPIC30, T727_V2, 
        ENH_MID_V1,  
        ENH_MID_V2,
        ENH_MID_V3,
        ICDV1,ICDV2,ICDV3,ICDV4, ICDV5,
        PIC32, PIC32BVCI, T10F320_V2}
    
}
