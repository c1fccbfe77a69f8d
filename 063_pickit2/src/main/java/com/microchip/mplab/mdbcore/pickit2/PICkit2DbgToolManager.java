/*
 * Adapts the debugger framework's tool interface to this programmer/debugger. Engage builds or
 * resets the helper objects (script, displayer, database, settings, mediator, hex loader) for the
 * assembly's device. SetHWTool binds the communication channel to Api and CommonController, and
 * ConnectToTool opens the link. After that, each target operation forwards to the Mediator or its
 * programming controller. Any PKException is shown through the Displayer and, for every operation
 * except ConnectToTool, is followed by KILL and DISCONNECT notifications. Calls must come in the
 * order Engage, SetHWTool, ConnectToTool, since later methods dereference fields that the earlier
 * ones set.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.util.observers.Observer;

import java.util.Collection;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Registered under both the generic debug tool service and this concrete class, so a lookup by
 * either type yields this manager.
 */
@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = PICkit2DbgToolManager.class)
})
public class PICkit2DbgToolManager implements Party, MDBDebugTool, PK2Notify {
    // Set by Engage; pic is the assembly's device, whose name selects the firmware script.
    Assembly assembly = null;
    xPIC pic = null;

    Api api = null;
    FWScript script = null;
    ToolExecMediator tem = null;
    CommonController commonController = null;
    Displayer displayer = null;
    Settings settings = null;
    Mediator mediator = null;

    boolean initialized = false;

    private PK2HexLoader hexLoader = null;
    // Connection type last passed to ConnectToTool.
    private Debugger.CONNECTION_TYPE type = null;
    private DataBase dataBase = null;

    // Each helper is reused if it already exists, but deInit is called on it first, so state from
    // an earlier assembly is cleared before the init calls below; this lets Engage run again on
    // the same instance without Dismiss.
    public void Engage(Assembly assembly) throws PartyException {
        this.assembly = assembly;
        this.pic = assembly.GetDevice();

        if (this.script == null)
            this.script = FWScript.getInstance();
        else
            this.script.deInit();

        if (this.displayer == null)
            this.displayer = Displayer.getInstance();
        else
            this.displayer.deInit();

        if (this.dataBase == null)
            this.dataBase = DataBase.getInstance();
        else
            this.dataBase.deInit();

        if (this.settings == null)
            this.settings = Settings.getInstance();
        else
            this.settings.deInit();

        if (this.mediator == null)
            this.mediator = Mediator.getInstance();
        else
            this.mediator.deInit();

        // The init calls run only after every helper exists; the script is set up from the device
        // name and the others from the assembly.
        try {
            this.script.init(this.pic.getName());

            this.displayer.init();

            this.dataBase.init(assembly);

            this.settings.init(assembly);

            this.mediator.init(assembly);

            // The hex loader is prepared last because its init needs this ToolExecMediator; if the
            // lookup fails, the loader is left untouched and the PKException's localized message
            // is carried out in a PartyException.
            this.tem = assembly.getLookup().lookup(ToolExecMediator.class);
            if (this.tem == null)
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0101_COULD_NOT_INSTANTIATE_TEM);

            if (this.hexLoader == null)
                this.hexLoader = PK2HexLoader.getInstance();
            else
                this.hexLoader.deInit();

            this.hexLoader.init(this.tem);
        } catch (PKException ex) {
            throw new PartyException(ex.getMessage());
        }
    }

    // Releases the controller first, then the helpers, then Api. A PKException from the
    // controller's deInit is swallowed so the rest are still released; each helper field ends
    // null, so Engage and SetHWTool must run again before further use.
    public void Dismiss() {
        if (this.commonController != null)
            try {
                this.commonController.deInit();
            } catch (PKException ex) {
            }
        this.commonController = null;

        if (this.script != null)
            this.script.deInit();
        this.script = null;

        if (this.displayer != null)
            this.displayer.deInit();
        this.displayer = null;

        if (this.dataBase != null)
            this.dataBase.deInit();
        this.dataBase = null;

        if (this.settings != null)
            this.settings.deInit();
        this.settings = null;

        if (this.mediator != null)
            this.mediator.deInit();
        this.mediator = null;

        if (this.hexLoader != null)
            this.hexLoader.deInit();
        this.hexLoader = null;

        this.pic = null;

        if (this.api != null)
            this.api.deInit();
        this.api = null;
    }

    // A null tool is handled as a full teardown through Dismiss, which also drops the helpers that
    // Engage created.
    public void SetHWTool(MPLABCommTool tool) {
        if (tool == null)
            Dismiss();
        else {
            if (this.api == null)
                this.api = Api.getInstance();
            else
                this.api.deInit();
            // Passing this as the PK2Notify callback lets Api raise events that reach observers
            // through Notify.
            this.api.init(tool, this);

            // A failing controller deInit is ignored so that init still runs on the same instance.
            if (this.commonController == null)
                this.commonController = CommonController.getInstance();
            else
                try {
                    this.commonController.deInit();
                } catch (PKException ex) {
                }
            this.commonController.init();

            // The mediator must hold the controller before any target call; this needs Engage to
            // have created the mediator, otherwise this line throws NullPointerException.
            this.mediator.setCommonController(this.commonController);
        }
    }

    // Settings are reloaded and the type is handed to the mediator before connect, so the link
    // uses current properties. Unlike the target operations below, a failure here only displays
    // the message and returns false, with no KILL or DISCONNECT event.
    public boolean ConnectToTool(Debugger.CONNECTION_TYPE type) throws MDBCommonToolException {
        boolean res = true;
        this.type = type;
        try {
            this.settings.reloadProperties();
            this.mediator.setConnectionType(type);
            this.commonController.connect(type);
        } catch (PKException ex) {
            res = false;
            this.displayer.display(ex.getMessage());
        }
        return res;
    }

    // Properties are reloaded so programming uses the current settings. On failure, observers get
    // KILL and then DISCONNECT, in that order, and false is returned.
    public boolean ProgramTarget(Debugger.PROGRAM_OPERATION op) throws MDBCommonToolException {
        boolean res = false;
        try {
            this.settings.reloadProperties();
            this.mediator.getProgCont().Program();
            res = true;
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);
        }
        return res;
    }

    // Returns nothing, so a failure is visible only through the displayed message and the two
    // events.
    public void HoldTargetInReset() throws MDBCommonToolException {
        try {
            this.mediator.HoldTargetInReset();
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);
        }
    }

    public void ReleaseTargetFromReset() throws MDBCommonToolException {
        try {
            this.mediator.ReleaseTargetFromReset();

            // The tri-state MCLR check runs only when the release succeeded, because an exception
            // skips it.
            this.mediator.getProgCont().checkForTriStateMCLR();
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);
        }
    }

    // Same pattern as ProgramTarget: reload, delegate to the programming controller, and report
    // false plus KILL/DISCONNECT on failure.
    public boolean ReadTarget() throws MDBCommonToolException {
        boolean res = false;
        try {
            this.settings.reloadProperties();
            this.mediator.getProgCont().Read();
            res = true;
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);
        }
        return res;
    }

    // Run, Step, Halt and Reset do not reload settings; res starts true and becomes false only on
    // failure.
    public boolean RunTarget() throws MDBCommonToolException {
        boolean res = true;
        try {
            this.mediator.Run();
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);

            res = false;
        }
        return res;
    }

    public boolean SingleStepTarget() throws MDBCommonToolException {
        boolean res = true;
        try {
            this.mediator.Step();
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);

            res = false;
        }
        return res;
    }

    public boolean BeginFastOp() throws MDBCommonToolException {
        return true;
    }

    // A fast step is a plain single step here, with the same failure handling.
    public boolean FastStep() throws MDBCommonToolException {
        return this.SingleStepTarget();
    }

    public boolean EndFastOp() throws MDBCommonToolException {
        return false;
    }

    // Verification mismatches surface as a PKException from the controller, which gives false
    // here.
    public boolean VerifyTarget() throws MDBCommonToolException {
        boolean res = false;
        try {
            this.settings.reloadProperties();
            this.mediator.getProgCont().Verify();
            res = true;
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);
        }
        return res;
    }

    // Erases without programming, after a reload of properties.
    public boolean EraseTarget() throws MDBCommonToolException {
        boolean res = false;
        try {
            this.settings.reloadProperties();
            this.mediator.getProgCont().EraseOnly();
            res = true;
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);
        }
        return res;
    }

    // A non-blank device is reported as a PKException, so false means either a failed check or a
    // tool error.
    public boolean BlankCheckTarget() throws MDBCommonToolException {
        boolean res = false;
        try {
            this.settings.reloadProperties();
            this.mediator.getProgCont().BlankCheck();
            res = true;
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);
        }
        return res;
    }

    public boolean HaltTarget() throws MDBCommonToolException {
        boolean res = true;
        try {
            this.mediator.Halt();
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);

            res = false;
        }
        return res;
    }

    public boolean ResetTarget() throws MDBCommonToolException {
        boolean res = true;
        try {
            this.mediator.Reset();
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);

            res = false;
        }
        return res;
    }

    public void SetPC(long address) throws MDBCommonToolException {
    }

    // Returns the count reported by the mediator, which may differ from the requested size; -1
    // signals failure, so callers must check for a negative value before using data.
    public long ReadTargetMemory(MDBDebugTool.MEMTYPE memtype, long address, long size, byte[] data) throws MDBCommonToolException {
        try {
            size = this.mediator.ReadTargetMemory(memtype, address, size, data);
        } catch (PKException ex) {
            size = -1;

            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);
        }
        return size;
    }

    // Returns the mediator's written count, or -1 after displaying the error and sending KILL and
    // DISCONNECT.
    public long WriteTargetMemory(MDBDebugTool.MEMTYPE memtype, long address, long size, byte[] data) throws MDBCommonToolException {
        try {
            size = this.mediator.WriteTargetMemory(memtype, address, size, data);
        } catch (PKException ex) {
            size = -1;

            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);
        }
        return size;
    }

    @Override
    public long GetPreviousPC() {
        // The previous PC is not tracked by this tool.
        return Long.MAX_VALUE;
    }

    // -1 is returned when the read fails, so it cannot be confused with a real address.
    public long GetPC() throws MDBCommonToolException {
        long pc = -1;
        try {
            pc = this.mediator.GetPC();
        } catch (PKException ex) {
            this.displayer.display(ex.getMessage());

            this.Notify(ToolEvent.EVENTS.KILL);
            this.Notify(ToolEvent.EVENTS.DISCONNECT);
        }
        return pc;
    }

    public void Abort() throws MDBCommonToolException {
    }

    public void TestTool() {
    }

    public Long GetStopwatchValue() {
        return null;
    }

    public boolean SupportsDebugModeRead() {
        return false;
    }

    public CommonController getCommonController() {
        return this.commonController;
    }

    public Mediator getMediator() {
        return this.mediator;
    }

    // Observers are held by the mediator; before Engage or after Dismiss there is none, so false
    // is returned.
    public boolean Attach(Observer who, Object what) {
        if (this.mediator == null)
            return false;
        else
            return this.mediator.Attach(who, what);
    }

    public boolean Detach(Observer who, Object what) {
        if (this.mediator == null)
            return false;
        else
            return this.mediator.Detach(who, what);
    }

    // Called for the error-path KILL/DISCONNECT events and by Api through PK2Notify; events raised
    // while no mediator exists are dropped silently.
    @Override
    public void Notify(Object what) {
        if (this.mediator != null)
            this.mediator.Notify(what);
    }

    public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo() {
        return null;
    }
}
