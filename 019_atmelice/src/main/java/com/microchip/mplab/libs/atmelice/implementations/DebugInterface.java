/*
 * Runs an AVR debug session over a blocking AVR8 generic protocol and implements the RI4 debugger
 * calls. initialize must run first: it stores the physical interface, protocol, device file and
 * PIC data, and builds the breakpoint and OCDEN handlers. InitDebugSession then rejects TPI and
 * ISP links, looks up the PC register and attaches once, and EndDebugSession undoes the attach.
 * Memory reads and writes map the RI4 memory type to a protocol memory code, except that an NMMR
 * access at the PC register's ID goes through pcRead or pcWrite. The attached flag records whether
 * a detach is still due.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.edc.SFR;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.libs.atmelice.AtmelIceNativeController;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventListener;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3IspPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3TpiPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Mk3PhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.protocol.BlockingMk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3ProtocolException;
import com.microchip.mplab.libs.atmelice.interfaces.HardwareBreakpointHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

/**
 * This implements the RI4 debugger interface.
 * 
 */
public class DebugInterface implements RI4DebugInterfaceWithBP {

    /**
     * Package-visible. It supplies Mk3 initialisation, event pumping, the power state and the
     * debugWIRE switcher, and it is uninitialised at the end of every EndDebugSession.
     */
    AtmelIceNativeController nativeController;
    private Mk3PhysicalInterface physical;
    private BlockingMk3Avr8GenericProtocol avr8generic;
    private AvrToolsDeviceFileType atdf;
    private HardwareBreakpointHandler breakpointHandler;
    /**
     * True only between a completed attach and the next EndDebugSession; IsTargetInDebugMode
     * reports this value.
     */
    private boolean attached;
    private PIC pic;
    /**
     * The PC register, found by name in the PIC core NMMR map. It stays null until
     * InitDebugSession runs, so NMMR reads and writes need that call first.
     */
    private SFR pcNmmr;
    /**
     * Holds back setting OCDEN until attach asks for it, and clears OCDEN again in
     * EndDebugSession.
     */
    private OCDENHandler ocdenHandler;
    
    /**
     * Software breakpoint set
     */
    public final static int SetSWBP = 1;
    /**
     * Software breakpoint clear
     */
    public final static int ClearSWBP = 0;
    
    /**
     * Only stores the controller. initialize must run before any debug call, because every other
     * field stays null until then.
     */
    public DebugInterface(AtmelIceNativeController nativeController) {
        this.nativeController = nativeController;
    }

    public void initialize(Mk3PhysicalInterface physical,
        BlockingMk3Avr8GenericProtocol avr8generic,
        AvrToolsDeviceFileType atdf,
        PIC pic,
        boolean isLiveConnecting) {
        this.physical = physical;
        this.avr8generic = avr8generic;
        this.atdf = atdf;
        this.pic = pic;
        this.breakpointHandler = makeHardwareBreakpointHandler(atdf, avr8generic);
        this.ocdenHandler = new OCDENHandler(avr8generic, atdf, isLiveConnecting); // actual setting of OCDEN deferred until attach
    }
    
    /**
     * Same as the five-argument form with isLiveConnecting set to false.
     */
    public void initialize(Mk3PhysicalInterface physical, BlockingMk3Avr8GenericProtocol avr8generic, AvrToolsDeviceFileType atdf, PIC pic) {
        initialize(physical, avr8generic, atdf, pic, false);
    }

    @Override
    public void PreInitWrites(ArrayList<TransferInfo> transfers) {
    }

    /** {@inheritDoc} */
    @Override
    public void InitDebugSession() throws RI4ControllerException {
        // can we debug the device
        if (physical instanceof Jtagice3TpiPhysicalInterface) {
            throw new RI4ControllerException(
                RI4EnumExceptions.FatalError,
                Bundle.TPIProtocolDoesNotSupportDebugging());
        } else if (physical instanceof Jtagice3IspPhysicalInterface) {
            throw new RI4ControllerException(
                RI4EnumExceptions.FatalError,
                Bundle.ISPProtocolDoesNotSupportDebugging());
        }

        // Fails with FatalError when the PIC data has no core NMMR named exactly "PC". This
        // happens before attaching, so nothing on the target has been touched yet.
        pcNmmr = findPcNmmr().orElseThrow(() -> new RI4ControllerException(
            RI4EnumExceptions.FatalError,
            Bundle.CouldNotReadPCFromPICFile()));

        // Repeated calls attach only once. If an attach fails, the flag stays false and the next
        // call tries again.
        if (!attached) {
            attach();
        }
    }

    private Optional<SFR> findPcNmmr() {
        return findNmmr("PC");
    }

    /**
     * Scans the core NMMR map of the main partition for an entry whose SFR name equals name
     * exactly. If several match, findAny returns any one of them; if none match, the result is an
     * empty Optional.
     */
    private Optional<SFR> findNmmr(String name) {
        MemoryPartition mainPartition = pic.getMainPartition();
        RegisterMap registerMap = mainPartition.getRegisterMap();
        Map<Long, SFR> coreNMMRsByID = registerMap.getCoreNMMRsByID();

        return coreNMMRsByID
                .entrySet()
                .stream()
                .filter(entry -> nameEquals(entry, name))
                .map(entry -> entry.getValue())
                .findAny()
                ;
    }

    private static boolean nameEquals(Map.Entry<Long, SFR> entry, String name) {
        return name != null && entry.getValue().getName().equals(name);
    }

    /**
     * The order matters. The tool is initialised, the physical link is opened for debugging, and
     * the protocol attaches while letting the target run; only then is the target stopped.
     * attached becomes true only if every step succeeds.
     */
    private void attach()
            throws RI4ControllerException {
        nativeController.initMk3();
        physical.activate(Mk3PhysicalInterface.SessionMode.DEBUGGING);
        avr8generic.attach(Mk3Avr8GenericProtocol.Break.CONTINUE_RUNNING);

        // stop() may fail with failure code 61; in that case set OCDEN
        // and stop again. Any other failure is passed on.
        // TODO: Perhaps this call to stop() can be moved before attach()?
        try {
            avr8generic.stop();
        } catch (Mk3ProtocolException e) {
            if (61 == e.getFailureCode()) {
                ocdenHandler.set();
                avr8generic.stop();
            } else {
                throw e;
            }
        }

        // The reset is skipped while the OCDEN handler reports that it is attaching.
        if (!ocdenHandler.isAttaching()) {
            avr8generic.reset();
        }
        attached = true;
    }

    /** {@inheritDoc} */
    @Override
    public void EndDebugSession() throws RI4ControllerException {
        // Software breakpoints and OCDEN are cleared before run and detach, so the target is left
        // running without debug state. nativeController.uninit runs even when no session was
        // attached.
        if (attached) {
            avr8generic.softwareBreakpointClearAll();
            ocdenHandler.unset();
            avr8generic.run();

            avr8generic.detach();

            physical.deactivate();
            attached = false;
        }
        nativeController.uninit();
    }

    protected boolean canDoDirectFlashAccess() {
        DeviceQuery query = new DeviceQuery(atdf);
        return query.canDoDirectFlashAccess();
    }

    /**
     * Turns an RI4 memory type into the byte code the AVR8 generic protocol expects. Program
     * memory gets one of two codes, depending on whether the device file allows direct flash
     * access. An unlisted type throws UnsupportedOperationException.
     */
    private byte getAvr8GenericMemtype(MemoryTypes.Type type) {
        switch (type) {
            case Emulation:
            case FileRegs:
                return 32;
            case Pgm:
                if (canDoDirectFlashAccess()) {
                    return -64;
                }
                return -96;
            case Cfg:
                return -78;
            case EEData:
            case DataFlash:
                return -60;
            case NMMR:
                return -72;
            default:
                throw new UnsupportedOperationException(Bundle.MemoryTypeNotSupported(type.toString()));
        }
    }

    @Override
    public boolean DebugReadTargetMemory(MemoryTypes.Type type, long start, long end, byte[] buf) throws RI4ControllerException {

        byte avr8GenericMemtype = getAvr8GenericMemtype(type);
        // The range includes both ends: start 0x100 and end 0x103 give len 4. buf must hold at
        // least len bytes.
        int len = (int) (end - start + 1);//account for 0 base

        // A read at the PC register's ID is answered by GetPC instead of a memory read, and len
        // must then be 1 to 4.
        if (MemoryTypes.Type.NMMR == type && start == pcNmmr.getNMMRID()) {
            readProgramCounterToBuffer(len, buf);
        } else {
            byte[] memoryRead = avr8generic.memoryRead(avr8GenericMemtype, (int) start, len);
            System.arraycopy(memoryRead, 0, buf, 0, len);
        }
        return true;
    }

    private void readProgramCounterToBuffer(int size, byte[] buf) throws RI4ControllerException {
        long pc = GetPC();
        insertNumberInBuffer(size, buf, pc);
    }

    /**
     * Writes pc into buf little-endian, falling through from the highest byte that size allows.
     * For example, size 2 with pc 0x1234 gives buf[1]=0x12 and buf[0]=0x34. A size outside 1 to 4
     * throws CouldNotGetPC before anything is written.
     */
    @SuppressFBWarnings(value = "SF_SWITCH_FALLTHROUGH")
    private void insertNumberInBuffer(int size, byte[] buf, long pc) throws RI4ControllerException {
        switch (size) {
            default:
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotGetPC, "Failed to read PC");
            case 4:
                buf[3] = (byte) ((pc >>> 24) & 0xFF);
            case 3:
                buf[2] = (byte) ((pc >>> 16) & 0xFF);
            case 2:
                buf[1] = (byte) ((pc >>> 8) & 0xFF);
            case 1:
        }
        buf[0] = (byte) ((pc >>> 0) & 0xFF);
    }

    private void writeProgramCounterFromBuffer(int size, byte[] buf) throws RI4ControllerException {
        long pc = extractNumberFromBuffer(size, buf);
        SetPC(pc);
    }

    /**
     * The reverse of insertNumberInBuffer: reads size bytes little-endian as unsigned values. For
     * example, size 3 with buf {0x56, 0x34, 0x12} gives 0x123456. Any other size throws
     * IllegalArgumentException.
     */
    @SuppressFBWarnings(value = "SF_SWITCH_FALLTHROUGH")
    private long extractNumberFromBuffer(int size, byte[] buf) throws RI4ControllerException {
        long n = 0;
        switch (size) {
            default:
                throw new IllegalArgumentException("Could not extract number from buffer");
            case 4:
                n |= (long) (buf[3] & 0xFF) << 24;
            case 3:
                n |= (long) (buf[2] & 0xFF) << 16;
            case 2:
                n |= (long) (buf[1] & 0xFF) << 8;
            case 1:
                // no op
        }
        n |= (long) (buf[0] & 0xFF);
        return n;
    }

    /** {@inheritDoc} */
    @Override
    public boolean DebugWriteTargetMemory(MemoryTypes.Type type, long start, long end, byte[] buf) throws RI4ControllerException {

        byte avr8GenericMemtype = getAvr8GenericMemtype(type);

        int len = (int) (end - start + 1);//account for 0 base

        // As in DebugReadTargetMemory, a write at the PC register's ID sets the PC from the first
        // len bytes of buf.
        if (MemoryTypes.Type.NMMR.equals(type) && start == pcNmmr.getNMMRID()) {
            writeProgramCounterFromBuffer(len, buf);
        } else {
            avr8generic.memoryWrite(avr8GenericMemtype, (int) start, len, buf);
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean IsTargetInDebugMode() throws RI4ControllerException {
        return attached;
    }

    /** {@inheritDoc} */
    @Override
    public long GetPC() throws RI4ControllerException {

        return avr8generic.pcRead();
    }

    /** {@inheritDoc} */
    @Override
    public boolean RunTarget(RunTimeInfo runtimeInfo) throws RI4ControllerException {
        // The result comes from IsRunning, which also pumps pending events and checks power, so a
        // lost supply shows up here as an exception.
        avr8generic.run();
        return IsRunning();
    }

    /** {@inheritDoc} */
    @Override
    public boolean HaltTarget() throws RI4ControllerException {
        avr8generic.stop();
        // Counts as success only when the target is reported stopped after the stop request.
        return !IsRunning();
    }

    @Override
    public boolean StepTarget(int flags) throws RI4ControllerException {
        avr8generic.step();
        return !IsRunning();
    }

    @Override
    public boolean SetPC(long address) throws RI4ControllerException {
        // The address is cast to int both when written and when compared. The call returns true
        // only when the PC read back equals that int value.
        avr8generic.pcWrite((int) address);
        return avr8generic.pcRead() == (int) address;
    }

    @Override
    public long SetSoftwareBreakpoint(long address, long instructionOpCode, int flags) throws RI4ControllerException {
        if (0 > address) {
            // negative address: nothing to set or clear
            return instructionOpCode;
        }

        // Any flag other than ClearSWBP (0) or SetSWBP (1) throws. Every call that does not throw
        // returns the opcode unchanged.
        switch (flags) {
            case ClearSWBP:
                avr8generic.softwareBreakpointClear((int) address);
                break;
            case SetSWBP:
                avr8generic.softwareBreakpointSet((int) address);
                break;
            default:
                throw new IllegalArgumentException("Bad flag value");
        }
        return instructionOpCode;
    }

    @Override
    public void SetFreezePerihperalInfo(Collection<BitSetInfo> bitsetInfo) throws RI4ControllerException {
        // Each entry does a read-modify-write of four bytes taken as a little-endian int, and only
        // the bits in Mask change. For example, an existing 0x000000F0 with Mask 0x0F and SetVal
        // 0x05 becomes 0x000000F5.
        for (BitSetInfo i : bitsetInfo) {
            // Only the upper bound is checked, because the address is later cast to int for the
            // protocol.
            if (i.Address > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Address must fit within an int.");
            }

            int value = i.SetVal;
            int mask = i.Mask;

            byte[] existingValues = new byte[4];
            // Going through DebugReadTargetMemory applies the same memory-type mapping and the
            // same PC special case as any other read.
            DebugReadTargetMemory(i.Type, i.Address, i.Address + 3, existingValues);
            int existingValue = ByteBuffer.wrap(existingValues).order(ByteOrder.LITTLE_ENDIAN).getInt();

            // zero out the part of the existing value being set and set the bits from value
            int newValue = (existingValue & ~mask) | (value & mask);

            byte[] newValues = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(newValue).array();

            DebugWriteTargetMemory(i.Type, i.Address, i.Address + 3, newValues);
        }

    }

    /**
     * Not implemented.
     */
    @Override
    public boolean DebugReadNamedRegister(String name, byte[] buffer) throws RI4ControllerException {
        return false;
    }

    /**
     * Not implemented.
     */
    @Override
    public boolean DebugWriteNamedRegister(String name, byte[] buffer) throws RI4ControllerException {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void ResetTarget() throws RI4ControllerException {
        avr8generic.reset();
    }

    /** {@inheritDoc} */
    @Override
    public boolean IsRunning() throws RI4ControllerException {
        // Pending events are pumped first so that the power monitor state read next reflects them.
        // A power-off state throws PowerErrorUnknown.
        nativeController.getEventDispatcher().pumpAllEvents();
        if (nativeController.getPowerEventMonitor().getState() == Mk3EventListener.PowerState.GONE_OFF) {
            throw new RI4ControllerException(RI4EnumExceptions.PowerErrorUnknown);
        }

        return !avr8generic.stopped();
    }

    @Override
    public void setHardwareBreakpoint(HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {
        breakpointHandler.set(type, number, address);
    }

    @Override
    public void setHardwareBreakpoint(byte number, int address) throws RI4ControllerException {
        // The two-argument form always sets an EXECUTE breakpoint.
        setHardwareBreakpoint(HardwareBreakpointType.EXECUTE, number, address);
    }

    @Override
    public void clearHardwareBreakpoint(byte number) throws RI4ControllerException {
        breakpointHandler.clear(number);
    }

    @Override
    public void switchDebugWireOff() throws RI4ControllerException {
        // Leaves debugWIRE by having a switcher from the native controller move the target to ISP.
        IspDebugWireSwitcher switcher = nativeController.createIspDebugwireSwitcher();
        switcher.toISP();
    }

    /**
     * Devices that the device-file query reports as XMEGA get XMegaBreakpointHandler; all others
     * get DefaultBreakpointHandler. Both drive the same protocol.
     */
    private static HardwareBreakpointHandler makeHardwareBreakpointHandler(AvrToolsDeviceFileType atdf, Mk3Avr8GenericProtocol protocol) {
        DeviceQuery query = new DeviceQuery(atdf);
        if (query.isXMega()) {
            return new XMegaBreakpointHandler(protocol);
        } else {
            return new DefaultBreakpointHandler(protocol);
        }
    }
}
