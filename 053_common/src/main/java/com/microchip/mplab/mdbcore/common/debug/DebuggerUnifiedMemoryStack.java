/*
 * Routes debugger register and memory access by address to one of up to three memory models taken
 * from an assembly: core NMMR, file registers, and program memory used as executable GPR space.
 * Engage must run first, because it looks those models up and sets the word size and increment
 * reported to callers according to the device family. Every access method resolves its target
 * through getMemory, which tries NMMR, then file registers, then executable GPR, on either the
 * virtual or the physical view, and returns null when no model holds the address. Failures are
 * logged and turned into false, 0, -1 or no action rather than thrown. Dismiss drops the models
 * again.
 */
package com.microchip.mplab.mdbcore.common.debug;

import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.DebuggerUnifiedRegisterMemory;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.Collection;
import java.util.Optional;
import java.util.logging.Level;

import org.openide.util.lookup.ServiceProvider;

/**
 * Registered as a lookup service, so it can be created with the public no-argument constructor and
 * then attached to a session with Engage.
 */
@ServiceProvider(service = DebuggerUnifiedRegisterMemory.class)
public class DebuggerUnifiedMemoryStack implements DebuggerUnifiedRegisterMemory {

    MPLABLogger logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.common.debug.DebuggerUnifiedMemoryStack");

    /**
     * Stays 1 until Engage reads the traits of the NMMR or file register model chosen for the
     * device family.
     */
    int defaultWordSize = 1;

    /**
     * Follows defaultWordSize: it is 1 until Engage sets it from the same model.
     */
    int defaultIncrement = 1;

    /**
     * Engage looks this up for every family, and it is mandatory for AVR and all other families
     * except PIC32 and ARM32BIT.
     */
    MemoryModel fileRegisterMemory = null;       // May be null

    /**
     * Engage looks this up only when the device register map has core NMMRs, and it is required
     * for PIC32, ARM32BIT and AVR.
     */
    MemoryModel nmmrMemory = null;              // May be null

    /**
     * Holds the program memory model, which Engage looks up only when at least one GPR region of
     * the main partition is executable.
     */
    MemoryModel execGPRRegionMemory = null;         // May be null

    Assembly assembly = null;

    public DebuggerUnifiedMemoryStack() {

    }

    /**
     * Package-private shortcut that engages at once. A PartyException is logged rather than
     * thrown, so any models found before the failure stay in place.
     */
    DebuggerUnifiedMemoryStack(Assembly assembly) {
        try {
            Engage(assembly);
        } catch (PartyException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }
    }

    @Override
    public Assembly getSession() {
        return this.assembly;
    }

    @Override
    public boolean hasNMMRMemory() {
        // instanceof is already false for null, so each of these checks holds only when Engage
        // found a model of the expected type.
        return (nmmrMemory != null && nmmrMemory instanceof NMMR);
    }

    @Override
    public boolean hasFileRegisterMemory() {
        return (fileRegisterMemory != null && fileRegisterMemory instanceof FileRegisters);
    }

    @Override
    public boolean hasExecutableDataMemory() {
        return (execGPRRegionMemory != null && execGPRRegionMemory instanceof ProgramMemory);
    }

    @Override
    public int wordIncrement() {
        return defaultIncrement;
    }

    @Override
    public int wordSize() {
        return defaultWordSize;
    }

    @Override
    public boolean isValidNMMRAddress(long addr, eAddressMapping addrMap) {

        try {
            Memory mem = getMemory(addr, addrMap);

            // Tests the region object returned by getMemory against NMMR, not its model; a null
            // region simply fails the instanceof test.
            if (mem instanceof NMMR) {
                if (mem.IsValidAddress(addr)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }

        return false;
    }

    @Override
    public boolean isValidAddressForMemory(long addr, eAddressMapping addrMap, Class memoryType) {

        try {
            Memory mem = getMemory(addr, addrMap);

            if (Optional.ofNullable(mem).isPresent() &&
                memoryType.isAssignableFrom(mem.GetMemoryModel().getClass())) {
                if (mem.IsValidAddress(addr)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }

        return false;
    }

    @Override
    public boolean isValidAddress(long addr, eAddressMapping addrMap) {

        try {
            Memory mem = getMemory(addr, addrMap);

            // Any of the three models qualifies; the address is checked once in getMemory to pick
            // the region and again here.
            if (Optional.ofNullable(mem).isPresent()) {
                if (mem.IsValidAddress(addr)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }

        return false;
    }

    @Override
    public void refreshFromTarget(long addr, long len, eAddressMapping addrMap) {
        try {
            Memory mem = getMemory(addr, addrMap);

            if (Optional.ofNullable(mem).isPresent()) {
                MemoryModel model = mem.GetMemoryModel();
                if (model instanceof NMMR) {
                    int wordSize = model.WordSize();
                    // NMMR refreshes are widened to a whole number of words when the widened span
                    // still intersects the region: with word size 4 and len 6, evenDiff is 2 and 8
                    // bytes are refreshed. A len that is zero or an exact multiple keeps evenDiff
                    // at 0, and the requested length is then used unchanged.
                    int evenDiff = 0;
                    if (len % wordSize != 0) {
                        evenDiff = (wordSize - (int) (len % wordSize));
                    }
                    if ((evenDiff != 0) && mem.Intersects(addr, len + evenDiff)) {
                        mem.RefreshFromTarget(addr, len + evenDiff);
                    } else {
                        mem.RefreshFromTarget(addr, len);
                    }
                } else {
                    mem.RefreshFromTarget(addr, len);
                }
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }
    }

    @Override
    public void refreshFromTarget(Collection<MemoryRange> ranges, eAddressMapping addrMap) {
        try {
            // Each range is resolved by its start address alone, so the whole range goes to the
            // region holding its first byte. Ranges in no region are skipped, but an exception
            // ends the loop and the remaining ranges are not refreshed.
            for (MemoryRange r : ranges) {
                Memory mem = getMemory(r.Address(), addrMap);
                if (Optional.ofNullable(mem).isPresent()) {
                    mem.RefreshFromTarget(r.Address(),r.Size());
                }
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }
    }

    @Override
    public long readMemory(long addr, long len, byte[] data, eAddressMapping addrMap) {
        try {
            Memory mem = getMemory(addr, addrMap);

            if (Optional.ofNullable(mem).isPresent()) {
                // Returns what Read reports; 0 is returned instead when no region holds the
                // address or the read throws.
                return mem.Read(addr, len, data);
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }

        return 0L;
    }

    @Override
    public long readMemoryWord(long addr, eAddressMapping addrMap) {
        try {
            Memory mem = getMemory(addr, addrMap);

            if (Optional.ofNullable(mem).isPresent()) {
                // -1 is returned when no region holds the address or the read throws.
                return mem.ReadWord(addr);
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }

        return -1;
    }

    @Override
    public long writeMemory(long addr, long len, byte[] data, eAddressMapping addrMap) {
        try {
            Memory mem = getMemory(addr, addrMap);

            if (Optional.ofNullable(mem).isPresent()) {
                // 0 is returned when no region holds the address or the write throws.
                return mem.Write(addr, len, data);
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }

        return 0;
    }

    @Override
    public void writeMemoryWord(long addr, long value, eAddressMapping addrMap) {
        try {
            Memory mem = getMemory(addr, addrMap);

            if (Optional.ofNullable(mem).isPresent()) {
                mem.WriteWord(addr, value);
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }
    }

    @Override
    public void writeMemoryWord(long addr, int len, long value, eAddressMapping addrMap) {
        try {
            Memory mem = getMemory(addr, addrMap);

            if (Optional.ofNullable(mem).isPresent()) {
                // This overload passes the width through to the region, unlike the two-argument
                // form.
                mem.WriteWord(addr, len, value);
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }
    }

    @Override
    public void commitToTarget(long addr, eAddressMapping addrMap) {
        try {
            Memory mem = getMemory(addr, addrMap);

            if (Optional.ofNullable(mem).isPresent()) {
                // addr only selects which region to commit, because CommitToTarget itself is given
                // no address.
                mem.CommitToTarget();
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }
    }

    // This method will retrieve the memory that contains an address and covers either the virtual address or the physical
    // address as indicated.
    private Memory getMemory(long addr, eAddressMapping addrMap) {

        // A null mapping is logged with the same message as an unknown one and falls through to
        // the null return.
        if (null == addrMap) {
            MDBCommonExceptionTrapLogger.LogException(new MDBCommonDebugException(this.getClass().getCanonicalName() + " - Unrecognized memory type!"), Level.ALL);

        } else {
            switch (addrMap) {
                case VIRTUAL:
                case VIRTUAL_EXCLUDE_NMMR: {
                    // Only plain VIRTUAL checks NMMR, while VIRTUAL_EXCLUDE_NMMR starts with file
                    // registers. The order decides overlaps: an address valid in both NMMR and
                    // file registers resolves to NMMR.
                    if (addrMap == eAddressMapping.VIRTUAL &&
                        Optional.ofNullable(nmmrMemory).isPresent() && nmmrMemory.GetVirtualMemory().IsValidAddress(addr)) {
                        return nmmrMemory.GetVirtualMemory();
                    } else if (Optional.ofNullable(fileRegisterMemory).isPresent() && fileRegisterMemory.GetVirtualMemory().IsValidAddress(addr)) {
                        return fileRegisterMemory.GetVirtualMemory();
                    } else if (Optional.ofNullable(execGPRRegionMemory).isPresent() && execGPRRegionMemory.GetVirtualMemory().IsValidAddress(addr)) {
                        return execGPRRegionMemory.GetVirtualMemory();
                    } else if (nmmrMemory == null && fileRegisterMemory == null && execGPRRegionMemory == null && addr >= 0) {
                        MDBCommonExceptionTrapLogger.LogException(new MDBCommonDebugException(this.getClass().getCanonicalName() + " - No Virtual NMMR, File Register, or Executable GPR memory is initialized!"), Level.ALL);
                    }
                }
                break;

                case PHYSICAL:
                case PHYSICAL_EXCLUDE_NMMR: {
                    // Mirrors the virtual case on the physical views of the same models, in the
                    // same order.
                    if (addrMap == eAddressMapping.PHYSICAL &&
                        Optional.ofNullable(nmmrMemory).isPresent() && nmmrMemory.GetPhysicalMemory().IsValidAddress(addr)) {
                        return nmmrMemory.GetPhysicalMemory();
                    } else if (fileRegisterMemory != null && fileRegisterMemory.GetPhysicalMemory().IsValidAddress(addr)) {
                        return fileRegisterMemory.GetPhysicalMemory();
                    } else if (Optional.ofNullable(execGPRRegionMemory).isPresent() && execGPRRegionMemory.GetPhysicalMemory().IsValidAddress(addr)) {
                        return execGPRRegionMemory.GetPhysicalMemory();
                    } else if (nmmrMemory == null && fileRegisterMemory == null && execGPRRegionMemory == null && addr >= 0) {
                        MDBCommonExceptionTrapLogger.LogException(new MDBCommonDebugException(this.getClass().getCanonicalName() + " - No Physical NMMR, File Register, or Executable GPR memory is initialized!"), Level.ALL);
                    }
                }
                break;
                default:
                    MDBCommonExceptionTrapLogger.LogException(new MDBCommonDebugException(this.getClass().getCanonicalName() + " - Unrecognized memory type!"), Level.ALL);
                    break;
            }
        }

        // Every public caller treats null as "no memory here" and falls back to its default
        // result.
        return null;
    }

    /**
     * Does nothing for a null assembly. Fields are filled in as lookups succeed, so when a later
     * check throws, the assembly and the models found before it stay set.
     */
    public void Engage(Assembly assembly) throws PartyException {
        if (assembly != null) {
            try {
                this.assembly = assembly;

                xPIC device = assembly.GetDevice();
                FamilyDefinitions.Family family = device.getFamily();
                RegisterMap regMap = device.getRegisterMap();

                // Without core NMMRs, nmmrMemory keeps its current value, which is null on a fresh
                // object.
                if (regMap.hasCoreNMMRs()) {
                    nmmrMemory = assembly.getLookup().lookup(NMMR.class);
                }

                fileRegisterMemory = assembly.getLookup().lookup(FileRegisters.class);

                // Each GPR region is wrapped in an xRegion so its executable flag can be tested;
                // one executable region is enough to look up program memory.
                if (device.getMainPartition().getGPRRegions().stream().anyMatch(pred -> new xRegion(pred).isExecutable())) {
                    execGPRRegionMemory = assembly.getLookup().lookup(ProgramMemory.class);
                }

                // The family chooses which model supplies the word traits and which models are
                // mandatory; a missing one throws.
                switch (family) {
                    case PIC32:
                    case ARM32BIT:
                        if (nmmrMemory == null) {
                            throw new PartyException("Unable to create 32Bit MCU NMMR memory object");
                        }

                        // The 32-bit families take their word size and increment from the NMMR
                        // model.
                        defaultWordSize = nmmrMemory.WordSize();
                        defaultIncrement = nmmrMemory.WordIncrement();
                        break;
                    case AVR:

                        if (nmmrMemory == null) {
                            throw new PartyException("Unable to create AVR NMMR memory object");
                        }

                        if (fileRegisterMemory == null) {
                            throw new PartyException("Unable to create AVR File Register memory object");
                        }

                        defaultWordSize = fileRegisterMemory.WordSize();
                        defaultIncrement = fileRegisterMemory.WordIncrement();
                        // A value other than 1 is only logged, and the traits read from the file
                        // registers are kept.
                        if (defaultWordSize != 1 || defaultIncrement != 1) {
                            MDBCommonExceptionTrapLogger.LogException(new MDBCommonDebugException(this.getClass().getCanonicalName() + " - Fatal memory trait error!" + " AVR Word Size and Increment are expected to be 1"), Level.ALL);
                        }

                        break;
                    default:

                        /* All other families take their word traits from the file register memory. */
                        if (fileRegisterMemory == null) {
                            throw new PartyException("Unable to create File Register memory object");
                        }

                        defaultWordSize = fileRegisterMemory.WordSize();
                        defaultIncrement = fileRegisterMemory.WordIncrement();

                        break;
                }
            } catch (Exception ex) {
                // Every exception here is rewrapped with a device-database message, including the
                // PartyExceptions thrown above for missing models, so their specific reason
                // survives only as the cause.
                throw new PartyException(String.format("Unable to access device information database for %s", assembly.GetDevice()), ex);
            }
        }
    }

    /**
     * The word traits are not reset here.
     */
    public void Dismiss() {
        // With the models cleared, each has method returns false and each access method gets null
        // from getMemory and returns its default.
        assembly = null;
        nmmrMemory = null;
        fileRegisterMemory = null;
        execGPRRegionMemory = null;
    }
}
