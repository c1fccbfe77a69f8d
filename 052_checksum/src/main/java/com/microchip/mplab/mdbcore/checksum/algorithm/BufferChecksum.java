/*
 * Computes Intel-style buffer checksums for a device's memory regions by reading each region's
 * bytes from the assembly's physical memories and adding them as unsigned values. Every public
 * checksum method follows the same path. It reads the device, main partition, family and word
 * traits, works out an address range, turns the span into a byte count with word size and address
 * increment, reads the bytes through readMemoryRegion or a direct Read, sums them, logs the total
 * in hex and records it with addOrUpdateChecksum. The recorded totals go into a shared map keyed
 * by region. getAggregatedChecksum adds up the enabled entries, so it reflects only the region
 * methods already called.
 */
package com.microchip.mplab.mdbcore.checksum.algorithm;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits.WordTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper;
import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper.MemoryRegion;
import com.microchip.mplab.mdbcore.checksum.common.ChecksumData;
import com.microchip.mplab.mdbcore.checksum.common.CommonAssemblyData;
import com.microchip.mplab.mdbcore.checksum.devicedatabase.ChecksumDeviceDB;
import com.microchip.mplab.mdbcore.memory.MultiPartition.MODE;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.CalibrationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

import org.w3c.dom.Node;

/**
 *          Routine will calculate Buffer Check Sum (BCS).
 *          The BCS is defined as a mathematical total of values
 *          represented by the resource contents also called
 *          the Intel Checksum.
 *
 */
public class BufferChecksum implements IBufferChecksum {

    private MPLABLogger logger;
    private ChecksumData checksumdata;
    private ChecksumDeviceDB checksumdevicedb;
    private CommonAssemblyData assemblyData;
    /**
     * Shared helper that decides which memory regions are enabled; both storing and aggregating
     * consult it.
     */
    private BufferChecksumHelper checksumHelper = BufferChecksumHelper.getInstance();
    /**
     * Per-region totals filled in by the checksum methods; created only when the constructor
     * receives a non-null assembly object.
     */
    private Map<MemoryRegion, Long> checksumStore;
    /**
     * Device description used for every range and word-trait lookup; when it is null each public
     * checksum method returns 0 at once and stores nothing.
     */
    private xPIC device;

    /**
     * Takes device, checksum database and checksum data from the assembly object. With a null
     * argument it only logs, so the store and the device stay null.
     */
    public BufferChecksum(CommonAssemblyData assemblyData) {
        logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.checksum.algorithm.BufferChecksum");
        this.assemblyData = assemblyData;
        if (this.assemblyData != null) {
            device = assemblyData.getDevice();
            checksumStore = new Hashtable<>();
            checksumdevicedb = assemblyData.getChecksumDeviceDB();
            checksumdata = assemblyData.getChecksumData();
        } else {
            if (logger != null) {
                logger.logp(Level.INFO, this.getClass().getName(),
                        "BufferChecksum()", "*** Failed Constructor - Assembly object is null!");
            }
        }
    }

    @Override
    public Map<MemoryRegion, Long> getChecksums() {
        // Hands back the live store itself, so callers see later updates.
        return checksumStore;
    }

    @Override
    public boolean addOrUpdateChecksum(MemoryRegion memoryRegion, Long checksum) {
        // A region the helper reports as disabled is not recorded and the call returns false; an
        // enabled region's earlier value is replaced.
        if (checksumHelper.isMemoryRegionEnabled(memoryRegion)) {
            checksumStore.put(memoryRegion, checksum);
            return true;
        }
        return false;
    }

    @Override
    public long getAggregatedChecksum() {
        long aggregatedChecksum = 0;
        for (Entry<MemoryRegion, Long> entry : checksumStore.entrySet()) {
            // Enablement is checked again here, so a region stored while enabled but disabled
            // since then is left out of the total. For example, stored values 0x1F00 and 0x0200
            // with both enabled give 0x2100.
            if (checksumHelper.isMemoryRegionEnabled(entry.getKey())) {
                aggregatedChecksum += entry.getValue();
            }
        }
        return aggregatedChecksum;
    }

    /* Private interface for ProgramMemoryChecksum */
    private Pair<Long, Long> getARM32IFlashAddress() {
        // Stays (0, 0) when no IFLASH region exists, which gives a zero-length buffer and a
        // checksum of 0.
        Pair<Long, Long> addressPair = new Pair<>(0L, 0L);
        long base1, last1;
        // Stops at the first instruction region whose ID matches IFLASH in any letter case.
        for (Object node : device.getMainPartition().getInstRegions()) {
            xRegion region = new xRegion((Node) node);
            if (region.getID().compareToIgnoreCase("IFLASH") == 0) { // To be insensitive to cases
                base1 = region.getRealBeginAddr();
                last1 = region.getRealEndAddr();
                addressPair = new Pair(base1, last1);
                break;
            }
        }
        return addressPair;
    }

    private List<Pair<Long, Long>> getProgramMemoryAddressRange() {
        List<Pair<Long, Long>> addressRange = new LinkedList<>();

        // The ranges are picked per device. ARM32 uses the IFLASH region, a device with no
        // ID-to-partition map uses the main instruction range, and otherwise the program memory
        // mode picks one or two partitions.
        if (device.getFamily() == FamilyDefinitions.Family.ARM32BIT) {
            addressRange.add(getARM32IFlashAddress());
        } else if (device.getIDOntoPartition().isEmpty()) {
            addressRange.add(device.getMainPartition().getInstRange());
        } else {
            Object assembly = assemblyData.getAssembly();
            ProgramMemory programMemory;
            // If the assembly has no ProgramMemory in its lookup, the list stays empty and the
            // program memory checksum comes out as 0.
            if ((programMemory = ((Assembly) assembly).getLookup().lookup(ProgramMemory.class)) != null) {
                MODE mode = programMemory.GetMode();
                // In unified mode the single partition keyed "only" is used. Any other mode adds
                // both "first" and "second", and their bytes are summed into one total.
                if (mode == MODE.UNIFIED) {
                    xMemoryPartition memoryPartition = (xMemoryPartition) device.getIDOntoPartition().get("only");
                    addressRange.add(memoryPartition.getInstRange());
                } else {
                    xMemoryPartition memoryPartition = (xMemoryPartition) device.getIDOntoPartition().get("first");
                    addressRange.add(memoryPartition.getInstRange());
                    memoryPartition = (xMemoryPartition) device.getIDOntoPartition().get("second");
                    addressRange.add(memoryPartition.getInstRange());
                }
            }
        }
        return addressRange;
    }

    @Override
    public long getProgramMemoryChecksum() {
        long programMemoryChecksum = 0;
        // A missing device gives 0 and leaves the store unchanged.
        if (device == null) {
            return programMemoryChecksum;
        }

        WordTraits wordTraits = device.getMemTraits().getCodeWordTraits();
        xMemoryPartition mainPartition = device.getMainPartition();
        FamilyDefinitions.Family deviceFamily = device.getFamily();

        // If family, main partition or code word traits are missing, 0 is returned without being
        // stored, unlike several other region methods.
        if ((deviceFamily != null) && (mainPartition != null) && (wordTraits != null)) {

            // bpw is the address step per word and wordSize is the byte count per word; together
            // they turn an address span into a byte count.
            int bpw = (int) wordTraits.getAddrInc();
            int wordSize = (int) wordTraits.getWordSize();

            List<Pair<Long, Long>> partitions = getProgramMemoryAddressRange();

            // Each range is read and summed into the same running total, so with dual partitions
            // the result covers both.
            for (Pair<Long, Long> partition : partitions) {
                long startAddress = partition.first;
                long endAddress = partition.second;
                byte[] array = null;
                // The multiply is done before the divide, and the result is then cast to int.
                // With span 0x1000, wordSize 2 and bpw 1 the buffer is 0x1000 * 2 = 8192
                // bytes. An odd product loses only the remainder and not a whole factor.
                array = new byte[(int) (((endAddress - startAddress) * wordSize) / bpw)];
                PhysicalMemory programmemory = assemblyData.getMemory(ProgramMemory.class);
                // Reads the whole range in one call into the buffer sized above, starting at the
                // range's first address.
                programmemory.Read(startAddress, array.length, array);

                for (byte value : array) {
                    // Masking with 0xff makes each byte count as unsigned. A byte holding 0xFF is
                    // -1 as a Java byte but adds 255.
                    programMemoryChecksum += (value & 0xff);
                }
            }

            String hex = Long.toHexString(programMemoryChecksum);
            logger.logp(Level.INFO, this.getClass().getName(),
                    "getProgramMemoryChecksum()", "Program Memory check sum : " + hex);

            // Stored only on this path, after at least the checks above have passed.
            addOrUpdateChecksum(MemoryRegion.ProgramMemory, programMemoryChecksum);
            return programMemoryChecksum;
        }

        return programMemoryChecksum;
    }

    /* Private interfaces for EEPROM/Data Flash checksum */
    private Pair<Long, Long> getEEPROMAddressRange(xMemoryPartition mainPartition, FamilyDefinitions.Family deviceFamily) {
        // Defaults to the magic EEPROM range. SEE and HCS families use the real EE data range.
        Pair<Long, Long> partition = mainPartition.getMagicEEDataRange();
        if ((deviceFamily == FamilyDefinitions.Family.SEE) || (deviceFamily == FamilyDefinitions.Family.HCS)) {
            partition = mainPartition.getEEDataRange();
        }

        return partition;
    }

    private byte[] readMemoryRegion(MemoryRegion memoryRegion, xMemoryPartition mainPartition,
            long start, long size) {

        // The buffer starts zero-filled, so a region with no matching memory, or a read that
        // fails, adds nothing for the unread bytes. The size is cast to int, so the caller's long
        // byte count must fit.
        byte[] array = new byte[(int) size];
        PhysicalMemory physicalMemory = null;
        try {
            // Each region reads from its own memory class only if the partition reports that
            // memory exists. Configuration bits are read without such a check.
            if ((memoryRegion == MemoryRegion.EEData) && mainPartition.hasEEData()) {
                physicalMemory = assemblyData.getMemory(EEData.class);
            } else if ((memoryRegion == MemoryRegion.DataFlash) && mainPartition.hasDataFlashSpace()) {
                physicalMemory = assemblyData.getMemory(DataFlash.class);
            } else if ((memoryRegion == MemoryRegion.FlashData) && mainPartition.hasFlashData()) {
                physicalMemory = assemblyData.getMemory(FlashData.class);
            } else if (((memoryRegion == MemoryRegion.UserId) || (memoryRegion == MemoryRegion.UserOtp))
                    && (mainPartition.hasUserID() || mainPartition.hasUserOTP())) {
                physicalMemory = assemblyData.getMemory(UserID.class);
            } else if ((memoryRegion == MemoryRegion.Calibration) && mainPartition.hasCalibrationMemory()) {
                physicalMemory = assemblyData.getMemory(CalibrationMemory.class);
            } else if (memoryRegion == MemoryRegion.ConfigurationBits) {
                physicalMemory = assemblyData.getMemory(ConfigurationBits.class);
            }

            // When no branch matched, no read happens and the all-zero buffer is returned.
            if (physicalMemory != null) {
                physicalMemory.Read(start, array.length, array);
            }
        } catch (Exception pe) {
            // A read failure is logged and the buffer is still returned, so the checksum covers
            // whatever was read before the error.
            logger.log(Level.SEVERE, "Error in reading the physical memory of EEPROM memory content : " + pe.toString());
        }
        return array;
    }

    @Override
    public long getEEPROMChecksum() {
        long EEChecksum = 0;
        if (device == null) {
            return EEChecksum;
        }

        WordTraits wordTraits = device.getMemTraits().getEEDataWordTraits();
        xMemoryPartition mainPartition = device.getMainPartition();
        FamilyDefinitions.Family deviceFamily = device.getFamily();

        // Nothing is stored when family, partition or EE word traits are missing. Whether EE data
        // exists is checked later by readMemoryRegion.
        if ((deviceFamily != null) && (mainPartition != null) && (wordTraits != null)) {

            Pair<Long, Long> partition = getEEPROMAddressRange(mainPartition, deviceFamily);

            long startAddress = partition.first;
            long endAddress = partition.second;

            int bpw = (int) wordTraits.getAddrInc();
            int wordSize = (int) wordTraits.getWordSize();

            // Span times bytes per word, divided by address step. For a range from 0 to 0x100 with
            // wordSize 1 and bpw 1 this gives 256 bytes.
            long size = ((endAddress - startAddress) * wordSize) / bpw;
            byte[] array = readMemoryRegion(MemoryRegion.EEData, mainPartition, startAddress, size);

            for (byte value : array) {
                EEChecksum += (value & 0xff);
            }

            String hex = Long.toHexString(EEChecksum);
            logger.logp(Level.INFO, this.getClass().getName(),
                    "getEEPROMChecksum()", "EEPROM check sum : " + hex);

            addOrUpdateChecksum(MemoryRegion.EEData, EEChecksum);
            return EEChecksum;
        }

        return EEChecksum;
    }

    @Override
    public long getDataFlashChecksum() {
        long dataFlashChecksum = 0;
        if (device == null) {
            return dataFlashChecksum;
        }

        WordTraits wordTraits = device.getMemTraits().getDataFlashWordTraits();
        xMemoryPartition mainPartition = device.getMainPartition();
        FamilyDefinitions.Family deviceFamily = device.getFamily();

        // This also requires the partition to report data flash space. Without it, the path below
        // still stores 0 for DataFlash.
        if ((deviceFamily != null) && (mainPartition != null) && (wordTraits != null) && mainPartition.hasDataFlashSpace()) {

            Pair<Long, Long> partition = mainPartition.getDataFlashSpaceRange();
            long startAddress = partition.first;
            long endAddress = partition.second;

            int bpw = (int) wordTraits.getAddrInc();
            int wordSize = (int) wordTraits.getWordSize();

            long size = ((endAddress - startAddress) * wordSize) / bpw;

            byte[] array = readMemoryRegion(MemoryRegion.DataFlash, mainPartition, startAddress, size);

            for (byte value : array) {
                dataFlashChecksum += (value & 0xff);
            }

            String hex = Long.toHexString(dataFlashChecksum);
            logger.logp(Level.INFO, this.getClass().getName(),
                    "getDataFlashChecksum()", "Data flash check sum : " + hex);

            addOrUpdateChecksum(MemoryRegion.DataFlash, dataFlashChecksum);
            return dataFlashChecksum;
        }

        // Records 0 so the data flash entry exists even when the device has no data flash or lacks
        // traits.
        addOrUpdateChecksum(MemoryRegion.DataFlash, dataFlashChecksum);
        return dataFlashChecksum;
    }

    @Override
    public long getFlashDataChecksum() {
        long flashDataChecksum = 0;
        if (device == null) {
            return flashDataChecksum;
        }

        WordTraits wordTraits = device.getMemTraits().getFlashDataWordTraits();
        xMemoryPartition mainPartition = device.getMainPartition();
        FamilyDefinitions.Family deviceFamily = device.getFamily();

        // Same pattern as data flash, but it uses the flash data traits, range and hasFlashData
        // flag.
        if ((deviceFamily != null) && (mainPartition != null) && (wordTraits != null) && mainPartition.hasFlashData()) {

            Pair<Long, Long> partition = mainPartition.getFlashDataRange();
            long startAddress = partition.first;
            long endAddress = partition.second;

            int bpw = (int) wordTraits.getAddrInc();
            int wordSize = (int) wordTraits.getWordSize();

            long size = ((endAddress - startAddress) * wordSize) / bpw;

            byte[] array = readMemoryRegion(MemoryRegion.FlashData, mainPartition, startAddress, size);

            for (byte value : array) {
                flashDataChecksum += (value & 0xff);
            }

            String hex = Long.toHexString(flashDataChecksum);

            logger.logp(Level.INFO, this.getClass().getName(),
                    "getFlashDataChecksum()", "Flash data check sum : " + hex);

            addOrUpdateChecksum(MemoryRegion.FlashData, flashDataChecksum);
            return flashDataChecksum;
        }

        // Records 0 for FlashData when the region is absent or its prerequisites are missing.
        addOrUpdateChecksum(MemoryRegion.FlashData, flashDataChecksum);
        return flashDataChecksum;
    }

    /* Private interface for UserID */
    private WordTraits getUserIdWordTraits(xMemoryPartition mainPartition) {
        WordTraits wordTraits = null;
        try {
            // Traits are looked up only when the partition has a user ID. A null result makes
            // getUserIdChecksum store 0 and return early.
            if (mainPartition.hasUserID()) {
                wordTraits = device.getMemTraits().getUserIDWordTraits();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.toString());
        }
        return wordTraits;
    }

    private Pair<Long, Long> getUserIdPartition(xMemoryPartition mainPartition, FamilyDefinitions.Family deviceFamily) {
        // AVR devices search the user ID regions for a range. Other families use the partition's
        // user ID range, and null is returned when it has none.
        if (deviceFamily == FamilyDefinitions.Family.AVR) {
            Pair<Long, Long> partition = new Pair<>(0L, 0L);

            partition = getAVRUserIdPartitions(mainPartition, partition);

            return partition;
        } else if (mainPartition.hasUserID()) {
            return mainPartition.getUserIDRange();
        }

        return null;
    }

    private Pair<Long, Long> getAVRUserIdPartitions(xMemoryPartition mainPartition, Pair<Long, Long> partition) {
        for (Node regionNode : mainPartition.getUserIDRegions()) {
            Region region = new Region(regionNode);

            // A region matches when its magic begin address equals the current pair's first value,
            // which starts at 0. After a match the pair holds that region's real range, so later
            // regions are compared against the new real start.
            if (region.getMagicBeginAddr() == partition.first.longValue()) {
                partition = region.getRealAddrRange();
            }
        }

        return partition;
    }

    private long getPic32UserIdChecksum(xMemoryPartition mainPartition) {
        long pic32UserIdChecksum = 0;
        try {
            // Scans every configuration register for a bitfield named userid in any letter case.
            // For each one it reads the register's whole word from configuration memory and adds
            // two bytes.
            FamilyDefinitions.SubFamily subFamily = device.getSubFamily();
            com.microchip.crownking.edc.RegisterMap registerMap = mainPartition.getRegisterMap();
            Map<Long, DCR> mapAddressesToDCRs = registerMap.getDCRsByAddress();

            for (Map.Entry<Long, DCR> entry : mapAddressesToDCRs.entrySet()) {
                DCR reg = entry.getValue();

                for (Bitfield bitField : reg.getBitfields()) {
                    String name = bitField.getName();
                    if (name.equalsIgnoreCase("userid")) {
                        long startAddress = entry.getKey();
                        PhysicalMemory physicalMemory = assemblyData.getMemory(ConfigurationBits.class);
                        long readConfigValue = physicalMemory.ReadWord(startAddress);
                        byte userId[] = new byte[2];

                        // On PIC32MM the user ID sits in the upper half of the word, so it is
                        // shifted down first. For example 0x12340000 becomes 0x1234, and its bytes
                        // 0x34 and 0x12 add up to 70.
                        if (subFamily == FamilyDefinitions.SubFamily.PIC32MM) {
                            readConfigValue = readConfigValue >> 16;
                        }

                        // Only the low two bytes of the (possibly shifted) word are used; any
                        // higher bits are dropped by the byte casts.
                        userId[0] = (byte) readConfigValue;
                        userId[1] = (byte) (readConfigValue >> 8);

                        for (byte value : userId) {
                            pic32UserIdChecksum += (value & 0xff);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.toString());
        }

        return pic32UserIdChecksum;
    }

    @Override
    public long getUserIdChecksum() {
        long userIdChecksum = 0;
        if (device == null) {
            return userIdChecksum;
        }

        xMemoryPartition mainPartition = device.getMainPartition();
        FamilyDefinitions.Family deviceFamily = device.getFamily();

        if ((deviceFamily != null) && (mainPartition != null)) {

            // PIC32 reads the user ID from configuration registers instead of a user ID memory
            // range, and skips the word-trait and range logic below.
            if (deviceFamily == FamilyDefinitions.Family.PIC32) {
                userIdChecksum = getPic32UserIdChecksum(mainPartition);
            } else {
                WordTraits wordTraits = getUserIdWordTraits(mainPartition);

                // No user ID word traits means no user ID on this device, so 0 is recorded and
                // returned.
                if (wordTraits == null) {
                    addOrUpdateChecksum(MemoryRegion.UserId, userIdChecksum);
                    return userIdChecksum;
                }

                int bpw = (int) wordTraits.getAddrInc();
                int wordSize = (int) wordTraits.getWordSize();

                // Reaching this point means hasUserID is true, since traits are only set then, so
                // the non-AVR branch returns the partition's user ID range.
                Pair<Long, Long> partition = getUserIdPartition(mainPartition, deviceFamily);
                long start = partition.first;
                long end = partition.second;

                long size = ((end - start) * wordSize) / bpw;

                // Reads as the UserId region, which uses the UserID physical memory.
                byte[] userIdContent = readMemoryRegion(MemoryRegion.UserId, mainPartition, start, size);

                for (byte value : userIdContent) {
                    userIdChecksum += (value & 0xff);
                }
            }

            String hex = Long.toHexString(userIdChecksum);
            logger.logp(Level.INFO, this.getClass().getName(),
                    "getUserIdChecksum()", "UserId check sum : " + hex);

            addOrUpdateChecksum(MemoryRegion.UserId, userIdChecksum);
            return userIdChecksum;
        }

        return userIdChecksum;
    }

    /* Private interface for UserOTP */
    private WordTraits getUserOtpWordTraits(xMemoryPartition mainPartition) {
        WordTraits wordTraits = null;
        try {
            // Traits exist only when the partition reports user OTP; otherwise getUserOtpChecksum
            // records 0.
            if (mainPartition.hasUserOTP()) {
                wordTraits = device.getMemTraits().getUserOTPWordTraits();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.toString());
        }
        return wordTraits;
    }

    private Pair<Long, Long> getUserOtpPartition(xMemoryPartition mainPartition, FamilyDefinitions.Family deviceFamily) {
        // The family argument is not consulted; only the hasUserOTP flag decides between the OTP
        // range and null.
        if (mainPartition.hasUserOTP()) {
            return mainPartition.getUserOTPRange();
        }

        return null;
    }

    @Override
    public long getUserOtpChecksum() {
        long userOtpChecksum = 0;
        if (device == null) {
            return userOtpChecksum;
        }

        xMemoryPartition mainPartition = device.getMainPartition();
        FamilyDefinitions.Family deviceFamily = device.getFamily();

        if ((deviceFamily != null) && (mainPartition != null)) {
            WordTraits wordTraits = getUserOtpWordTraits(mainPartition);
            // Both early exits store 0 for UserOtp so the region keeps an entry even when the
            // device has no OTP.
            if (wordTraits == null) {
                addOrUpdateChecksum(MemoryRegion.UserOtp, userOtpChecksum);
                return userOtpChecksum;
            }

            int bpw = (int) wordTraits.getAddrInc();
            int wordSize = (int) wordTraits.getWordSize();

            Pair<Long, Long> partition = getUserOtpPartition(mainPartition, deviceFamily);
            if (partition == null) {
                addOrUpdateChecksum(MemoryRegion.UserOtp, userOtpChecksum);
                return userOtpChecksum;
            }

            long start = partition.first;
            long end = partition.second;

            // Same byte-count formula as the other regions, then read from the UserID memory with
            // the UserOtp key.
            long size = ((end - start) * wordSize) / bpw;

            byte[] userIdContent = readMemoryRegion(MemoryRegion.UserOtp, mainPartition, start, size);

            for (byte value : userIdContent) {
                userOtpChecksum += (value & 0xff);
            }

            String hex = Long.toHexString(userOtpChecksum);
            logger.logp(Level.INFO, this.getClass().getName(),
                    "getUserOtpChecksum()", "UserOtp check sum : " + hex);

            addOrUpdateChecksum(MemoryRegion.UserOtp, userOtpChecksum);
            return userOtpChecksum;
        }

        return userOtpChecksum;
    }

    @Override
    public long getCalibrationMemoryChecksum() {
        long calibrationChecksum = 0;
        if (device == null) {
            return calibrationChecksum;
        }

        WordTraits wordTraits = device.getMemTraits().getCalDataWordTraits();
        xMemoryPartition mainPartition = device.getMainPartition();
        FamilyDefinitions.Family deviceFamily = device.getFamily();

        // Needs calibration word traits and hasCalibrationMemory in addition to family and
        // partition.
        if ((deviceFamily != null) && (mainPartition != null) && (wordTraits != null) && mainPartition.hasCalibrationMemory()) {

            Pair<Long, Long> partition = mainPartition.getCalibrationRange();
            long startAddress = partition.first;
            long endAddress = partition.second;

            int bpw = (int) wordTraits.getAddrInc();
            int wordSize = (int) wordTraits.getWordSize();

            long size = ((endAddress - startAddress) * wordSize) / bpw;

            byte[] array = readMemoryRegion(MemoryRegion.Calibration, mainPartition, startAddress, size);

            for (byte value : array) {
                calibrationChecksum += (value & 0xff);
            }

            String hex = Long.toHexString(calibrationChecksum);
            logger.logp(Level.INFO, this.getClass().getName(),
                    "getCalibrationMemoryChecksum()", "Calibration memory check sum : " + hex);

            addOrUpdateChecksum(MemoryRegion.Calibration, calibrationChecksum);
            return calibrationChecksum;
        }

        // Records 0 for Calibration whenever the full guard above fails.
        addOrUpdateChecksum(MemoryRegion.Calibration, calibrationChecksum);
        return calibrationChecksum;
    }

    /* Private interface for Configuration Bits */
    private MODE getProgramActivePartition() {
        // Unified is the answer when the assembly is not an Assembly or has no ProgramMemory in
        // its lookup.
        MODE mode = MODE.UNIFIED;

        Object assembly = assemblyData.getAssembly();
        if (assembly instanceof Assembly) {
            ProgramMemory mem = ((Assembly) assembly).getLookup().lookup(ProgramMemory.class);
            if (mem instanceof ProgramMemory) {
                mode = mem.GetMode();
            }
        }

        return mode;
    }

    private ArrayList<Pair<Long, Long>> getDCRRegisterAddresses(xMemoryPartition mainPartition) {
        ArrayList<Pair<Long, Long>> addressRanges = new ArrayList<>();

        // Only regions that carry a register prefix contribute a range. Their declared address
        // range is used, not the real one.
        for (Region region : mainPartition.getRegionObjects()) {
            String registerprefix = region.getRegisterPrefix();

            if (registerprefix != null) {
                Pair<Long, Long> addressRange = region.getAddrRange();
                addressRanges.add(addressRange);
            }
        }

        return addressRanges;
    }

    @Override
    public long getConfigurationBitsChecksum() {
        long configurationBitChecksum = 0;
        if (device == null) {
            return configurationBitChecksum;
        }
        xMemoryPartition mainPartition = device.getMainPartition();
        FamilyDefinitions.Family deviceFamily = device.getFamily();
        FamilyDefinitions.SubFamily subFamily = device.getSubFamily();

        if ((deviceFamily != null) && (mainPartition != null)) {
            // A non-empty ID-to-partition map marks a multi-partition device, and such a device is
            // handled even without DCRs in the main partition.
            boolean multipart = !device.getIDOntoPartition().isEmpty();

            if (mainPartition.hasDCR() || multipart) {
                WordTraits wordTraits = device.getMemTraits().getConfigFuseWordTraits();
                // Missing configuration word traits give 0 without storing an entry.
                if (wordTraits == null) {
                    return configurationBitChecksum;
                }

                if (deviceFamily == FamilyDefinitions.Family.PIC32) {
                    com.microchip.crownking.edc.RegisterMap registerMap = mainPartition.getRegisterMap();
                    xRegion activeRegion = null;
                    long nAddr;
                    Node dcrNode;

                    Map<Long, DCR> mapEntry = registerMap.getDCRsByAddress();

                    // Hidden DCRs are skipped. activeRegion is never reset between entries, so it
                    // ends up as the region holding the last visible DCR that fell inside any
                    // region.
                    for (Map.Entry<Long, DCR> entry : mapEntry.entrySet()) {
                        nAddr = entry.getKey();
                        DCR reg = entry.getValue();
                        boolean bHideDCR = reg.isHiddenFromIDE();

                        if (bHideDCR) {
                            continue;
                        }

                        for (Object o : mainPartition.getDCRRegions()) {
                            dcrNode = (Node) o;
                            xRegion region = new xRegion(dcrNode);

                            Pair<Long, Long> range = region.getAddrRange();
                            // A region contains an address when start <= address < end, so the end
                            // address itself is excluded.
                            if ((nAddr >= range.first) && (nAddr < range.second)) {
                                activeRegion = region;
                                break;
                            }
                        }
                    }

                    // The ranges are the regions with register prefixes, plus the active DCR
                    // region when one was found, so that region may be counted twice.
                    ArrayList<Pair<Long, Long>> addressRanges = getDCRRegisterAddresses(mainPartition);
                    if (activeRegion != null) {
                        addressRanges.add(activeRegion.getAddrRange());
                    }

                    ArrayList<Long> configurationBitValues = new ArrayList<>();
                    for (Pair<Long, Long> addressRange : addressRanges) {
                        long checksum = getConfigChecksum(wordTraits, mainPartition, addressRange);
                        // Ranges that sum to 0 are dropped before sorting, so blank ranges cannot
                        // take one of the four slots.
                        if (checksum > 0) {
                            configurationBitValues.add(checksum);
                        }
                    }

                    // Sum only the four lowest checksum values
                    if (subFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                        // Sorted ascending, the lowest values come first. For [300, 120, 500, 80,
                        // 200] the total is 80 + 120 + 200 + 300 = 700. Other PIC32 subfamilies
                        // skip this block and keep a total of 0.
                        Collections.sort(configurationBitValues);
                        for (int index = 0; index < Math.min(4, configurationBitValues.size()); index++) {
                            configurationBitChecksum += configurationBitValues.get(index);
                        }
                    }
                } else if (multipart) {
                    ArrayList<String> dcrPrefixes = new ArrayList<>();
                    dcrPrefixes.add("bootcfg");

                    MODE mode = getProgramActivePartition();

                    // The boot configuration range is always included. Unified mode adds the
                    // "only" partition's DCR range and other modes add both "first" and "second".
                    if (mode == MODE.UNIFIED) {
                        dcrPrefixes.add("only");
                    } else {
                        dcrPrefixes.add("first");
                        dcrPrefixes.add("second");
                    }

                    Pair<Long, Long> partition;
                    // Each prefix names either the boot configuration range or a partition key,
                    // and each range's byte sum is added to one running total.
                    for (String prefix : dcrPrefixes) {  // get a config checksum for each dcr range

                        if (prefix.equalsIgnoreCase("bootcfg")) {
                            partition = mainPartition.getBootConfigRange();
                            configurationBitChecksum += getConfigChecksum(wordTraits, mainPartition, partition);
                        } else {  // one of the partition DCRs
                            MemoryPartition mp = device.getIDOntoPartition().get(prefix);
                            partition = mp.getDCRRange();
                            configurationBitChecksum += getConfigChecksum(wordTraits, mainPartition, partition);
                        }
                    }
                } else {
                    // A single-partition device with DCRs sums its main DCR range only.
                    Pair<Long, Long> partition = mainPartition.getDCRRange();
                    configurationBitChecksum += getConfigChecksum(wordTraits, mainPartition, partition);
                }

                String hex = Long.toHexString(configurationBitChecksum);
                logger.logp(Level.INFO, this.getClass().getName(),
                        "getConfigurationBitsChecksum()", "Configuration bit check sum : " + hex);

                // Stored only when the device has DCRs or several partitions and configuration
                // traits exist.
                addOrUpdateChecksum(MemoryRegion.ConfigurationBits, configurationBitChecksum);
                return configurationBitChecksum;
            }
        }

        return configurationBitChecksum;
    }

    /**
     * Turns the range into a byte count with the configuration word traits, reads it from
     * configuration memory and returns the unsigned byte sum without storing it. Callers add or
     * filter the result.
     */
    private long getConfigChecksum(WordTraits wordTraits, xMemoryPartition mainPartition, Pair<Long, Long> partition) {
        long configurationBitChecksum = 0;
        long startAddress = partition.first;
        long endAddress = partition.second;

        int bpw = (int) wordTraits.getAddrInc();
        int wordSize = (int) wordTraits.getWordSize();

        long size = ((endAddress - startAddress) * wordSize) / bpw;
        byte[] array = readMemoryRegion(MemoryRegion.ConfigurationBits, mainPartition, startAddress, size);

        for (byte value : array) {
            configurationBitChecksum += (value & 0xff);
        }

        return configurationBitChecksum;
    }

}
