package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.RealICETool.RIRunCommand;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * This implementation of <code>ControlPointHandler</code> should be used when the emulator natively supports the setting and unsetting of breakpoints.
 * @see ControlPointHandler
 */
public class ControlPointHandlerBPsSetNatively extends ControlPointHandler {

    //<editor-fold defaultstate="collapsed" desc="Initialization">
    /**
     * Creates the handler.
     *
     * @param RData the <code>RI4DataInterface</code> to use when reading data regarding the tool in question.
     * @param MH the <code>MemoryHandler</code> to use.
     * @param RDebugInt the <code>RI4DebugInterface</code> to use when querying the tool.
     */
    public ControlPointHandlerBPsSetNatively(RI4DataInterface RData, MemoryHandler MH, RI4DebugInterface RDebugInt)
    {
        super(RData, MH, RDebugInt);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Set\Modify ControlPoints">
    /**
     * When passed an <code>ArrayList</code> of ControlPoints describing software BP's
     * it will clear those already set and set the others.
     * @param cps the <code>ArrayList</code> of <code>ControlPoint</code> objects to be modified.
     * @throws RIExceptions
     */
    public void ProgramSoftwareControlPoints(ArrayList<ControlPoint> cps) throws RIExceptions
    {
        // Each entry is toggled: a set breakpoint is cleared and any other one is set. Every
        // element must be a WritableControlPoint, or the cast throws ClassCastException.
        ArrayList<SoftwareBPInfo> swbps = new ArrayList<SoftwareBPInfo>();
        SoftwareBPInfo sbpi;

        for(ControlPoint cp : cps)
        {
            sbpi = new SoftwareBPInfo((WritableControlPoint)cp);
            // Only status 1 counts as set, so any other value leads to programming the breakpoint.
            if (cp.getSoftwareBreakpointStatus() == 1)
            {
                sbpi.Set = false; // Already set, so it gets cleared.
            }
            else
            {
                sbpi.Set = true; // Not set yet, so it gets set.
            }
            swbps.add(sbpi);
        }

        // An empty input list writes nothing to the target.
        if (!swbps.isEmpty()) //programming memory;
            ProgramSoftwareBreakpoints(swbps);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Set\Remove Breakpoints">
        /**
         * Sets or clears the specified software breakpoints in the target device.
         * @param BPIs The <tt>ArrayList</tt> of software breakpoints
         *             to be programmed.
         * @throws RIExceptions
         */
        @Override
        public void ProgramSoftwareBreakpoints(ArrayList<SoftwareBPInfo> BPIs) throws RIExceptions
        {
            // Entries are applied in list order. A controller failure stops the loop, so earlier
            // entries stay programmed and later ones are not touched.
            try
            {
                for(SoftwareBPInfo BPI : BPIs)
                {
                    // A fake breakpoint being cleared with opcode 0 writes no memory. The PC only
                    // moves past it by one program-memory increment, so with an increment of 2 the
                    // PC goes from 0x100 to 0x102.
                    if (!BPI.Set && (BPI.ControlPoint.getSoftwareBreakpointOpCode()==0) && (BPI.ControlPoint instanceof FakeSoftwareBP))
                    {
                        // Fake breakpoint: just move the PC past it
                        int inc = Data.GetMemDataAddrInc(RI4DataInterface.RI4MemTypes.RI_PGM);
                        long pc = DebugInt.GetPC();
                        DebugInt.SetPC(pc + inc);
                        continue;
                    }
                    if(BPI.Set)
                    {
                        // The returned value is saved as the opcode, and the clear branch writes
                        // it back to the address later.
                        long opCode = Family.GetSoftwareBPInstruction(translator, BPI.ControlPoint.getBreakAddress(), Vatt, null);
                        long inst = DebugInt.SetSoftwareBreakpoint(BPI.ControlPoint.getBreakAddress(), opCode, 1);
                        BPI.ControlPoint.setSoftwareBreakpointOpCode(inst);
                        BPI.ControlPoint.setSoftwareBreakpointStatus(1);
                    }
                    else
                    {
                        // Writes back the opcode saved when the breakpoint was set, with flag 0.
                        DebugInt.SetSoftwareBreakpoint(BPI.ControlPoint.getBreakAddress(), BPI.ControlPoint.getSoftwareBreakpointOpCode(), 0);
                        BPI.ControlPoint.setSoftwareBreakpointStatus(0);
                    }
                    // After a clear, the original instruction is in place when the step runs, and
                    // then the breakpoint is written again. The status always ends at 1 here, even
                    // for an entry that was being cleared.
                    if(BPI.StepAndReprogram)
                    {
                        DebugInt.StepTarget(DbgrModule.GetStepOverSWBPFlags());
                        DebugInt.SetSoftwareBreakpoint(BPI.ControlPoint.getBreakAddress(), Family.GetSoftwareBPInstruction(translator, BPI.ControlPoint.getBreakAddress(), Vatt, null), 1);
                        BPI.ControlPoint.setSoftwareBreakpointStatus(1);
                    }
                }
            }
            catch(RI4ControllerException ex)
            {
                // Only RI4ControllerException is caught here. RIExceptions raised by the family
                // lookup reach the caller.
                Data.GetRI4ExHandler().HandleControllerException(ex);
            }
        } // ProgramSoftwareBreakpoints()
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Notification Processing">
    /**
     * Pauses the run loop so BP settings can be changed while the tool is running.
     */
    @Override
    protected synchronized void PauseRunLoop(RunLoopHandler.PauseReasons Reason)
    {
        // Synchronized with update so that a pause and its queued run command are not interleaved
        // with another change.
        RunLoopHandler RH = Data.GetRunLoopHandler();
        RH.PauseRunning(Reason);

        // Queue a run command at the end of the RunLoopHandler's command queue.
        RH.AddCommand(new RIRunCommand(0,
                true, 5000, true, false,
                (short) 1));
    }

    /**
     * Runs the base pre-run steps, then attaches to the breakpoints.
     *
     * @throws RIExceptions
     */
    @Override
    public void PreRun() throws RIExceptions
    {
        // The base pre-run steps finish before any breakpoint is attached.
        super.PreRun();

        // Set runtime breakpoints now.
        attachToBPs();
    }

    /**
     * Stores the BPs changed while the tool is running.
     */
    protected ArrayList<ControlPoint> dynamicBPChanges = new ArrayList<ControlPoint>();

    /**
     * Receives notification of when a given <code>ControlPoint</code> has changed or was removed. While the tool is running
     * the change is queued and the run loop paused; otherwise software breakpoints are programmed directly.
     *
     * @param generatingCP the <code>ControlPoint</code> which constructed the event.
     * @param event the <code>ControlPointEvent</code> which generated the update
     * @see ControlPointObserver
     */
    @Override
    synchronized public void update(ControlPoint generatingCP, ControlPointEvent event)
    {
        // Added or other events are ignored here.
        boolean removedOrChanged = event.equals(ControlPointEvent.CP_REMOVED) || event.equals(ControlPointEvent.CP_CHANGED);
        if(removedOrChanged)
        {
            try
            {
                // While running, only the latest changed control point is kept pending, and an
                // earlier unapplied change is dropped.
                if(ToolRunning)
                {
                    // Force a pause of the tool so that BP changes will occur.
                    dynamicBPChanges.clear();
                    dynamicBPChanges.add(generatingCP);
                    PauseRunLoop(RunLoopHandler.PauseReasons.SetRuntimeBP);
                }
                //<editor-fold defaultstate="collapsed" desc="Software bp handling">
                else if(generatingCP.getIsSoftwareBreakpoint())
                {
                    // A removed software breakpoint is only toggled if it is still enabled, while
                    // a changed one is always toggled.
                    if(!event.equals(ControlPointEvent.CP_REMOVED) || generatingCP.getEnabled())
                    {
                        ProgramSoftwareControlPoints(new ArrayList<ControlPoint>(Arrays.asList(generatingCP)));
                    }
                }
                //</editor-fold>
            }
            catch(Exception ex)
            {
                // Any exception, runtime ones included, is reported as a message and not rethrown.
                Msgs.OutputErrorMessage(Msgs.GetString("FAILED_SETTING_REMOVING_BP"), ToolRunning);
            }
        }
    } // update(generatingCP, event)

    /**
     * Called by the <code>ControlPointStore</code> when changes have occurred regarding it's <code>ControlPoint</code>s.
     * While the tool is running, new control points are queued and the run loop is paused to apply them.
     *
     * @param eventGenerator
     * @param event the <code>generatorEvent</code> that triggered this notification.
     */
    @Override
    synchronized public void update(ControlPointStore eventGenerator, ControlPointStoreEvent event)
    {
        // While running, store changes apply only when the tool supports dynamic breakpoints and
        // the event is CPS_STORE_CHANGED.
        if (ToolRunning)
        {
            if(Data.GetAreDynBPsSupported())
            {
                if(event.equals(ControlPointStoreObserver.ControlPointStoreEvent.CPS_STORE_CHANGED))
                {
                    Collection<ControlPoint> CPs = eventGenerator.GetNewControlPoints();

                    // Clearing only when new points exist means an empty notification keeps
                    // earlier pending changes, and line 840 still pauses for them.
                    if (!CPs.isEmpty())
                    {
                        dynamicBPChanges.clear();
                    }
                    for(ControlPoint CP : CPs)
                    {
                        // The store's own instance is looked up by UUID, and points missing from
                        // the store are reported and skipped.
                        ControlPoint ActualCP = CPM.getControlPointStore().getControlPoint(CP.getUUID());
                        if (ActualCP == null)
                        {
                            Msgs.OutputErrorMessage(Msgs.GetString("NO_CP_FOUND_IN_CP_STORE"), false);
                            continue;
                        }

                        // Observing the point routes its later changes to update(ControlPoint,
                        // ControlPointEvent).
                        ActualCP.addObserver(this);
                        dynamicBPChanges.add(ActualCP);// the CP itself, not a copy
                    }

                    if (!dynamicBPChanges.isEmpty()) // if there are CPs that had been flagged as changed, set them
                    {
                        PauseRunLoop(RunLoopHandler.PauseReasons.SetRuntimeBP);
                    }
                }
            }
        }
        else
        {
            // While stopped, only SW_BP_ENABLED_CHANGED goes to the base handler, and other store
            // events are dropped.
            if(event.equals(ControlPointStoreObserver.ControlPointStoreEvent.SW_BP_ENABLED_CHANGED))
            {
                super.update(eventGenerator, event);
            }
        }
    }

    /**
     * Gets the <code>ControlPoint</code> changes which should be applied during a run.
     *
     * @return <code>ArrayList</code> of the <code>ControlPoint</code>s that have changed during a run.
     */
    public ArrayList<ControlPoint> getDynamicBPChanges()
    {
        // Returns a shallow copy: changes to the list leave the pending list alone, but the
        // ControlPoint objects are shared.
        return new ArrayList<ControlPoint>(dynamicBPChanges);
    }
    //</editor-fold>

    @Override
    protected boolean isInstrAt(long Addr, long Instruction, int len)
    {
        // Answers true for every address without reading target memory.
        return true;
    }
}
