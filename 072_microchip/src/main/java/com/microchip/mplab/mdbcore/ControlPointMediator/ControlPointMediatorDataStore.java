/*
 * Shared context for control point handling, extending EmulationCapabilities. It holds the
 * mediator, control point store, emulation adapter, stopwatch, trace and trigger controllers and
 * tool state, each with a getter and a setter. It also exposes code and data segments, the
 * assembly, logger, resource bundle, tool name, subfamily and defaults for software breakpoints,
 * and init takes the Assembly.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public interface ControlPointMediatorDataStore extends EmulationCapabilities {

    /**
     * Adapter variants the store reports through getTargetEmulationAdapterType; the empty
     * parentheses call the implicit no-argument constructor.
     */
    public enum TargetEmulationAdapterType {
        TBaseline(),
        T16F(),
        T18F(),
        DEFAULT(),
        DSPIC30(),
        T727_V2(),
        ENH_MID_V1(),
        ENH_MID_V2(),
        ENH_MID_V3(),
	ICDV1(),
	ICDV2(),
	ICDV3(),
	ICDV4(),
	ICDV5(),
	ICDV6(),
	PIC32(),
	PIC32BVCI(),
	T10F320_V2(),
	ENH_MID_V4(),
	ICDV4_NO_BKDAH(),
	AVRNATIVE_XMEGA();   // AVR XMEGA native on-chip debug (sequential breakpoint slots)
    }

    public ArrayList<Pair<Long, Long>>  getCodeSegs();

    public ArrayList<Pair<Long, Long>> getDataSegs();

    public TargetEmulationAdapterType getTargetEmulationAdapterType();

    public ControlPointMediator getControlPointMediator();

    public ControlPointStore    getControlPointStore();

    public boolean              getDefaultDelayedSWBP();

    public Assembly getAssembly();

    public Logger               getLogger();

    public ResourceBundle       getResourceBundle();

    public boolean getSoftwareBreakpointsEnabled();

    public TargetEmulationAdapter getTargetEmulationAdapter();

    public StopwatchController getStopwatchController();

    public TraceController getTraceController();

    public DeviceTriggerController getTriggerController();

    public String   getToolName();

    public ControlPointMediator.ToolState   getToolState();

    public FamilyDefinitions.SubFamily getSubFamily();

    public boolean                          getHasEDS();

    public void                             init(Assembly assembly);

    public void                             setControlPointMediator(ControlPointMediator  controlPointMediator);

    public void                             setControlPointStore(ControlPointStore      controlPointStore);

    /**
     * setTargetEmulationAdapater is the setter that pairs with getTargetEmulationAdapter.
     */
    public void                             setTargetEmulationAdapater(TargetEmulationAdapter targetEmulationAdapter);

    public void setStopwatchController(StopwatchController stopwatchController);

    public void setTraceController(TraceController traceController);

    public void setTriggerController(DeviceTriggerController triggerController);

    public void                             setToolState(ControlPointMediator.ToolState toolState);

}
