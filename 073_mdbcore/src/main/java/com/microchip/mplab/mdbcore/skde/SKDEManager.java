/*
 * Registers as both an MDBDebugTool and an SKDEManager service, and adapts the debugger's tool
 * calls to one SKDEBase back end. Engage supplies the session, and SetHWTool then reads the tool's
 * product id and calls Init. Init checks that id against the database entry for the session's
 * device, builds the back end for that entry's type and runs its init; only success sets
 * initialized. Most operations forward to the back end when initialized, and otherwise log an
 * error and return false, 0 or -1. Observer calls go to the back end's observable.
 */
package com.microchip.mplab.mdbcore.skde;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.comm.MPLABCommDeviceDescriptor;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.skde.other.SKDEMemory;
import com.microchip.mplab.mdbcore.skde.other.SKDEPIC18FJ;
import com.microchip.mplab.mdbcore.skde.other.SKDEPIC24_DSPIC33;
import com.microchip.mplab.mdbcore.skde.other.SKDE_PIC24F;
import com.microchip.mplab.mdbcore.skde32.main.SKDEPIC32;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.io.File;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = SKDEManager.class)
})
public class SKDEManager implements Party, Subject, MDBDebugTool {

    // Back-end kinds a database entry can name; Init picks the SKDEBase subclass from this value.
    public enum SKDEType {
        PIC24_DSPIC33,
        PIC24F,
        PIC18FJ,
        PIC32,
        MEMORY
    } 

    protected Assembly session = null;
    protected MPLABCommTool tool = null;
    protected String deviceName = null;
    protected xPIC pic = null;
    protected int familyCode = -1;
    // skde is the back end built by Init; it stays null until Init gets past the PID check.
    SKDEBase skde = null;
    DBase dbase = null;
    // Set only by Init, and only when the back end was built and its init succeeded. deInit clears
    // it.
    private boolean initialized = false;
    
    public static final String DIR_NAME = "SKDE";
    protected String dir = null;

    protected Logger logger = MPLABLogger.mplog;

    @Override
    public void Engage(Assembly assembly) throws PartyException {
        logger.log(Level.FINE, "+ SKDEPIC32::Engage");
        session = assembly;
    }

    @Override
    public void SetHWTool(MPLABCommTool tool) {
        logger.log(Level.FINE, "+ SKDEPIC32::SetHWTool with tool = " + tool);
        if (tool == null) {
            deInit();
        }
        else {
            this.tool = tool;
            if (tool.Connect() == 0) {
                MPLABCommDeviceDescriptor descriptor = (MPLABCommDeviceDescriptor) tool.GetDescriptor(1, 
                                                                                      0, 0);
                tool.Disconnect();
                assert descriptor != null;
                if (descriptor != null) {
                    // The product id is cast to short. Ids above 0x7FFF become negative but keep
                    // their bit pattern, which the comparison in Init expects.
                    Init((short)descriptor.wProductId);
                }
            }
        }
    }

    public void setDirectory(String dir) {
        this.dir = dir;
    }

    public Logger getLogger() {
        return logger;
    }

    public void initLogger() {
        if (logger == null) {
            logger = MPLABLogger.mplog;
        }
    }

    @Override
    public boolean ConnectToTool(Debugger.CONNECTION_TYPE type) throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::ConnectToTool as " + type.toString());
        boolean ok = false;
        if (initialized) {
            ok = skde.connect(type);
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ConnectToTool, trying to connect before being initialized");
        }
        return ok;
    }

    @Override
    public boolean ProgramTarget(Debugger.PROGRAM_OPERATION op) throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::ProgramTarget");
        boolean ok = false;
        if (initialized) {
            ok = skde.programTarget();
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ProgramTarget, trying to program before being initialized");
        }
        return ok;
    }
    
    @Override
    public void HoldTargetInReset() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::HoldTargetInReset");
        skde.HoldTargetInReset();
    }

    @Override
    public void ReleaseTargetFromReset() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::ReleaseTargetFromReset");
        skde.ReleaseTargetFromReset();
    }

    @Override
    public boolean ReadTarget() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::ReadTarget");
        boolean ok = false;
        if (initialized) {
            ok = skde.readTarget();
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ReadTarget, trying to read target before being initialized");
        }
        return ok;
    }

    @Override
    public boolean RunTarget() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::RunTarget");
        boolean ok = false;
        if (initialized) {
            ok = skde.runTarget();
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ConnectToTool, trying to run target before being initialized");
        }
        return ok;
    }

    @Override
    public boolean SingleStepTarget() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::SingleStepTarget");
        boolean ok = false;
        if (initialized) {
            ok = skde.singleStepTarget();
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ConnectToTool, trying to single step target before being initialized");
        }
        return ok;
    }

    @Override
    public boolean BeginFastOp() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::BeginFastOp");
        return true;
    }

    @Override
    public boolean FastStep() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::BeginFastOp");
        boolean ok = false;
        if (initialized) {
            ok = skde.singleStepTarget();
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ConnectToTool, trying to single step target before being initialized");
        }
        return ok;
    }

    @Override
    public boolean EndFastOp() throws MDBCommonToolException {
        logger.log(Level.FINEST, "S+ KDEPIC32::EndFastOp");
        return true;
    }

    // Always throws instead of returning a result.
    @Override
    public boolean VerifyTarget() throws MDBCommonToolException {
        throw new MDBCommonToolException("VerifyTarget has not yet been implemented");
    }

    @Override
    public boolean EraseTarget() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::EraseTarget");
        boolean ok = false;
        if (initialized) {
            ok = skde.eraseTarget();
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ConnectToTool, trying erase target before being initialized");
        }
        return ok;
    }

    @Override
    public boolean BlankCheckTarget() throws MDBCommonToolException {
        throw new MDBCommonToolException("BlankCheckTarget has not yet been implemented");
    }

    @Override
    public boolean HaltTarget() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::HaltTarget");
        boolean ok = false;
        if (initialized) {
            ok = skde.haltTarget();
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ConnectToTool, trying to halt target before being initialized");
        }
        return ok;
    }

    @Override
    public boolean ResetTarget() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::ResetTarget");
        boolean ok = false;
        if (initialized) {
            ok = skde.resetTarget();
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ConnectToTool, trying to reset before being initialized");
        }
        return ok;
    }

    @Override
    public void SetPC(long addr) throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::SetPC");
        skde.SetPC(addr);
    }

    @Override
    public long ReadTargetMemory(MDBDebugTool.MEMTYPE type, long address, long size, byte[] data) throws MDBCommonToolException {
        logger.log(Level.FINE,
                String.format("+ SKDEPIC32::ReadTargetMemory, entry t=%s a=0x%x, size=%d",
                              type, address, size));
        long bytesRead = 0;
        if (initialized) {
            bytesRead = skde.readTargetMemory(type, address, size, data);
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ConnectToTool, trying to read target memory before being initialized");
        }
        logger.log(Level.FINE, "+ SKDEPIC32::ReadTargetMemory, exit");
        return bytesRead;
    }

    @Override
    public long WriteTargetMemory(MDBDebugTool.MEMTYPE type, long address, long size, byte[] data) throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::WriteTargetMemory");
        long bytesRead = 0;
        if (initialized) {
            bytesRead = skde.writeTargetMemory(type, address, size, data);
        }
        else {
            logger.log(Level.SEVERE,
                    "SKDEManager::ConnectToTool, trying to write target memory before being initialized");
        }
        return bytesRead;
    }

    @Override
    public long GetPC() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::GetPC");
        long res = -1;
        if (initialized) {
            res = skde.getPC();
        }
        else {
            logger.log(Level.SEVERE, "SKDEManager::GetPC, trying to get pc before being initialized");
        }
        return res;
    }

    @Override
    public void Abort() throws MDBCommonToolException {
        logger.log(Level.FINE, "+ SKDEPIC32::Abort");
        int i = 0;
        i++;
        i += 2;
    }

    @Override
    public void TestTool() {
        // intentionally blank
    }

    @Override
    public long GetPreviousPC() {
        // not implemented; always reports Long.MAX_VALUE
        return Long.MAX_VALUE;
    }

    @Override
    public boolean Attach(Observer who, Object what) {
        logger.log(Level.FINE, "+ SKDEPIC32::Attach");
        if (skde == null) {
            return false;
        }
        return skde.Attach(who, what);
    }

    @Override
    public boolean Detach(Observer who, Object what) {
        logger.log(Level.FINE, "+ SKDEPIC32::Detach");
        if (skde == null) {
            return false;
        }
        return skde.Detach(who, what);
    }

    @Override
    public void Notify(Object what) {
        logger.log(Level.FINE, "+ SKDEPIC32::Notify");
        if (skde != null) {
            skde.Notify(what);
        }
    }

    @Override
    public Long GetStopwatchValue() {
        logger.log(Level.FINE, "+ SKDEPIC32::GetStopwatchValue");
        return null;
    }

    @Override
    public boolean SupportsDebugModeRead() {
        logger.log(Level.FINE, "+ SKDEPIC32::SupportsDebugModeRead");
        return false;
    }
    
    @Override
    public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo() {
        return null;
    }

    // Sends the text to the Starter Kits message area with level 4, where init messages use 2.
    private void printError(String string) {
        MessageMediator messageMediator = Lookup.getDefault().lookup(MessageMediator.class);
        if (messageMediator != null) {
            messageMediator.handleMessage(new Message(string,
                                                      "Starter Kits", null, false, false),
                                          4);
        }
    }
    
    // Precondition: skde and dbase are null, which the asserts check when assertions are enabled.
    // deInit clears dbase but not skde, so Dismiss must run before Init is called again.
    protected boolean Init (short pid) {
        assert skde == null;
        assert dbase == null;

        logger.log(Level.FINEST, "+ SKDEManager::Init, entering" + String.format("%1$04x", pid));
       
        // With no directory set, the default is the working directory plus SKDE, for example
        // /work/SKDE.
        if (dir == null) {
            StringBuilder d = new StringBuilder();
            d.append(System.getProperty("user.dir"));
            d.append(File.separator);
            d.append(DIR_NAME);
            dir = d.toString();
        }

        // A DBase failure is only logged; dbase then stays null and the lookup below fails.
        try {
            dbase = new DBase();
        }
        catch (Exception ex) {
             logger.log(Level.SEVERE, "Directory for SKDE files not found. Expected files at " + dir);
        }
 
        boolean ok = false;

        pic = session.GetDevice();
        deviceName = pic.getName();

        DBase.OneSKDE skdeInfo = dbase.getSKDEInfo(deviceName);
        // Both sides are reduced to 16-bit shorts. Example: entry PID 0x8001 and tool PID
        // (short)0x8001 match, even though both are negative as shorts.
        if ((skdeInfo == null) || ((short)(skdeInfo.getPid() & 0xffff) != pid)) {
               // a PIC32 device with PID 0xe1 (bootloader) is still accepted
               boolean isPIC32Boot = false;
               // A PIC32 device reporting PID 0xe1 passes the check despite a mismatch. If its
               // entry is null, the next block is skipped and Init still returns false.
               if(pic.getFamily().equals(FamilyDefinitions.Family.PIC32) && pid==0xe1){
                   isPIC32Boot = true;
               }
            if(isPIC32Boot == false) { // if not pic32boot
                logger.log(Level.WARNING, "Wrong PID.");
                printError("Device " + deviceName + " not supported by this starter kit" + "\n");
                return false;
            }
        }

        if (skdeInfo != null) {
            ok = true;
            // Each case builds the matching subclass and, except PIC32, passes it the expected
            // version from the entry. A type not listed leaves ok false.
            switch (skdeInfo.getType()) {
                 case PIC24_DSPIC33:
                    skde = new SKDEPIC24_DSPIC33(session, tool, dbase);
                    ((SKDEPIC24_DSPIC33)skde).setExpectedVersion(skdeInfo.getVersionImage());
                    break;
                case PIC24F:
                    skde = new SKDE_PIC24F(session, tool, dbase);
                    ((SKDE_PIC24F)skde).setExpectedVersion(skdeInfo.getVersionImage());
                    break;
                case PIC18FJ:
                    skde = new SKDEPIC18FJ(session, tool, dbase);
                    ((SKDEPIC18FJ)skde).setExpectedVersion(skdeInfo.getVersionImage());
                    break;
                case PIC32:
                    skde = new SKDEPIC32(session, tool, dbase);
                    if (skde == null) {
                        ok = false;
                    }
                    else {
                        ok = true;
                    }
                    break;
                case MEMORY:
                    skde = new SKDEMemory(session, tool, dbase);
                    if (skde == null) {
                        ok = false;
                    }
                    else {
                        ok = true;
                    }
                    ((SKDEMemory)skde).setExpectedVersion(skdeInfo.getVersionImage());
                    break;
                default:
                    ok = false;
                    break;
            }
            assert ok;

            if (ok) {
                // The back end's own init decides the final result, so a missing dependency there
                // leaves the manager uninitialized.
                ok = skde.init();
            }
        }
        // marked as initialized only if the starter kit could be set up
        initialized = ok;
        return ok;
    }

    // Clears the tool, device and database state, but keeps skde and session; Dismiss releases
    // those.
    private void deInit() {
        tool = null;
        deviceName = null;
        pic = null;
        familyCode = -1;
        dbase = null;
        initialized = false;
    }

    // Shuts down the back end, which stops its halt polling, and drops it along with the session.
    public void Dismiss() {
        logger.log(Level.FINEST, "+ SKDEManager::Dismiss");
        if (skde != null) {
            skde.dismiss();
        }
        skde = null;
        session = null;
    }

    /**
     * Returns the current starter kit instance.
     *
     * @return the starter kit, or null if none has been created
     */
    public SKDEBase getSKDE() {
        return skde;
    }

  
}
