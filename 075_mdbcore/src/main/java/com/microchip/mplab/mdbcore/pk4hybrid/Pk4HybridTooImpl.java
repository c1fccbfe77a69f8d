/*
 * Engage must run before any other call, since every delegated method goes through ToolPtr and
 * ToolPtr is null until Engage sets it and again after Dismiss. Engage builds a HybridInfo that
 * carries the chosen mode into the new base, and it hooks notifyProxy onto that base. Every
 * MDBDebugTool method after that passes its arguments to the base unchanged and returns the base's
 * result. Dismiss unhooks the proxy, dismisses the base and drops it.
 */
package com.microchip.mplab.mdbcore.pk4hybrid;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RI4Tool.RI4ToolBase;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Observer;

import java.util.Collection;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Tool of a hybrid programmer, one that runs either as a PICkit 4 (PK4 mode) or as an EDBG
 * debugger (EDBG mode). Engage picks the mode for the device and creates the tool base of that
 * mode (ToolPtr); the debugger's calls go to that base, and the base's events reach this tool's
 * observers through notifyProxy.
 */
@ServiceProviders({
    // The tool is registered under both MDBDebugTool and its own class, so a lookup by either type
    // finds it.
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = Pk4HybridTooImpl.class)
})
public class Pk4HybridTooImpl extends Observable implements Party, MDBDebugTool {

    /** The two modes of a hybrid tool. */
    public enum toolType {
        pk4,
        edbg
    }

    // Engage overwrites this default on every call.
    protected toolType selectedTool = toolType.pk4;
    /** Set to run every device in PK4 mode. */
    protected boolean removeHybrid = false;
    // Base of the mode chosen by the last Engage, and the target of every delegated call.
    protected RI4ToolBase ToolPtr;
    // Kept as one final instance so that the observer Dismiss detaches is the same object that
    // Engage attached.
    protected final Observer notifyProxy = new Observer() {
        @Override
        public void Update(Object what) {
            // Re-raises the base's event on this Observable, so observers of the hybrid tool never
            // need to know which base is active.
            Notify(what);
        }
    };

    /**
     * AVR devices run in EDBG mode unless removeHybrid is set; every other family in PK4 mode.
     */
    @Override
    public void Engage(Assembly assembly) throws PartyException {
        xPIC pic = assembly.GetDevice();
        HybridInfo h = new HybridInfo();
        // A device of any family other than AVR takes this branch even when removeHybrid is false.
        // An AVR device takes it only when removeHybrid is true.
        if (removeHybrid || !pic.getFamily().equals(FamilyDefinitions.Family.AVR)) {
            selectedTool = toolType.pk4;
            h.setToolType(selectedTool);
            ToolPtr = new pk4hybridPK4Base(h);
        } else {
            selectedTool = toolType.edbg;
            h.setToolType(selectedTool);
            ToolPtr = new pk4hybridAIceBase(h);
        }
        // The proxy is attached before the base's Engage, so any event the base raises while
        // engaging is already forwarded.
        ToolPtr.Attach(notifyProxy, null);
        ToolPtr.Engage(assembly);
    }

    @Override
    public void Dismiss() {
        // The null check turns Dismiss into a no-op when Engage never ran or when Dismiss already
        // ran.
        if (ToolPtr != null) {
            ToolPtr.Detach(notifyProxy, null);
            ToolPtr.Dismiss();
            // After this, a later Dismiss does nothing and every delegated call fails until the
            // next Engage.
            ToolPtr = null;
        }
    }

    @Override
    public void SetHWTool(MPLABCommTool tool) {
        ToolPtr.SetHWTool(tool);
    }

    @Override
    public boolean ConnectToTool(Debugger.CONNECTION_TYPE type) throws MDBCommonToolException {
        return ToolPtr.ConnectToTool(type);
    }

    @Override
    public boolean ProgramTarget(Debugger.PROGRAM_OPERATION prog_operation) throws MDBCommonToolException {
        return ToolPtr.ProgramTarget(prog_operation);
    }

    @Override
    public void HoldTargetInReset() throws MDBCommonToolException {
        ToolPtr.HoldTargetInReset();
    }

    @Override
    public void ReleaseTargetFromReset() throws MDBCommonToolException {
        ToolPtr.ReleaseTargetFromReset();
    }

    @Override
    public boolean ReadTarget() throws MDBCommonToolException {
        return ToolPtr.ReadTarget();
    }

    @Override
    public boolean RunTarget() throws MDBCommonToolException {
        return ToolPtr.RunTarget();
    }

    @Override
    public boolean SingleStepTarget() throws MDBCommonToolException {
        return ToolPtr.SingleStepTarget();
    }

    @Override
    public boolean BeginFastOp() throws MDBCommonToolException {
        return ToolPtr.BeginFastOp();
    }

    @Override
    public boolean FastStep() throws MDBCommonToolException {
        return ToolPtr.FastStep();
    }

    @Override
    public boolean EndFastOp() throws MDBCommonToolException {
        return ToolPtr.EndFastOp();
    }

    @Override
    public boolean VerifyTarget() throws MDBCommonToolException {
        return ToolPtr.VerifyTarget();
    }

    @Override
    public boolean EraseTarget() throws MDBCommonToolException {
        return ToolPtr.EraseTarget();
    }

    @Override
    public boolean BlankCheckTarget() throws MDBCommonToolException {
        return ToolPtr.BlankCheckTarget();
    }

    @Override
    public boolean HaltTarget() throws MDBCommonToolException {
        return ToolPtr.HaltTarget();
    }

    @Override
    public boolean ResetTarget() throws MDBCommonToolException {
        return ToolPtr.ResetTarget();
    }

    @Override
    public void SetPC(long newPC) throws MDBCommonToolException {
        ToolPtr.SetPC(newPC);
    }

    // The address, length and buffer go to the active base as they are, and the count it returns
    // comes back unchanged.
    @Override
    public long ReadTargetMemory(MEMTYPE memType, long addr, long len, byte[] data) throws MDBCommonToolException {
        return ToolPtr.ReadTargetMemory(memType, addr, len, data);
    }

    @Override
    public long WriteTargetMemory(MEMTYPE memType, long addr, long len, byte[] data) throws MDBCommonToolException {
        return ToolPtr.WriteTargetMemory(memType, addr, len, data);
    }

    @Override
    public long GetPC() throws MDBCommonToolException {
        return ToolPtr.GetPC();
    }

    @Override
    public void Abort() throws MDBCommonToolException {
        ToolPtr.Abort();
    }

    @Override
    public Long GetStopwatchValue() {
        return ToolPtr.GetStopwatchValue();
    }

    @Override
    public boolean SupportsDebugModeRead() {
        return ToolPtr.SupportsDebugModeRead();
    }

    @Override
    public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo() {
        return ToolPtr.GetProjectStatusInfo();
    }

    @Override
    public void TestTool() {
        ToolPtr.TestTool();
    }

    @Override
    public long GetPreviousPC() {
        return ToolPtr.GetPreviousPC();
    }
}
