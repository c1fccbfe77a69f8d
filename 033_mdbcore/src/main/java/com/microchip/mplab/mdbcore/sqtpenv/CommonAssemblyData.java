package com.microchip.mplab.mdbcore.sqtpenv;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

/**
 * Device memory layout and memory images of the current assembly, as the SQTP and PM3 environment
 * writers and readers see them. Ranges are device addresses, begin inclusive and end exclusive;
 * sizes "in bytes" are address spans converted with the word size and address increment of the
 * memory (span * wordSize / addrInc). The memory images come from the assembly's memory models
 * unless a caller has stored one with a setter.
 */
public class CommonAssemblyData {

    private Assembly assembly;

    private PhysicalMemory programMemory;
    private PhysicalMemory eeMemory;
    private PhysicalMemory flashMemory;
    private PhysicalMemory bootMemory;
    private PhysicalMemory idMemory;
    private PhysicalMemory configMemory;

    private Pair<Long, Long> programRange;
    private Pair<Long, Long> auxRange;
    private Pair<Long, Long> bootRange;
    private Pair<Long, Long> eeRange;
    private Pair<Long, Long> eeMagicRange;
    private Pair<Long, Long> flashRange;
    private Pair<Long, Long> userIDRange;
    private Pair<Long, Long> configRange;

    public CommonAssemblyData(Assembly assembly) {
        setAssemblySession(assembly);
    }

    /**
     * Switches to another assembly; stored memories and ranges of the previous one are dropped.
     */
    public final void setAssemblySession(Assembly assembly) {
        this.assembly = assembly;
        programMemory = null;
        eeMemory = null;
        flashMemory = null;
        bootMemory = null;
        idMemory = null;
        configMemory = null;
        getDeviceInfo();
    }

    public Assembly getAssembly() {
        return assembly;
    }

    public xPIC getDevice() {
        return assembly == null ? null : assembly.GetDevice();
    }

    /**
     * Reads every memory range of the device again.
     * @return false when there is no device
     */
    public boolean getDeviceInfo() {
        xPIC pic = getDevice();
        if (pic == null) {
            programRange = auxRange = bootRange = eeRange = eeMagicRange = flashRange = userIDRange = configRange = null;
            return false;
        }
        getProgramMemoryRange();
        auxRange = pic.getMainPartition().hasAuxCode() ? pic.getMainPartition().getAuxCodeRange() : null;
        bootRange = pic.hasBootConfig() ? pic.getBootConfigRange() : null;
        getEEmemoryRange();
        getFlashDataRange();
        userIDRange = pic.hasUserID() ? pic.getUserIDRange() : null;
        configRange = pic.hasDCR() ? pic.getDCRRange() : null;
        return true;
    }

    /**
     * Reads the program memory range of the device.
     * @return true when the device has program memory
     */
    public boolean getProgramMemoryRange() {
        xPIC pic = getDevice();
        programRange = pic == null ? null : pic.getMainPartition().getInstRange();
        return programRange != null;
    }

    /**
     * Reads the EE data range of the device, both as described and as a programmer addresses it.
     * @return true when the device has EE data memory
     */
    public boolean getEEmemoryRange() {
        xPIC pic = getDevice();
        if (pic != null && pic.hasEEData()) {
            eeRange = pic.getEEDataRange();
            eeMagicRange = pic.getMagicEEDataRange();
        } else {
            eeRange = null;
            eeMagicRange = null;
        }
        return eeRange != null;
    }

    /**
     * Reads the flash data range of the device.
     * @return true when the device has flash data memory
     */
    public boolean getFlashDataRange() {
        xPIC pic = getDevice();
        flashRange = (pic != null && pic.hasFlashData()) ? pic.getFlashDataRange() : null;
        return flashRange != null;
    }

    // ---- which memories the device has

    public boolean isProgramMemory() {
        return programRange != null;
    }

    public boolean isAuxMem() {
        return auxRange != null;
    }

    public boolean isBootMem() {
        return bootRange != null;
    }

    public boolean isEEMemory() {
        return eeRange != null;
    }

    public boolean isFlashData() {
        return flashRange != null;
    }

    public boolean isUserID() {
        return userIDRange != null;
    }

    public boolean isConfigMemory() {
        return configRange != null;
    }

    // ---- program memory

    public long getProgramMemStartAdrs() {
        return begin(programRange);
    }

    public long getProgMemEndAddrs() {
        return end(programRange);
    }

    public long getPgmTotalMemoryInBytes() {
        return bytes(programRange, codeTraits());
    }

    /** Bytes per program memory word. */
    public int getBytesPerWord() {
        xMemTraits.WordTraits t = codeTraits();
        return t == null ? 0 : (int) t.getWordSize();
    }

    /** Program memory address increment per word. */
    public int getAddrInc() {
        xMemTraits.WordTraits t = codeTraits();
        return t == null ? 0 : (int) t.getAddrInc();
    }

    /**
     * High byte of a RETLW instruction, which wraps each data byte of an SQTP record written as a
     * return-literal table: 0x0C on PIC18, 0x34 on mid-range, 0x08 on baseline parts.
     */
    public long gethighByte() {
        xPIC pic = getDevice();
        FamilyDefinitions.Family family = pic == null ? null : pic.getFamily();
        if (family == FamilyDefinitions.Family.PIC18) {
            return 0x0C;
        }
        if (family == FamilyDefinitions.Family.Baseline) {
            return 0x08;
        }
        return 0x34;
    }

    public byte[] getProgramMemoryData() {
        return read(getProgramMemory(), programRange, codeTraits());
    }

    public PhysicalMemory getProgramMemory() {
        if (programMemory == null) {
            programMemory = lookupMemory(ProgramMemory.class);
        }
        return programMemory;
    }

    public void setProgramMemory(PhysicalMemory programMemory) {
        this.programMemory = programMemory;
    }

    // ---- auxiliary program memory (kept in the program memory image)

    public long getAuxMemBeginAddr() {
        return begin(auxRange);
    }

    public long getAuxMemEndAddrs() {
        return end(auxRange);
    }

    public long getAuxMemTotalMemoryInBytes() {
        return bytes(auxRange, codeTraits());
    }

    public byte[] getAuxMemData() {
        return read(getProgramMemory(), auxRange, codeTraits());
    }

    // ---- boot memory

    public long getBootMemBeginAddrs() {
        return begin(bootRange);
    }

    public long getBootMemInBytes() {
        return bytes(bootRange, codeTraits());
    }

    public byte[] getBootMemData() {
        return read(getBootMem(), bootRange, codeTraits());
    }

    public PhysicalMemory getBootMem() {
        if (bootMemory == null) {
            bootMemory = lookupMemory(BootMemory.class);
        }
        return bootMemory;
    }

    public void setBootMem(PhysicalMemory bootMemory) {
        this.bootMemory = bootMemory;
    }

    // ---- EE data memory

    /** First EE data address as the memory model and a programmer address it. */
    public long getEEBeginAddr() {
        return begin(eeMagicRange);
    }

    public long getEEMemEndAddrs() {
        return end(eeMagicRange);
    }

    /** First EE data address as the device description gives it, without the programmer offset. */
    public long getEEstart_notMagic() {
        return begin(eeRange);
    }

    public int getEEBytesPerWord() {
        xMemTraits.WordTraits t = traits() == null ? null : traits().getEEDataWordTraits();
        return t == null ? 0 : (int) t.getWordSize();
    }

    public long getEETotalMemoryInBytes() {
        return bytes(eeMagicRange, traits() == null ? null : traits().getEEDataWordTraits());
    }

    public byte[] getEEMemoryData() {
        return read(getEEMemory(), eeMagicRange, traits() == null ? null : traits().getEEDataWordTraits());
    }

    public PhysicalMemory getEEMemory() {
        if (eeMemory == null) {
            eeMemory = lookupMemory(EEData.class);
        }
        return eeMemory;
    }

    public void setEEMemory(PhysicalMemory eeMemory) {
        this.eeMemory = eeMemory;
    }

    // ---- flash data memory

    public long getFlashBeginAddr() {
        return begin(flashRange);
    }

    public int getFlashBytesPerWord() {
        xMemTraits.WordTraits t = traits() == null ? null : traits().getFlashDataWordTraits();
        return t == null ? 0 : (int) t.getWordSize();
    }

    public long getFlashTotalMemInBytes() {
        return bytes(flashRange, traits() == null ? null : traits().getFlashDataWordTraits());
    }

    public byte[] getFlashMemoryData() {
        return read(getFlashMemory(), flashRange, traits() == null ? null : traits().getFlashDataWordTraits());
    }

    public PhysicalMemory getFlashMemory() {
        if (flashMemory == null) {
            flashMemory = lookupMemory(FlashData.class);
        }
        return flashMemory;
    }

    public void setFlashMemory(PhysicalMemory flashMemory) {
        this.flashMemory = flashMemory;
    }

    // ---- user ID memory

    public long getuserIDstartAddr() {
        return begin(userIDRange);
    }

    public long getUserIDendAddrs() {
        return end(userIDRange);
    }

    public long getuserIDTotalBytes() {
        return bytes(userIDRange, traits() == null ? null : traits().getUserIDWordTraits());
    }

    public byte[] getUserIDdata() {
        return read(getIDMem(), userIDRange, traits() == null ? null : traits().getUserIDWordTraits());
    }

    public PhysicalMemory getIDMem() {
        if (idMemory == null) {
            idMemory = lookupMemory(UserID.class);
        }
        return idMemory;
    }

    public void setIDMem(PhysicalMemory idMemory) {
        this.idMemory = idMemory;
    }

    // ---- configuration memory

    public long getConfigStart() {
        return begin(configRange);
    }

    /** Number of configuration words. */
    public long getConfigSize() {
        xMemTraits.WordTraits t = traits() == null ? null : traits().getConfigFuseWordTraits();
        if (configRange == null || t == null || t.getAddrInc() == 0) {
            return 0;
        }
        return (configRange.second - configRange.first) / t.getAddrInc();
    }

    public byte[] getConfigMemoryData() {
        return read(getConfigMem(), configRange, traits() == null ? null : traits().getConfigFuseWordTraits());
    }

    public PhysicalMemory getConfigMem() {
        if (configMemory == null) {
            configMemory = lookupMemory(ConfigurationBits.class);
        }
        return configMemory;
    }

    public void setConfigMem(PhysicalMemory configMemory) {
        this.configMemory = configMemory;
    }

    // ---- helpers

    private xMemTraits traits() {
        xPIC pic = getDevice();
        return pic == null ? null : pic.getMemTraits();
    }

    private xMemTraits.WordTraits codeTraits() {
        return traits() == null ? null : traits().getCodeWordTraits();
    }

    private static long begin(Pair<Long, Long> range) {
        return range == null ? 0 : range.first;
    }

    private static long end(Pair<Long, Long> range) {
        return range == null ? 0 : range.second;
    }

    private static long bytes(Pair<Long, Long> range, xMemTraits.WordTraits t) {
        if (range == null || t == null || t.getAddrInc() == 0) {
            return 0;
        }
        return (range.second - range.first) * t.getWordSize() / t.getAddrInc();
    }

    private static byte[] read(PhysicalMemory memory, Pair<Long, Long> range, xMemTraits.WordTraits t) {
        byte[] data = new byte[(int) bytes(range, t)];
        if (memory != null && data.length > 0) {
            memory.Read(range.first, data.length, data);
        }
        return data;
    }

    private PhysicalMemory lookupMemory(Class<? extends MemoryModel> type) {
        if (assembly == null) {
            return null;
        }
        MemoryModel model = assembly.getLookup().lookup(type);
        return model == null ? null : model.GetPhysicalMemory();
    }
}
