/*
 * Implements the compound controller type by holding one delegate per interface and passing each
 * call on to it unchanged. The delegate's result comes back as is, and any RI4ControllerException
 * it throws reaches the caller. The setters are how ControllerStackManager installs the head of
 * each provider stack, so the next call goes to whichever delegate is set at that moment. No
 * delegate is set at construction, so a call made before its setter has run dereferences a null
 * field and throws NullPointerException. The breakpoint calls cast the debug delegate to a wider
 * debug interface, so that delegate must also implement it.
 */
package com.microchip.mplab.mdbcore.RI4Tool.controllerstack;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DmaReadInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithCustomBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ControllerInterfacesProvider implements CompoundControllerInterfaces {

    /**
     * Init delegate. It stays null until setInit runs, and passing null clears it again.
     */
    protected RI4InitInterface init;
    protected RI4ConnectInterface connect;
    protected RI4ProgramInterface program;
    /**
     * Typed as the plain debug interface. The breakpoint methods further down cast it to the wider
     * interfaces they need, at the moment of each call.
     */
    protected RI4DebugInterface debug;
    protected ProgrammerToGo ptg;
    /**
     * Status delegate. It is named stat here but is read and written through getStatus and
     * setStatus.
     */
    protected Status stat;

    /**
     * Returns whatever was set last. After a stack change this is the new head provider, not the
     * one set first.
     */
    @Override
    public RI4InitInterface getInit() {
        return init;
    }

    @Override
    public void setInit(RI4InitInterface init) {
        this.init = init;

    }

    @Override
    public RI4ConnectInterface getConnect() {
        return connect;
    }

    @Override
    public void setConnect(RI4ConnectInterface connect) throws IllegalArgumentException {
        this.connect = connect;
    }

    @Override
    public RI4ProgramInterface getProgram() {
        return program;
    }

    @Override
    public void setProgram(RI4ProgramInterface program) {
        this.program = program;
    }

    @Override
    public RI4DebugInterface getDebug() {
        return debug;
    }

    @Override
    public void setDebug(RI4DebugInterface debug) {
        this.debug = debug;
    }

    @Override
    public void setPTG(ProgrammerToGo ptg) {
        this.ptg = ptg;
    }

    @Override
    public ProgrammerToGo getPTG() {
        return this.ptg;
    }

    @Override
    public Status getStatus() {
        return stat;
    }
    
    @Override
    public void setStatus(Status status) {
        this.stat = status;
    }
    
    /*
     * RI4InitInterface functions
     */
    @Override
    public Object GetInterfaceProvider(String InterfaceName) {
        // Answered by the init delegate, so the result depends on which provider heads the init
        // stack at the time of the call.
        return init.GetInterfaceProvider(InterfaceName);
    }

    @Override
    public void init(DeviceInfo DevInfo, BasicInfo BInfo) throws RI4ControllerException {
        // The device and basic info objects are passed on as given. This class keeps no reference
        // to them.
        init.init(DevInfo, BInfo);
    }

    @Override
    public void setDeviceInfo(DeviceInfo DevInfo) {
        init.setDeviceInfo(DevInfo);
    }

    /*
     * RI4ConnectInterface functions
     */
    @Override
    public boolean EstablishCommunincations(RI4ComInterface Com) throws RI4ControllerException {
        // Hands the communication channel to the connect delegate. The boolean result comes
        // straight from that delegate.
        return connect.EstablishCommunincations(Com);
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        return connect.GetFirmwareInfo();
    }

    @Override
    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
        return connect.GetVoltageInfo();
    }

    @Override
    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
        return connect.GetTargetIDInfo();
    }

    @Override
    public void SetPowerInfo(PowerInfo Power) throws RI4ControllerException {
        connect.SetPowerInfo(Power);
    }

    @Override
    public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException {
        connect.SetToolInfo(Tool);
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {
        connect.SetUpdateFirmwareInfo(info);
    }

    @Override
    public void SetLEDBrightness(int Level) throws RI4ControllerException {
        connect.SetLEDBrightness(Level);
    }

    @Override
    public void SendFirmareDownload(FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        // The update type, start address and buffer go to the connect delegate unchanged. This
        // layer does no splitting and no range check.
        connect.SendFirmareDownload(Type, StartAddr, Buf);
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
        connect.EnterFirmwareUpgradeMode();
    }

    @Override
    public byte[] HandleConfig() throws RI4ControllerException {
        return connect.HandleConfig();
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException {
        return connect.RunSelfTest();
    }

    @Override
    public void Disconnect(RI4ComInterface Com) throws RI4ControllerException {
        // Reaches the same provider as EstablishCommunincations only if the connect stack was not
        // changed between the two calls.
        connect.Disconnect(Com);
    }

    @Override
    public void selectCore(String name) throws RI4ControllerException {
        connect.selectCore(name);
    }
    
    /**
     * The four secure JTAG calls here all go to the connect delegate. They reach one provider only
     * as long as the connect stack is not swapped between them.
     */
    @Override
    public long GetSecureJtagId() throws RI4ControllerException {
        return connect.GetSecureJtagId();
    }

    @Override
    public byte[] GetSecureJtagUuid() throws RI4ControllerException {
        return connect.GetSecureJtagUuid();
    }

    @Override
    public byte[] GetSecureJtagNounce() throws RI4ControllerException {
        return connect.GetSecureJtagNounce();
    }

    @Override
    public void SecuredJtagHostResponse(byte[] HostResponde) throws RI4ControllerException {
        connect.SecuredJtagHostResponse(HostResponde);
    }
    
    /*
     * RI4ProgramInterface functions
     */
    @Override
    public void beginOperations() throws RI4ControllerException {
        // beginOperations and endOfOperations both go to the program delegate. Swapping the
        // program stack between them sends the two calls to different providers.
        program.beginOperations();
    }

    @Override
    public boolean SetProgramExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        // Memory type, start address and buffer are forwarded as given, and the success flag is
        // the program delegate's own.
        return program.SetProgramExec(Type, StartAddr, Buf);
    }

    @Override
    public boolean SetDebugExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        return program.SetDebugExec(Type, StartAddr, Buf);
    }

    @Override
    public void SendOperation(OperationInfo Info) throws RI4ControllerException {
        program.SendOperation(Info);
    }

    @Override
    public void SendCodeGuardSetting(CodeGuardSettings Setting) throws RI4ControllerException {
       // Passes the setting object on unchanged. Nothing about it is checked or stored here.
       program.SendCodeGuardSetting(Setting);
    }

    @Override
    public void SignalTest(byte[] Buf, boolean Polarity, int Tries) throws RI4ControllerException {
        program.SignalTest(Buf, Polarity, Tries);
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
        program.endOfOperations();
    }
    
    @Override
    public HashAlg calculateMemoryHashes(List<TransferAndHash> transfers) throws RI4ControllerException {
        // The transfer list is handed over as the same object, and the HashAlg returned is the one
        // the delegate produced.
        return program.calculateMemoryHashes(transfers);
    }
    /*
     * RI4DebugInterface functions
     */
    @Override
    public void PreInitWrites(ArrayList<TransferInfo> Transfers) {
        // Unlike most debug calls, this one declares no checked exception, in line with the
        // interface method it overrides.
        debug.PreInitWrites(Transfers);
    }

    @Override
    public void InitDebugSession() throws RI4ControllerException {
        debug.InitDebugSession();
    }

    @Override
    public boolean DebugReadTargetMemory(MemoryTypes.Type Type, long Start, long End, byte[] Buf) throws RI4ControllerException {
        // Start and End are passed as given. Filling Buf and the success flag are left to the
        // debug delegate.
        return debug.DebugReadTargetMemory(Type, Start, End, Buf);
    }

    @Override
    public boolean DebugWriteTargetMemory(MemoryTypes.Type Type, long Start, long End, byte[] Buf) throws RI4ControllerException {
        // The write path mirrors the read above: the same arguments, sent to the same debug
        // delegate.
        return debug.DebugWriteTargetMemory(Type, Start, End, Buf);
    }

    @Override
    public boolean IsTargetInDebugMode() throws RI4ControllerException {
        return debug.IsTargetInDebugMode();
    }

    @Override
    public long GetPC() throws RI4ControllerException {
        return debug.GetPC();
    }

    @Override
    public boolean RunTarget(RunTimeInfo RTInfo) throws RI4ControllerException {
        return debug.RunTarget(RTInfo);
    }

    @Override
    public boolean HaltTarget() throws RI4ControllerException {
        return debug.HaltTarget();
    }

    @Override
    public boolean StepTarget(int flags) throws RI4ControllerException {
        return debug.StepTarget(flags);
    }

    @Override
    public boolean SetPC(long Addr) throws RI4ControllerException {
        return debug.SetPC(Addr);
    }

    @Override
    public long SetSoftwareBreakpoint(long Addr, long Instruction, int flags) throws RI4ControllerException {
        // The long the debug delegate returns for the new breakpoint is passed back unchanged.
        return debug.SetSoftwareBreakpoint(Addr, Instruction, flags);
    }

    @Override
    public void SetFreezePerihperalInfo(Collection<BitSetInfo> Info) throws RI4ControllerException {
        debug.SetFreezePerihperalInfo(Info);
    }

    @Override
    public boolean DebugReadNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        return debug.DebugReadNamedRegister(Name, Buf);
    }

    @Override
    public boolean DebugWriteNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        return debug.DebugWriteNamedRegister(Name, Buf);
    }

    @Override
    public void ResetTarget() throws RI4ControllerException {
        debug.ResetTarget();
    }

    @Override
    public boolean IsRunning() throws RI4ControllerException {
        return debug.IsRunning();
    }

    @Override
    public Map<Long, byte[]> getDmaReads() throws RI4ControllerException {
        // The map returned is the delegate's own; no copy is made at this layer.
        return debug.getDmaReads();
    }

    @Override
    public void setDmaReads(List<DmaReadInfo> reads) {
        debug.setDmaReads(reads);
    }

    @Override
    public void EndDebugSession() throws RI4ControllerException {
        debug.EndDebugSession();
    }

    @Override
    public StackSnapshotData getStackSnapshot() throws RI4ControllerException {
        return debug.getStackSnapshot();
    }

    @Override
    public void setTraceDescriptor(TraceDescriptor traceDescriptor) throws RI4ControllerException {
        debug.setTraceDescriptor(traceDescriptor);
    }

    /**
     * Casts the debug delegate to the custom-breakpoint interface, so a delegate without it makes
     * this throw ClassCastException. A null delegate passes the cast and then throws
     * NullPointerException on the call.
     */
    @Override
    public void SendBPInfo(Object bp) throws RI4ControllerException {
        ((RI4DebugInterfaceWithCustomBP) debug).SendBPInfo(bp);
    }

    /**
     * Needs a debug delegate that implements the breakpoint interface. Otherwise the cast throws
     * ClassCastException before anything is sent on.
     */
    @Override
    public void setHardwareBreakpoint(HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {
        ((RI4DebugInterfaceWithBP)debug).setHardwareBreakpoint(type, number, address);
    }
    
    /**
     * Overload without a breakpoint type, forwarded through the same cast and under the same
     * requirement.
     */
    @Override
    public void setHardwareBreakpoint(byte number, int address) throws RI4ControllerException {
        ((RI4DebugInterfaceWithBP)debug).setHardwareBreakpoint(number, address);
    }

    /**
     * Uses the same cast as the two setters, so it places the same requirement on the debug
     * delegate.
     */
    @Override
    public void clearHardwareBreakpoint(byte number) throws RI4ControllerException {
       ((RI4DebugInterfaceWithBP)debug).clearHardwareBreakpoint(number);
    }
    
    @Override
    public boolean StepTargetWithUFEX(long Instruction) throws RI4ControllerException {
        return debug.StepTargetWithUFEX(Instruction);
    }

    /**
     * ProgrammerToGO (PTG) interface helpers
     */
    @Override
    public void enabledPTG(boolean enable) throws RI4ControllerException {
        // Every PTG call from here on goes to the ptg delegate, which ControllerStackManager
        // installs under the ProgrammerToGo class.
        ptg.enabledPTG(enable);
    }

    @Override
    public void setPTGDirectoryName(String name) throws RI4ControllerException {
        ptg.setPTGDirectoryName(name);
    }

    @Override
    public void sendPTGFile(String name, byte[] buf) throws RI4ControllerException {
        ptg.sendPTGFile(name, buf);
    }

    @Override
    public PTGFormatterInterface getPTGFormatterInterface() throws RI4ControllerException {
        return ptg.getPTGFormatterInterface();
    }
    
    @Override
    public List<PtgImageInfo> getPTGImageList() throws RI4ControllerException {
        return ptg.getPTGImageList();
    }
    
    @Override
    public PtgImageInfo getPTGActiveImage() throws RI4ControllerException {
        return ptg.getPTGActiveImage();
    }

    @Override
    public void setPTGActiveImage(PtgImageInfo img) throws RI4ControllerException {
        ptg.setPTGActiveImage(img);
    }

    @Override
    public void deletePTGImage(PtgImageInfo img) throws RI4ControllerException {
        ptg.deletePTGImage(img);
    }

    @Override
    public void resetPTGProgrammingStatistics(PtgImageInfo img) throws RI4ControllerException {
        ptg.resetPTGProgrammingStatistics(img);
    }
    /**
     * Status helpers
     */
    @Override
    public RI4OperationStatusInfo getOperationStatus() {
        // Status reads go to the status delegate. Unlike most calls in this class, they declare no
        // checked exception.
        return stat.getOperationStatus();
    }

}
