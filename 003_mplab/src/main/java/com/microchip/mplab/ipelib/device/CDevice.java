package com.microchip.mplab.ipelib.device;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Power;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.DeviceID;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The device of the current assembly session as the programmer sees it: which memories it has,
 * their address ranges and word layout, and the bytes they hold. Everything is read from the
 * session kept in SharedData, so a new CDevice answers for the session that is active now. The
 * memories read from can be replaced with the set... methods.
 */
public class CDevice {

    /**
     * The singleton is fetched once, but the assembly session is looked up on every call, so the
     * answers follow whichever session is active.
     */
    private final SharedData sharedData;

    /** Memories put in place of the session's own ones, by memory model class. */
    private final Map<Class, PhysicalMemory> memories = new HashMap<Class, PhysicalMemory>();

    /** First address of auxiliary program memory, set once the device is known. */
    public long auxMemBeginAddr = 0;

    /** EE data, flash data and data flash ranges, set by the matching get...Range() calls. */
    private Pair<Long, Long> eeRange = null;
    private Pair<Long, Long> flashDataRange = null;
    private Pair<Long, Long> dataFlashRange = null;

    public CDevice() {
        sharedData = SharedData.getSingletonObject();
    }

    // ------------------------------------------------------------------ session and device

    private Assembly assembly() {
        return sharedData.getAssemblySession();
    }

    /**
     * The device of the active session, or null without one.
     */
    public xPIC getXPICDeviceInfo() {
        Assembly assembly = assembly();
        return assembly == null ? null : assembly.GetDevice();
    }

    /**
     * Reads the device of a newly created session. Memories set earlier belong to the previous
     * session and are dropped.
     *
     * @return true when a session with a device is active
     */
    public boolean getDeviceInfo() {
        // Everything is reset first, so a call without an active session also leaves nothing from
        // the previous one behind.
        memories.clear();
        eeRange = null;
        flashDataRange = null;
        dataFlashRange = null;
        auxMemBeginAddr = 0;
        xPIC pic = getXPICDeviceInfo();
        if (pic == null) {
            return false;
        }
        Pair<Long, Long> aux = getMemoryRange("auxiliary");
        if (aux != null) {
            auxMemBeginAddr = aux.first;
        }
        // The results are ignored here, because these calls only fill the cached ranges that the
        // get...Data methods reuse.
        getEEmemoryRange();
        getFlashDataRange();
        getDataFlashRange();
        return true;
    }

    private MemoryModel model(Class type) {
        Assembly assembly = assembly();
        if (assembly == null) {
            return null;
        }
        Object found = assembly.getLookup().lookup(type);
        // Lookup hits that are not memory models count as missing.
        return (found instanceof MemoryModel) ? (MemoryModel) found : null;
    }

    /**
     * The physical memory of the given memory model class: the one set in its place, else the
     * session's own; null when the session has no such memory.
     */
    public PhysicalMemory getMemory(Class type) {
        // Memories set with the set... methods win over the session's own, and they stay until
        // getDeviceInfo clears them.
        PhysicalMemory memory = memories.get(type);
        if (memory != null) {
            return memory;
        }
        MemoryModel model = model(type);
        return model == null ? null : model.GetPhysicalMemory();
    }

    /**
     * The memory model of the configuration bits.
     */
    public MemoryModel getMemModel() {
        PhysicalMemory memory = memories.get(ConfigurationBits.class);
        // A replacement without a memory model of its own falls back to the session's
        // configuration model.
        if (memory != null && memory.GetMemoryModel() != null) {
            return memory.GetMemoryModel();
        }
        return model(ConfigurationBits.class);
    }

    public void setProgramMemory(PhysicalMemory pgmMemory) {
        memories.put(ProgramMemory.class, pgmMemory);
    }

    public void setEEMemory(PhysicalMemory eeMemory) {
        memories.put(EEData.class, eeMemory);
    }

    public void setBootMem(PhysicalMemory bootMem) {
        memories.put(BootMemory.class, bootMem);
    }

    public void setFlashMemory(PhysicalMemory flashData) {
        memories.put(FlashData.class, flashData);
    }

    public void setDataFlashMemory(PhysicalMemory dataFlashMemory) {
        memories.put(DataFlash.class, dataFlashMemory);
    }

    public void setIDMem(PhysicalMemory idmem) {
        memories.put(UserID.class, idmem);
    }

    public void setConfigMem(PhysicalMemory configmem) {
        memories.put(ConfigurationBits.class, configmem);
    }

    /**
     * Clears the contents of every memory of the device (as after unloading a hex file).
     */
    public void clearAll() {
        Class[] types = {ProgramMemory.class, EEData.class, ConfigurationBits.class, UserID.class,
            BootMemory.class, FlashData.class, DataFlash.class};
        for (Class type : types) {
            // A memory absent from both the replacements and the session is skipped.
            PhysicalMemory memory = getMemory(type);
            if (memory != null) {
                memory.Clear();
            }
        }
    }

    // ------------------------------------------------------------------ which memories exist

    public boolean isProgramMemory() {
        return getMemory(ProgramMemory.class) != null;
    }

    public boolean isEEMemory() {
        return getMemory(EEData.class) != null;
    }

    public boolean isBootMem() {
        return getMemory(BootMemory.class) != null;
    }

    public boolean isConfigMemory() {
        return getMemory(ConfigurationBits.class) != null;
    }

    public boolean isDataFlash() {
        return getMemory(DataFlash.class) != null;
    }

    public boolean isFlashData() {
        return getMemory(FlashData.class) != null;
    }

    public boolean isUserID() {
        return getMemory(UserID.class) != null;
    }

    public boolean isDeviceID() {
        return getMemory(DeviceID.class) != null;
    }

    public boolean isAuxMem() {
        xPIC pic = getXPICDeviceInfo();
        return pic != null && pic.getMainPartition().hasAuxCode();
    }

    public boolean hasOTPMemory() {
        xPIC pic = getXPICDeviceInfo();
        return pic != null && pic.getMainPartition().hasUserOTP();
    }

    public boolean hasDIAMemory() {
        xPIC pic = getXPICDeviceInfo();
        return pic != null && pic.getMainPartition().hasDIA();
    }

    public boolean hasDIA_DCI_Memory() {
        xPIC pic = getXPICDeviceInfo();
        return pic != null && (pic.getMainPartition().hasDIA() || pic.getMainPartition().hasDCI());
    }

    /**
     * True when program memory is split into partitions and they are used as separate partitions
     * (multiple-partition mode) rather than as one unified space.
     */
    public boolean isPartitioned() {
        MemoryModel model = model(ProgramMemory.class);
        return (model instanceof MultiPartition)
                && ((MultiPartition) model).GetMode() == MultiPartition.MODE.MULTIPLE;
    }

    /**
     * True when the session's tool properties ask for programming entry with VPP raised before
     * VDD.
     */
    public boolean hasVPPFirst() {
        Assembly assembly = assembly();
        if (assembly == null) {
            return false;
        }
        Properties props = assembly.GetToolProperties();
        // A missing property reads as an empty string and so never matches, and the comparison
        // ignores case.
        return props != null
                && "VPPFirst".equalsIgnoreCase(props.getProperty("programoptions.testmodeentrymethod", ""));
    }

    /**
     * Checks an MCLR/VDD voltage against the device's VDD limits.
     */
    public boolean checkVoltageSlab(float vddMCLR) {
        xPIC pic = getXPICDeviceInfo();
        if (pic == null || pic.getPower() == null) {
            return false;
        }
        Power power = pic.getPower();
        // Both limits count as inside.
        return vddMCLR >= power.getVddMinVoltage() && vddMCLR <= power.getVddMaxVoltage();
    }

    // ------------------------------------------------------------------ ranges

    /**
     * The device's range of a memory region, end exclusive, or null when the device has none.
     *
     * @param type "program", "auxiliary", "boot", "eeprom", "flash", "user", "config" or
     * "dataflash"
     */
    public Pair<Long, Long> getMemoryRange(String type) {
        xPIC pic = getXPICDeviceInfo();
        if (pic == null || type == null) {
            return null;
        }
        xMemoryPartition main = pic.getMainPartition();
        Pair<Long, Long> range = null;
        if (type.equalsIgnoreCase("program")) {
            // Later matches override earlier ones: first the instruction range, then the code
            // range when there is auxiliary code, then the main partition's file range once the
            // device has named partitions.
            if (pic.hasCode()) {
                range = pic.getInstRange();
                if (main.hasAuxCode()) {
                    range = pic.getCodeRange();
                }
                if (!pic.getIDOntoPartition().isEmpty()) {
                    range = main.getFileRange();
                }
            }
        } else if (type.equalsIgnoreCase("auxiliary")) {
            if (main.hasAuxCode()) {
                range = main.getAuxCodeRange();
            }
        } else if (type.equalsIgnoreCase("boot")) {
            if (pic.hasBootConfig()) {
                range = pic.getBootConfigRange();
            }
        } else if (type.equalsIgnoreCase("eeprom")) {
            if (pic.hasEEData()) {
                range = pic.getEEDataRange();
            }
        } else if (type.equalsIgnoreCase("flash")) {
            if (pic.hasFlashData()) {
                range = pic.getFlashDataRange();
            }
        } else if (type.equalsIgnoreCase("user")) {
            if (pic.hasUserID()) {
                range = pic.getUserIDRange();
            } else if (main.hasUserOTP()) {
                // User OTP stands in only when the device has no user ID.
                range = main.getUserOTPRange();
            }
        } else if (type.equalsIgnoreCase("config")) {
            if (pic.hasDCR()) {
                range = pic.getDCRRange();
            }
        } else if (type.equalsIgnoreCase("dataflash")) {
            // This range is taken from the memory model rather than the device description, so a
            // memory set with setDataFlashMemory changes it.
            range = modelRange(DataFlash.class);
        }
        // a copy, so that callers may change it
        return range == null ? null : new Pair<Long, Long>(range.first, range.second);
    }

    /**
     * The addresses a memory holds, from its component memories; null without the memory.
     */
    private Pair<Long, Long> modelRange(Class type) {
        PhysicalMemory memory = getMemory(type);
        MemoryModel model = memory == null ? null : memory.GetMemoryModel();
        // The WordSize check keeps the division below from dividing by zero.
        if (model == null || model.GetComponentMemories() == null || model.WordSize() == 0) {
            return null;
        }
        Long begin = null;
        Long end = null;
        for (ComponentMemory part : model.GetComponentMemories()) {
            // Size is converted to addresses, multiplying before dividing. For example, base
            // 0x100, Size 64, WordSize 4 and WordIncrement 2 give an end of 0x100 + 64 * 2 / 4 =
            // 0x120.
            long partEnd = part.BaseAddress() + part.Size() * model.WordIncrement() / model.WordSize();
            begin = (begin == null) ? part.BaseAddress() : Math.min(begin, part.BaseAddress());
            end = (end == null) ? partEnd : Math.max(end, partEnd);
        }
        return begin == null ? null : new Pair<Long, Long>(begin, end);
    }

    private static boolean within(Pair<Long, Long> range, long startAddr, long endAddr) {
        // Ranges are end-exclusive, so endAddr may equal range.second. A start after the end is
        // rejected, but a start equal to the end inside the range is accepted.
        return range != null && startAddr <= endAddr && startAddr >= range.first && endAddr <= range.second;
    }

    public boolean isValidProgramMemoryRange(long startAddr, long endAddr) {
        return within(getMemoryRange("program"), startAddr, endAddr);
    }

    /**
     * EE addresses may be given as device addresses or as offsets from the start of EE data.
     */
    public boolean isValidEEMemoryRange(long startAddr, long endAddr) {
        xPIC pic = getXPICDeviceInfo();
        Pair<Long, Long> range = getMemoryRange("eeprom");
        if (pic == null || range == null) {
            return false;
        }
        // Offsets run from 0 to the region's length, so EE data at 0xF000 to 0xF100 also accepts 0
        // to 0x100.
        Pair<Long, Long> offsets = new Pair<Long, Long>(0L, range.second - range.first);
        return within(range, startAddr, endAddr)
                || within(pic.getMagicEEDataRange(), startAddr, endAddr)
                || within(offsets, startAddr, endAddr);
    }

    public boolean isValidFlashMemoryRange(long startAddr, long endAddr) {
        return within(getMemoryRange("flash"), startAddr, endAddr);
    }

    public boolean isValidAuxiliaryRange(long startAddr, long endAddr) {
        return within(getMemoryRange("auxiliary"), startAddr, endAddr);
    }

    /**
     * Finds the EE data range (at the addresses EE data memory uses).
     *
     * @return true when the device has EE data
     */
    public boolean getEEmemoryRange() {
        xPIC pic = getXPICDeviceInfo();
        // This uses the magic EE data range, which is not the range that getMemoryRange("eeprom")
        // returns.
        eeRange = (pic != null && pic.hasEEData()) ? pic.getMagicEEDataRange() : null;
        return eeRange != null;
    }

    /**
     * Finds the flash data range.
     *
     * @return true when the device has flash data
     */
    public boolean getFlashDataRange() {
        flashDataRange = getMemoryRange("flash");
        return flashDataRange != null;
    }

    /**
     * Finds the data flash range.
     *
     * @return true when the device has data flash
     */
    public boolean getDataFlashRange() {
        dataFlashRange = getMemoryRange("dataflash");
        return dataFlashRange != null;
    }

    /**
     * End address (exclusive) of data flash, 0 without it.
     */
    public long getDataFlashEndAddrs() {
        Pair<Long, Long> range = getMemoryRange("dataflash");
        return range == null ? 0 : range.second;
    }

    // ------------------------------------------------------------------ word layout

    private xMemTraits traits() {
        xPIC pic = getXPICDeviceInfo();
        return pic == null ? null : pic.getMemTraits();
    }

    /**
     * Bytes in one program memory word, -1 without a device.
     */
    public int getBytesPerWord() {
        xMemTraits traits = traits();
        return traits == null ? -1 : (int) traits.getCodeWordTraits().getWordSize();
    }

    /**
     * Address step from one program memory word to the next, 0 without a device.
     */
    public int getAddrInc() {
        xMemTraits traits = traits();
        return traits == null ? 0 : (int) traits.getCodeWordTraits().getAddrInc();
    }

    /**
     * Bytes in one configuration word.
     */
    public int getConfigBytesPerWord() {
        MemoryModel model = getMemModel();
        if (model != null) {
            return model.WordSize();
        }
        xMemTraits traits = traits();
        return traits == null ? 1 : (int) traits.getConfigFuseWordTraits().getWordSize();
    }

    /**
     * Size of program memory pages in bytes (the chunk programming works in).
     */
    public long getPageSize() {
        Assembly assembly = assembly();
        int addrInc = getAddrInc();
        // Without a device getAddrInc is 0, so this check also rules out the -1 from
        // getBytesPerWord.
        if (assembly == null || addrInc <= 0) {
            return 0;
        }
        long chunk = new RuntimeProperties(assembly).getProgramChunkSize();
        // The chunk size counts addresses, so 128 addresses at 4 bytes per word and an increment
        // of 2 make 256 bytes.
        return chunk * getBytesPerWord() / addrInc;
    }

    // ------------------------------------------------------------------ contents

    /**
     * Byte count of the addresses [startAddr, endAddr) of a memory.
     */
    private static long byteCount(PhysicalMemory memory, long startAddr, long endAddr, int wordSize, int addrInc) {
        // When the memory's own model has a positive word increment, its word size and increment
        // override the ones passed in.
        if (memory != null && memory.GetMemoryModel() != null && memory.GetMemoryModel().WordIncrement() > 0) {
            wordSize = memory.GetMemoryModel().WordSize();
            addrInc = memory.GetMemoryModel().WordIncrement();
        }
        if (endAddr <= startAddr || addrInc <= 0) {
            return 0;
        }
        // For example, 0x100 to 0x120 with 4-byte words every 2 addresses is 0x20 * 4 / 2 = 64
        // bytes.
        return (endAddr - startAddr) * wordSize / addrInc;
    }

    /**
     * The bytes of [startAddr, endAddr) of a memory; all zero where the memory holds nothing.
     */
    private static byte[] read(PhysicalMemory memory, long startAddr, long endAddr, int wordSize, int addrInc) {
        byte[] data = new byte[(int) byteCount(memory, startAddr, endAddr, wordSize, addrInc)];
        if (memory != null && data.length > 0) {
            memory.Read(startAddr, data.length, data);
        }
        return data;
    }

    /**
     * Start of the program bytes handed out for a [startAddr, endAddr) request. The IPE window
     * gets exactly the range asked for; the command line gets program memory from its start up
     * to endAddr and picks the rows at startAddr itself.
     */
    private long programDataStart(long startAddr) {
        Pair<Long, Long> range = getMemoryRange("program");
        if (sharedData.getUIMode() || range == null) {
            return startAddr;
        }
        return range.first;
    }

    public long getPgmTotalMemoryInBytes() {
        Pair<Long, Long> range = getMemoryRange("program");
        if (range == null) {
            return 0;
        }
        return byteCount(getMemory(ProgramMemory.class), range.first, range.second, getBytesPerWord(), getAddrInc());
    }

    public long getPgmTotalMemoryInBytes(long startAddr, long endAddr) {
        // This uses the same start as getProgramMemoryData(startAddr, endAddr), so the count
        // matches the length of those bytes in either mode.
        return byteCount(getMemory(ProgramMemory.class), programDataStart(startAddr), endAddr, getBytesPerWord(), getAddrInc());
    }

    public byte[] getProgramMemoryData() {
        Pair<Long, Long> range = getMemoryRange("program");
        if (range == null) {
            return new byte[0];
        }
        return read(getMemory(ProgramMemory.class), range.first, range.second, getBytesPerWord(), getAddrInc());
    }

    public byte[] getProgramMemoryData(long startAddr, long endAddr) {
        return read(getMemory(ProgramMemory.class), programDataStart(startAddr), endAddr, getBytesPerWord(), getAddrInc());
    }

    /**
     * Program memory of one partition ("first", "second", ...); the whole program memory when
     * the device has no partition of that name.
     */
    public byte[] getProgramMemoryData(String partitionName) {
        xPIC pic = getXPICDeviceInfo();
        if (pic != null && partitionName != null) {
            MemoryPartition partition = pic.getIDOntoPartition().get(partitionName);
            if (partition != null && partition.hasCode()) {
                Pair<Long, Long> range = partition.getCodeRange();
                return read(getMemory(ProgramMemory.class), range.first, range.second, getBytesPerWord(), getAddrInc());
            }
        }
        return getProgramMemoryData();
    }

    /**
     * Size of auxiliary program memory in addresses (each holding bytes-per-word / address
     * increment bytes); 0 without it.
     */
    public long getAuxMemTotalMemoryInBytes() {
        Pair<Long, Long> range = getMemoryRange("auxiliary");
        if (range == null) {
            return 0;
        }
        // Asking for the size also updates auxMemBeginAddr.
        auxMemBeginAddr = range.first;
        return range.second - range.first;
    }

    public byte[] getAuxMemData() {
        Pair<Long, Long> range = getMemoryRange("auxiliary");
        if (range == null) {
            return new byte[0];
        }
        // Auxiliary code is read out of the program memory object, using the program word layout.
        return read(getMemory(ProgramMemory.class), range.first, range.second, getBytesPerWord(), getAddrInc());
    }

    public long getBootMemInBytes() {
        Pair<Long, Long> range = getMemoryRange("boot");
        if (range == null) {
            return 0;
        }
        return byteCount(bootMemory(), range.first, range.second, getBytesPerWord(), getAddrInc());
    }

    public byte[] getBootMemData() {
        Pair<Long, Long> range = getMemoryRange("boot");
        if (range == null) {
            return new byte[0];
        }
        return read(bootMemory(), range.first, range.second, getBytesPerWord(), getAddrInc());
    }

    /** Boot memory, or program memory where boot flash is part of it. */
    private PhysicalMemory bootMemory() {
        PhysicalMemory memory = getMemory(BootMemory.class);
        return memory != null ? memory : getMemory(ProgramMemory.class);
    }

    /**
     * The whole EE data memory.
     */
    public byte[] getEEMemoryData() {
        // The range is worked out once and then kept until getDeviceInfo clears it.
        if (eeRange == null && !getEEmemoryRange()) {
            return new byte[0];
        }
        xMemTraits traits = traits();
        return read(getMemory(EEData.class), eeRange.first, eeRange.second,
                (int) traits.getEEDataWordTraits().getWordSize(), (int) traits.getEEDataWordTraits().getAddrInc());
    }

    /**
     * The whole flash data memory; empty without it.
     */
    public byte[] getFlashMemoryData() {
        if (flashDataRange == null && !getFlashDataRange()) {
            return new byte[0];
        }
        xMemTraits traits = traits();
        return read(getMemory(FlashData.class), flashDataRange.first, flashDataRange.second,
                (int) traits.getFlashDataWordTraits().getWordSize(), (int) traits.getFlashDataWordTraits().getAddrInc());
    }

    /**
     * The whole data flash memory; empty without it.
     */
    public byte[] getDataFlashMemory() {
        if (dataFlashRange == null && !getDataFlashRange()) {
            return new byte[0];
        }
        xMemTraits traits = traits();
        return read(getMemory(DataFlash.class), dataFlashRange.first, dataFlashRange.second,
                (int) traits.getDataFlashWordTraits().getWordSize(), (int) traits.getDataFlashWordTraits().getAddrInc());
    }

    // ------------------------------------------------------------------ user ID

    /**
     * First user ID address (user OTP on devices that have that instead), 0 without either.
     */
    public long getUSerIDAdd() {
        Pair<Long, Long> range = getMemoryRange("user");
        return range == null ? 0 : range.first;
    }

    private xMemTraits.WordTraits userIDTraits() {
        xPIC pic = getXPICDeviceInfo();
        // This matches the choice in getMemoryRange("user"): OTP word traits are used only where
        // the device has OTP and no user ID.
        if (pic != null && !pic.hasUserID() && pic.getMainPartition().hasUserOTP()) {
            return pic.getMemTraits().getUserOTPWordTraits();
        }
        return pic == null ? null : pic.getMemTraits().getUserIDWordTraits();
    }

    /** User ID memory, or program memory where user OTP lies in it. */
    private PhysicalMemory userIDMemory() {
        PhysicalMemory memory = getMemory(UserID.class);
        return memory != null ? memory : getMemory(ProgramMemory.class);
    }

    public long getuserIDTotalBytes() {
        Pair<Long, Long> range = getMemoryRange("user");
        xMemTraits.WordTraits traits = userIDTraits();
        if (range == null || traits == null) {
            return 0;
        }
        // The size follows the user ID memory's model when there is one, and otherwise the traits,
        // while the read may still fall back to program memory.
        return byteCount(getMemory(UserID.class), range.first, range.second, (int) traits.getWordSize(), (int) traits.getAddrInc());
    }

    public byte[] getUserIDdata() {
        Pair<Long, Long> range = getMemoryRange("user");
        xMemTraits.WordTraits traits = userIDTraits();
        if (range == null || traits == null) {
            return new byte[0];
        }
        // The array is sized exactly as getuserIDTotalBytes reports, so the two always agree.
        byte[] data = new byte[(int) getuserIDTotalBytes()];
        PhysicalMemory memory = userIDMemory();
        if (memory != null && data.length > 0) {
            memory.Read(range.first, data.length, data);
        }
        return data;
    }

    // ------------------------------------------------------------------ configuration bits

    public long getConfigStart() {
        Pair<Long, Long> range = getMemoryRange("config");
        return range == null ? 0 : range.first;
    }

    /**
     * Size of the configuration region in addresses.
     */
    public long getConfigSize() {
        Pair<Long, Long> range = getMemoryRange("config");
        return range == null ? 0 : range.second - range.first;
    }

    /**
     * The bytes of the configuration region, null when the device has no configuration memory.
     */
    public byte[] getConfigMemoryData() {
        Pair<Long, Long> range = getMemoryRange("config");
        PhysicalMemory memory = getMemory(ConfigurationBits.class);
        if (range == null || memory == null) {
            return null;
        }
        int wordSize = getConfigBytesPerWord();
        MemoryModel model = getMemModel();
        // Without a model each address counts as one whole configuration word.
        int addrInc = model == null ? 1 : model.WordIncrement();
        return read(memory, range.first, range.second, wordSize, addrInc);
    }
}
