/*
 * Forwards every TestControllerInterface call to a parent controller that is set through
 * setDelegationParent, passing arguments and return values through as they are, and lets any
 * RI4ControllerException from the parent propagate to the caller. Until a parent is set, each void
 * call does nothing and each query returns false, 0 or null instead of failing. The one call with
 * its own behaviour is GetInterfaceProvider, which answers the "ProgrammerToGo" name with this
 * object itself and hands every other name to the parent.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ToolCommUsbInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Because the parent is typed as TestControllerInterface, another instance of this class can serve
 * as the parent, so delegators can be stacked in a chain that ends at the controller doing the
 * real work.
 */
public class TestRIControllerProvider implements TestControllerInterface
{
    /**
     * Stays null until setDelegationParent is called, and every forwarding method checks it before
     * each use. It has package visibility, so classes in this package can also read or replace it
     * directly.
     */
    TestControllerInterface parentController;

    @Override
    public void setDelegationParent(TestControllerInterface parent)
    {
        // Replaces any earlier parent, so later calls go only to the new one; passing null turns
        // every method back into a no-op.
        parentController = parent;
    }

    @Override
    public void PreInitWrites(ArrayList<TransferInfo> Transfers)
    {
        // With no parent the transfer list is ignored and nothing is written, with no exception to
        // say so.
        if(parentController != null)
            parentController.PreInitWrites(Transfers);
    }

    @Override
    public void InitDebugSession() throws RI4ControllerException
    {
        // Without a parent no session is started, yet the call still returns normally.
        if(parentController != null)
            parentController.InitDebugSession();
    }

    @Override
    public boolean DebugReadTargetMemory(MemoryTypes.Type Type, long Start, long End, byte[] Buf) throws RI4ControllerException
    {
        // False is the answer when there is no parent, so a caller cannot tell a missing parent
        // from a read the parent reported as failed.
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.DebugReadTargetMemory(Type,Start,End,Buf);
        return(retVal);
    }

    @Override
    public boolean DebugWriteTargetMemory(MemoryTypes.Type Type, long Start, long End, byte[] Buf) throws RI4ControllerException
    {
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.DebugWriteTargetMemory(Type,Start,End,Buf);
        return(retVal);
    }

    @Override
    public boolean IsTargetInDebugMode() throws RI4ControllerException
    {
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.IsTargetInDebugMode();
        return(retVal);
    }

    @Override
    public long GetPC() throws RI4ControllerException
    {
        // A missing parent yields 0, which looks the same as a real program counter of address 0.
        long retVal = 0;
        if(parentController != null)
            retVal = parentController.GetPC();
        return(retVal);
    }

    @Override
    public boolean RunTarget(RunTimeInfo RTInfo) throws RI4ControllerException
    {
        // Run, halt, step and set-PC below all follow the same pattern: they report false unless a
        // parent exists and returns true.
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.RunTarget(RTInfo);
        return(retVal);
    }

    @Override
    public boolean HaltTarget() throws RI4ControllerException
    {
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.HaltTarget();
        return(retVal);
    }

    @Override
    public boolean StepTarget(int flags) throws RI4ControllerException
    {
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.StepTarget(flags);
        return(retVal);
    }

    @Override
    public boolean SetPC(long Addr) throws RI4ControllerException
    {
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.SetPC(Addr);
        return(retVal);
    }

    @Override
    public long SetSoftwareBreakpoint(long Addr, long Instruction, int flags) throws RI4ControllerException
    {
        // Returns 0 when there is no parent; otherwise it returns whatever long value the parent
        // produces for the breakpoint.
        long retVal = 0;
        if(parentController != null)
            retVal = parentController.SetSoftwareBreakpoint(Addr,Instruction,flags);
        return(retVal);
    }

    @Override
    public void SetFreezePerihperalInfo(Collection<BitSetInfo> Info) throws RI4ControllerException
    {
        if(parentController != null)
            parentController.SetFreezePerihperalInfo(Info);
    }

    @Override
    public boolean DebugReadNamedRegister(String Name, byte[] Buf) throws RI4ControllerException
    {
       // The register name and buffer go to the parent unchanged, and with no parent the buffer is
       // left as it was and false is returned.
       boolean retVal = false;
        if(parentController != null)
            retVal = parentController.DebugReadNamedRegister(Name,Buf);
        return(retVal);
    }

    @Override
    public boolean DebugWriteNamedRegister(String Name, byte[] Buf) throws RI4ControllerException
    {
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.DebugWriteNamedRegister(Name,Buf);
        return(retVal);
    }

    @Override
    public void ResetTarget() throws RI4ControllerException
    {
        if(parentController != null)
            parentController.ResetTarget();
    }

    @Override
    public boolean IsRunning() throws RI4ControllerException
    {
        // False without a parent, which a caller polling this method would read as a stopped
        // target.
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.IsRunning();
        return(retVal);
    }

    @Override
    public void EndDebugSession() throws RI4ControllerException
    {
        // Ending a session with no parent does nothing, so calls to InitDebugSession and
        // EndDebugSession stay balanced even when neither reaches a controller.
        if(parentController != null)
            parentController.EndDebugSession();
    }

    @Override
    public boolean SetProgramExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException
    {
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.SetProgramExec(Type,StartAddr,Buf);
        return(retVal);
    }

    @Override
    public boolean SetDebugExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException
    {
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.SetDebugExec(Type,StartAddr,Buf);
        return(retVal);
    }

    @Override
    public void SendOperation(OperationInfo Info) throws RI4ControllerException
    {
        if(parentController != null)
            parentController.SendOperation(Info);
    }

    @Override
    public void SendCodeGuardSetting(RI4ProgramInterface.CodeGuardSettings Setting) throws RI4ControllerException
    {
        if(parentController != null)
            parentController.SendCodeGuardSetting(Setting);
    }

    @Override
    public void SignalTest(byte[] Buf, boolean Polarity, int Tries) throws RI4ControllerException
    {
        if(parentController != null)
            parentController.SignalTest(Buf,Polarity, Tries);
    }

    @Override
    public void endOfOperations() throws RI4ControllerException
    {
        if(parentController != null)
            parentController.endOfOperations();
    }

    @Override
    public boolean EstablishCommunincations(RI4ComInterface Com) throws RI4ControllerException
    {
        // Reports false without a parent, so no connection is made over the given Com object.
        boolean retVal = false;
        if(parentController != null)
            retVal = parentController.EstablishCommunincations(Com);
        return(retVal);
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException
    {
        // These info getters return null when no parent is set, so callers must check for null
        // before using the result.
        FirmwareInfo retVal = null;
        if(parentController != null)
            retVal = parentController.GetFirmwareInfo();
        return(retVal);
    }

    @Override
    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException
    {
        VoltagesInfo retVal = null;
        if(parentController != null)
            retVal = parentController.GetVoltageInfo();
        return(retVal);
    }

    @Override
    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException
    {
        TargetIDInfo retVal = null;
        if(parentController != null)
            retVal = parentController.GetTargetIDInfo();
        return(retVal);
    }

    @Override
    public void SetPowerInfo(PowerInfo Power) throws RI4ControllerException
    {
        if(parentController != null)
            parentController.SetPowerInfo(Power);
    }

    @Override
    public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException
    {
        if(parentController != null)
           parentController.SetToolInfo(Tool);
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException
    {
        if(parentController != null)
            parentController.SetUpdateFirmwareInfo(info);
    }

    @Override
    public void SetLEDBrightness(int Level) throws RI4ControllerException
    {
        if(parentController != null)
            parentController.SetLEDBrightness(Level);
    }

    @Override
    public void SendFirmareDownload(RI4ConnectInterface.FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException
    {
        // The firmware type, start address and buffer go to the parent as they are; without a
        // parent the download is silently dropped.
        if(parentController != null)
            parentController.SendFirmareDownload(Type, StartAddr,Buf);
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException
    {
        if(parentController != null)
            parentController.EnterFirmwareUpgradeMode();
    }

    @Override
    public byte[] HandleConfig() throws RI4ControllerException
    {
        // Null here means either that there is no parent or that the parent itself returned null.
        byte[] retVal = null;
        if(parentController != null)
            retVal = parentController.HandleConfig();
        return(retVal);
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException
    {
        // Without a parent the self-test result is 0; the meaning of that code is decided by the
        // parent's implementation.
        int retVal = 0;
        if(parentController != null)
            retVal = parentController.RunSelfTest();
        return(retVal);
    }

    @Override
    public void Disconnect(RI4ComInterface Com) throws RI4ControllerException
    {
        if(parentController != null)
            parentController.Disconnect(Com);
    }

    @Override
    public Object GetInterfaceProvider(String InterfaceName)
    {
        Object retVal = null;
        // The match is case-sensitive, and InterfaceName must not be null, because equals is
        // called on it and would throw NullPointerException. For example, "ProgrammerToGo" returns
        // this object even when no parent is set, while "programmertogo" falls through to the
        // parent or to null.
        if(InterfaceName.equals("ProgrammerToGo"))
        {
            // Handing back this object, not the parent's provider, keeps the caller's later calls
            // routed through this delegator and its null checks.
            return(this);
        }
        if(parentController != null)
            retVal = parentController.GetInterfaceProvider(InterfaceName);
        return(retVal);
    }

    @Override
    public void init(DeviceInfo DevInfo, BasicInfo BInfo) throws RI4ControllerException
    {
        // Device and basic info reach the parent only if one exists; a parent set after this call
        // never receives them.
        if(parentController != null)
            parentController.init(DevInfo,BInfo);
    }

    @Override
    public void setDeviceInfo(DeviceInfo DevInfo)
    {
        if(parentController != null)
            parentController.setDeviceInfo(DevInfo);
    }

    @Override
    public void setHardwareBreakpoint(byte number, int address) throws RI4ControllerException
    {
        // The breakpoint number and address are forwarded unchanged, with no range check made
        // here.
        if(parentController != null)
            parentController.setHardwareBreakpoint(number,address);
    }

    @Override
    public void clearHardwareBreakpoint(byte number) throws RI4ControllerException
    {
        if(parentController != null)
            parentController.clearHardwareBreakpoint(number);
    }

    @Override
    public void setPTGDirectoryName(String name) throws RI4ControllerException
    {
        if(parentController != null)
            parentController.setPTGDirectoryName(name);
    }

    @Override
    public void sendPTGFile(String name, byte[] buf) throws RI4ControllerException
    {
        // The file name and bytes go to the parent together; with no parent nothing is sent and no
        // error is raised.
        if(parentController != null)
            parentController.sendPTGFile(name,buf);
    }

    @Override
    public PTGFormatterInterface getPTGFormatterInterface() throws RI4ControllerException
    {
        PTGFormatterInterface retVal = null;
        if(parentController != null)
            retVal = parentController.getPTGFormatterInterface();
        return(retVal);
    }

    @Override
    public RI4ToolCommUsbInterface getToolCommUsbInterface()
    {
        RI4ToolCommUsbInterface retVal = null;
        // These accessors, unlike most methods here, declare no RI4ControllerException, and each
        // returns null without a parent.
        if(parentController != null)
            retVal = parentController.getToolCommUsbInterface();
        return(retVal);
    }

    @Override
    public Commands getCommandsInterface()
    {
        Commands retVal = null;
        if(parentController != null)
            retVal = parentController.getCommandsInterface();
        return(retVal);
    }

    @Override
    public Programmer getProgrammerInterface()
    {
        Programmer retVal = null;
        if(parentController != null)
            retVal = parentController.getProgrammerInterface();
        return(retVal);
    }

    @Override
    public MainController getController()
    {
        MainController retVal = null;
        // Returns the parent's MainController, or null when there is no parent.
        if(parentController != null)
            retVal = parentController.getController();
        return(retVal);
    }

    @Override
    public RI4OperationStatusInfo getOperationStatus()
    {
        RI4OperationStatusInfo retVal = null;
        // Null without a parent, so a caller cannot read any operation status until
        // setDelegationParent has been called.
        if(parentController != null)
            retVal = parentController.getOperationStatus();
        return(retVal);

    }
}
