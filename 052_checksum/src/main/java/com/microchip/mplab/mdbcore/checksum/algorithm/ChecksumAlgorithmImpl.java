/*
 * Computes device checksums from a device's memory image: sums of program memory, configuration
 * (fuse) bytes and user IDs, chosen by device family, mask set and code-protect type, plus
 * separate two's-complement byte sums for EEPROM and flash data. The public calculate methods call
 * checksum_Total_Checksum or checksum_Buffer_Checksum, which run a pass helper twice: first
 * unprotected (NonProtected 1), then protected (0). When IDs hold checksums, the unprotected
 * result is written into the ID locations and the device data is reloaded before the protected
 * pass. Every memory read and ID write goes through the ChecksumMemory built in the constructor,
 * and results land in the shared InfoRec.Checksum.
 */
package com.microchip.mplab.mdbcore.checksum.algorithm;

import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.checksum.common.ChecksumData;
import com.microchip.mplab.mdbcore.checksum.common.CommonAssemblyData;
import com.microchip.mplab.mdbcore.checksum.devicedatabase.ChecksumDeviceDB;
import com.microchip.mplab.mdbcore.checksum.memory.ChecksumMemory;
import com.microchip.mplab.mdbcore.checksum.memory.ChecksumMemoryImpl;

import java.util.logging.Level;

import org.openide.util.Exceptions;

/**
 * Results of the main calculations are written into the ChecksumData.InfoRec reached through
 * assemblyData, so each calculate call overwrites the value left by the previous one. The EEPROM
 * and flash data sums are only returned and are never stored there.
 */
public class ChecksumAlgorithmImpl implements ChecksumAlgorithm{

    /**
     * Collaborators taken from the assembly data in the constructor, all left null when it gets
     * null. checksummemory does every memory read and ID write; picdevicedb answers questions
     * about family, sub-family, name, mask set and partition layout; checksumdevicedb reloads the
     * device data into the InfoRec.
     */
    private ChecksumMemory checksummemory;
    private CommonAssemblyData assemblyData;
    private ChecksumData checksumdata;
    private xPIC picdevicedb;
    private ChecksumDeviceDB checksumdevicedb;

    private MPLABLogger logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.checksum");
    /**
     * Values of the NonProtected argument taken by the pass helpers: 1 asks for the unprotected
     * sum, where the code-protect bits are ORed into the configuration values before summing, and
     * 0 asks for the protected sum.
     */
    final int NONPROT_CSUM = 1;
    final int PROT_CSUM = 0;
    /**
     * Indices into prgrec.Part.CodeWPRange as the protected pass uses them: entry 2 is the size of
     * one code-protect panel, and entry 3 is where the boot block ends and the first panel starts.
     */
    final int PANEL_SIZE_INDEX = 2;
    final int BOOT_SIZE_INDEX = 3;

    /**
     * Algorithm numbers picked by the low three bits of a Type value (Type & CPTYPE) in the pass
     * helpers' switch. For example, Type 0x25 selects CPSUMALL (5) and also carries the CPID flag
     * (0x20).
     */
    final int CPSUM = 0;
    final int CPXOR4 = 1;
    final int CPXNOR7 = 2;
    final int CPXNOR8 = 3;
    final int CPSUMXNOR7 = 4;
    final int CPSUMALL = 5;
    final int CPLOWERMEM = 6;
    /**
     * Flag bits above the algorithm bits that combine with them: CPFUSEDIFF selects the
     * differential fuse sum, CPID adds user IDs, CPFUSEMASK adds the fuse unused-bit masks, and
     * CPZEROSUM clears the accumulated sum so that only prgrec.Constant remains.
     */
    final int CPFUSEDIFF = 0x10;
    final int CPID = 0x20;
    final int CPFUSEMASK = 0x40;
    final int CPTYPE = 0x7;
    final int CPZEROSUM = 0x80;

    /**
     * Builds the memory accessor over the same assembly data and caches the device, device
     * database and checksum data from it. With null input only a log entry is made and every field
     * stays null. Each calculate method dereferences assemblyData directly, so on such an instance
     * they throw NullPointerException.
     */
    public ChecksumAlgorithmImpl(CommonAssemblyData assemblyData) {
        this.assemblyData = assemblyData;
        if (assemblyData != null) {
            checksummemory = new ChecksumMemoryImpl(assemblyData);
            picdevicedb = assemblyData.getDevice();
            checksumdevicedb = assemblyData.getChecksumDeviceDB();
            checksumdata = assemblyData.getChecksumData();
        } else {
            if (logger != null) {
                logger.logp(Level.INFO, this.getClass().getName(), "ChecksumAlgorithmImpl()","*** Failed Constructor - Assembly object is null! ");
            }
        }
    }

    /**
     * Runs the full two-pass calculation, which leaves the protected checksum in InfoRec.Checksum,
     * then returns it, or -1 when the InfoRec reports no checksum information. The haschecksum
     * test comes after the calculation, so memory is read and IDs may be rewritten even when -1 is
     * returned. For PIC32 parts whose type lacks the 0x80 bit, the device-ID bytes are added and
     * the total is negated.
     */
    @Override
    public long calculateChecksum() {
        boolean bReturn = true;
        long DeviceMask;
        long DeviceIdValue;
        long tempDIR;
        long temp;
        // The call returns nothing; its result is InfoRec.Checksum, written by the final protected
        // pass.
        checksum_Total_Checksum(assemblyData.getChecksumData().getInfoRec());
        if (assemblyData.getChecksumData().getInfoRec().haschecksum == false) {
            return -1;
        }
        if (assemblyData.getChecksumData().getInfoRec().family == Family.PIC32) {
            // 0x80 is the CPZEROSUM bit. Only when it is clear does a PIC32 result get the
            // device-ID adjustment, so a zero-sum part returns the stored value unchanged.
            if ((assemblyData.getChecksumData().getInfoRec().Part.CodeWPType[0].Value & 0x80) == 0) {
                long DIR = 0;
                long val = 0;
                DeviceMask = assemblyData.getChecksumData().getInfoRec().DevIDMask;
                DeviceIdValue = assemblyData.getChecksumData().getInfoRec().DevID;
                // Only the device-ID bits selected by DevIDMask count, and the four bytes of the
                // result are summed. For example, DIR 0x12345678 gives 0x12 + 0x34 + 0x56 + 0x78 =
                // 0x114.
                DIR = (DeviceMask) & (DeviceIdValue);
                tempDIR = ((DIR & 0xff000000) >> 24) + ((DIR & 0x00ff0000) >> 16) + ((DIR & 0x0000ff00) >> 8) + ((DIR) & 0x000000ff);
                assemblyData.getChecksumData().getInfoRec().Checksum += tempDIR;
                temp = assemblyData.getChecksumData().getInfoRec().Checksum;
                // Two's-complement negation narrowed to int. A stored sum of 0x114 becomes -0x114,
                // which is 0xFFFFFEEC in 32 bits, so adding the original sum back gives zero
                // modulo 2^32.
                assemblyData.getChecksumData().getInfoRec().Checksum = (int) (~temp + 1);
            }
        }
        return assemblyData.getChecksumData().getInfoRec().Checksum;
    }

    /**
     * Same flow as calculateChecksum, but through checksum_Buffer_Checksum, whose passes call
     * checksum_CalculateBufferChecksum. The result goes into the same InfoRec.Checksum field, so
     * this call and calculateChecksum overwrite each other's stored value.
     */
    @Override
    public long calculateBufferChecksum() {
        boolean bReturn = true;

        long DeviceMask;
        long DeviceIdValue;
        long tempDIR;
        long temp;
        checksum_Buffer_Checksum(assemblyData.getChecksumData().getInfoRec());
        // -1 tells callers there is no checksum. It is returned before the PIC32 adjustment, so
        // that adjustment never negates the -1.
        if (assemblyData.getChecksumData().getInfoRec().haschecksum == false) {
            return -1;

        }
        if (assemblyData.getChecksumData().getInfoRec().family == Family.PIC32) {
            if ((assemblyData.getChecksumData().getInfoRec().Part.CodeWPType[0].Value & 0x80) == 0) {
                long DIR = 0;
                long val = 0;
                DeviceMask = assemblyData.getChecksumData().getInfoRec().DevIDMask;
                DeviceIdValue = assemblyData.getChecksumData().getInfoRec().DevID;
                DIR = (DeviceMask) & (DeviceIdValue);
                // Device-ID bytes are added as unsigned 8-bit values. For example, ID 0x0A001053
                // under mask 0x0FFFFFFF adds 0x0A + 0x00 + 0x10 + 0x53 = 0x6D.
                tempDIR = ((DIR & 0xff000000) >> 24) + ((DIR & 0x00ff0000) >> 16) + ((DIR & 0x0000ff00) >> 8) + ((DIR) & 0x000000ff);
                assemblyData.getChecksumData().getInfoRec().Checksum += tempDIR;
                temp = assemblyData.getChecksumData().getInfoRec().Checksum;
                // Callers receive the negated total. With a total of 0x6D the result is -0x6D,
                // which is 0xFFFFFF93 in 32 bits.
                assemblyData.getChecksumData().getInfoRec().Checksum = (int) (~temp + 1);
            }
        }
        return assemblyData.getChecksumData().getInfoRec().Checksum;
    }

    /**
     * Reads one byte per address over the device's EEPROM data range, both ends included, and
     * returns the negated byte sum. SEE and SST families, and parts whose main partition has no
     * EEPROM data, get -1 instead.
     */
    @Override
    public long calculateEEPROMChecksum() {
        // Single byte checksum: two's complement of the sum of all EEPROM data bytes.
        long EESum = 0;
        ChecksumData.InfoRec prgrec = assemblyData.getChecksumData().getInfoRec();
        // Both conditions must hold: the main partition reports EEPROM data, and the family is
        // neither SEE nor SST.
        boolean hasEEData = assemblyData.getDevice().getMainPartition().hasEEData() && (prgrec.family != Family.SEE && prgrec.family != Family.SST);

        if (!hasEEData) {   // device has no EEPROM data to sum
            return -1;
        }
        long StartAddress = 0, EndAddress = 0, i;
        StartAddress = assemblyData.getDevice().getMainPartition().getMagicEEDataRange().first;
        EndAddress = assemblyData.getDevice().getMainPartition().getMagicEEDataRange().second;

        // The loop includes both range ends, so a range from 0 to 0xFF reads 256 bytes. Only the
        // low byte of each read is added.
        for (i = StartAddress; i <= EndAddress; i++) {
            long MemValue = 0;
            MemValue = checksummemory.memfuncs_ReadEEMemory((int) i, 1, prgrec);
            EESum += (MemValue & 0xff);
        }
        // Negation is done in long and narrowed to int, so any nonzero sum returns a negative
        // long. For example, bytes 0x12 and 0x34 sum to 0x46, and -70 is returned. An all-zero
        // range, or one whose end is below its start, returns 0.
        EESum = (int) (~EESum + 1);
        return EESum;
    }

    /**
     * Same shape as calculateEEPROMChecksum, but over the flash data range using
     * memfuncs_ReadFlashMemory. The guard returns -1 for SEE and SST families and for partitions
     * without flash data.
     */
    @Override
    public long calculateFlashDataChecksum() {
        long EESum = 0;
        ChecksumData.InfoRec prgrec = assemblyData.getChecksumData().getInfoRec();
        boolean hasFlashData = assemblyData.getDevice().getMainPartition().hasFlashData() && (prgrec.family != Family.SEE && prgrec.family != Family.SST);

        if (!hasFlashData) {   // device has no flash data to sum
            return -1;
        }
        long StartAddress = 0, EndAddress = 0, i;
        StartAddress = assemblyData.getDevice().getMainPartition().getFlashDataRange().first;
        EndAddress = assemblyData.getDevice().getMainPartition().getFlashDataRange().second;

        // One byte per address, both ends included. If the range's second value is below its
        // first, the loop does not run and 0 is returned.
        for (i = StartAddress; i <= EndAddress; i++) {
            long MemValue = 0;
            MemValue = checksummemory.memfuncs_ReadFlashMemory((int) i, 1, prgrec);
            EESum += (MemValue & 0xff);
        }
        // The returned value plus the byte sum is 0 modulo 2^32. For example, a sum of 0x1FE
        // returns -510.
        EESum = (int) (~EESum + 1);
        return EESum;
    }

    /**
     * Sums program memory between two addresses, both included, using the word width and byte
     * split of the part's family. The int result wraps silently on overflow. Callers pass the end
     * as a size or address minus 1. For dsPIC30, dsPIC33, PIC24 and PIC32 parts, auxiliary or boot
     * memory is added inside this helper, so it is counted again on each call.
     */
    private int checksum_SumProgramMemoryBlock(ChecksumData.InfoRec prgrec, long StartAddress, long EndAddress) {
        // Sums the program memory bytes of the given address range.
        int Sum = 0;
        // For the 16-bit families, addresses step by 2 and each read returns a 24-bit instruction
        // word whose three bytes are added. For example, 0x123456 adds 0x12 + 0x34 + 0x56 = 0x9C.
        if ((prgrec.family == Family.DSPIC30) || (prgrec.family == Family.PIC24) || (prgrec.family == Family.DSPIC33)) {
            for (long i = StartAddress; (i <= (EndAddress)); i = (i + 2)) {
                int MemValue = 0;
                MemValue = checksummemory.memfuncs_ReadProgramMemory((int) (i), 1, prgrec);
                Sum += (((MemValue & 0xff0000) >> 16) & 0xff) + (((MemValue & 0xff00) >> 8) & 0xff) + (MemValue & 0xff);
            }
            // Add the auxiliary memory, if the device has one
            long tempsum = 0;
            // Auxiliary memory is added only when AuxMemStartAddr is nonzero. It runs from that
            // address through AuxMemStartAddr + AuxMemsize inclusive in steps of 2, with the same
            // three-byte split. It accumulates in a long and is narrowed to int when added to Sum.
            if (prgrec.Part.AuxMemStartAddr != 0) {
                for (long i = prgrec.Part.AuxMemStartAddr; i <= prgrec.Part.AuxMemStartAddr + prgrec.Part.AuxMemsize; i = (i + 2)) {
                    int MemValue = 0;
                    MemValue = checksummemory.memfuncs_ReadProgramMemory((int) (i), 1, prgrec);
                    tempsum += (((MemValue & 0xff0000) >> 16) + ((MemValue & 0xff00) >> 8) + (MemValue & 0xff));
                }
            }
            Sum = (int) (Sum + tempsum);
        } else {
            if (prgrec.family == Family.PIC32) {
                // PIC32 offsets both ends by Part.MemAddr, so callers pass offsets from the start
                // of program memory. Addresses step by 4, and all four bytes of each 32-bit word
                // are added.
                for (long i = (StartAddress + prgrec.Part.MemAddr); (i <= ((prgrec.Part.MemAddr + EndAddress))); i = (i + 4)) {
                    int MemValue = 0;
                    MemValue = checksummemory.memfuncs_ReadProgramMemory((int) (i), 1, prgrec);
                    // Each byte is shifted down and then masked with 0xff because >> on an int
                    // copies the sign bit. For example, 0xFF000000 >> 24 is -1, and the mask turns
                    // it into 0xFF.
                    Sum += (((MemValue & 0xff000000) >> 24) & 0xff) + (((MemValue & 0x00ff0000) >> 16) & 0xff) + (((MemValue & 0x0000ff00) >> 8) & 0xff) + (MemValue & 0xff);
                }

                // For the PIC32MZ sub-family, boot memory is read over three fixed address ranges,
                // inclusive and in steps of 4, instead of the BootMemStartAddr and BootMemsize
                // fields used for other PIC32 parts.
                if ((picdevicedb).getSubFamily() == SubFamily.PIC32MZ)
                {    // PIC32MZ boot memory is summed over fixed address ranges
                    for (long i = 532676608; (i <= (532741887)); i = (i + 4)) {
                        int MemValue = 0;
                        MemValue = checksummemory.memfuncs_ReadBootMemory((int) (i), 1, prgrec);
                        Sum += (((MemValue & 0xff000000) >> 24) & 0xff) + (((MemValue & 0x00ff0000) >> 16) & 0xff) + (((MemValue & 0x0000ff00) >> 8) & 0xff) + (MemValue & 0xff);
                    }
                    for (long i = 532742144; (i <= (532758527)); i = (i + 4)) {
                        int MemValue = 0;
                        MemValue = checksummemory.memfuncs_ReadBootMemory((int) (i), 1, prgrec);
                        Sum += (((MemValue & 0xff000000) >> 24) & 0xff) + (((MemValue & 0x00ff0000) >> 16) & 0xff) + (((MemValue & 0x0000ff00) >> 8) & 0xff) + (MemValue & 0xff);
                    }

                    for (long i = 532807680; (i <= (532889599)); i = (i + 4)) {
                        int MemValue = 0;
                        MemValue = checksummemory.memfuncs_ReadBootMemory((int) (i), 1, prgrec);
                        Sum += (((MemValue & 0xff000000) >> 24) & 0xff) + (((MemValue & 0x00ff0000) >> 16) & 0xff) + (((MemValue & 0x0000ff00) >> 8) & 0xff) + (MemValue & 0xff);
                    }

                } else {
                    long tempsum = 0;
                    // Other PIC32 parts read boot memory from BootMemStartAddr through
                    // BootMemStartAddr + BootMemsize inclusive, four bytes per word. The bytes
                    // accumulate in a long before being added to Sum.
                    for (long i = prgrec.Part.BootMemStartAddr; (i <= ((prgrec.Part.BootMemStartAddr + prgrec.Part.BootMemsize))); i = (i + 4)) {
                        int MemValue = 0;
                        MemValue = checksummemory.memfuncs_ReadBootMemory((int) (i), 1, prgrec);
                        tempsum += (((MemValue & 0xff000000) >> 24) & 0xff) + (((MemValue & 0x00ff0000) >> 16) & 0xff) + (((MemValue & 0x0000ff00) >> 8) & 0xff) + (MemValue & 0xff);
                    }
                    Sum += tempsum;
                }
            } else {
                if (prgrec.family == Family.PIC18) {
                    // PIC18 addresses step by 2 with 16-bit reads, and the two bytes of each word
                    // are added. For example, 0xABCD adds 0xAB + 0xCD = 0x178.
                    for (long i = StartAddress; (i <= (EndAddress)); i = (i + 2)) {
                        int MemValue = 0;
                        MemValue = checksummemory.memfuncs_ReadProgramMemory((int) (i), 1, prgrec);
                        Sum += (((MemValue & 0xff00) >> 8) & 0xff) + (MemValue & 0xff);
                    }
                } else {
                    // SEE memory is read through the EE read path, one byte per address.
                    if (prgrec.family == Family.SEE) {
                        for (long i = StartAddress; (i <= (EndAddress)); i = (i + 1)) {
                            int MemValue = 0;
                            MemValue = checksummemory.memfuncs_ReadEEMemory((int) (i), 1, prgrec);
                            Sum += (MemValue & 0xff);
                        }
                    } else {
                        // Remaining families add whole words at each address rather than splitting
                        // them into bytes.
                        for (long i = StartAddress; (i <= (EndAddress)); i = (i + 1)) {
                            int MemValue = 0;
                            MemValue = checksummemory.memfuncs_ReadProgramMemory((int) (i), 1, prgrec);
                            // For family codes 0x80 and 0xA0, each word is first limited to
                            // MemRequiredBitsMask. For example, with a mask of 0x3FFF, a read of
                            // 0xFFFF adds 0x3FFF.
                            if ((picdevicedb).getFamilyCode() == 0x80 || (picdevicedb).getFamilyCode() == 0xA0) {
                                MemValue = MemValue & prgrec.Part.MemRequiredBitsMask;
                            }
                            Sum += MemValue;
                        }
                    }
                }
            }
        }
        // Overflow past 32 bits is not detected. The pass helpers keep 16 or 32 bits of their
        // final total.
        return Sum;
    }

    private void checksum_calculateSEEfamily(int NonProtected, ChecksumData.InfoRec prgrec) {
    }

    /**
     * Builds a hex string with one digit per user ID. Each ID is read, its unused bits are forced
     * to 1, the result is limited to the required bits, and only the low nibble is kept. With four
     * IDs holding nibbles 1, 2, 3 and 4 the string is "1234". ID 0 becomes the most significant
     * digit, matching the nibble order in which checksum_Total_Checksum writes IDs.
     */
    StringBuffer checksum_ChecksumIDStr(ChecksumData.InfoRec prgrec) {
        char[] temp = new char[10];
        StringBuffer sbf = new StringBuffer();

        String sTemp = null;
        for (int i = 0; i < prgrec.Part.IDSize; i++) {
            int ID = 0;
            ID = checksummemory.memfuncs_ReadID(i, 1, prgrec);

            if (i == 0) {
                sbf.insert(0, "");
            }

            // The value is at most 0xF, so %1X always yields exactly one upper-case hex digit per
            // ID.
            sTemp = String.format("%1X", ((ID | prgrec.Part.IDUnusedBitsMask) & prgrec.Part.IDRequiredBitsMask) & 0x0f);
            sbf.append(sTemp);
        }
        return sbf;
    }

    /*
     * Calculates the checksum of the device data with the code protection
     * bits treated as not protected.
     */
    @Override
    public int calculateUnprotectedChecksum ()
    {
        // Reloads the device data, presets Checksum to -1, and returns -1 when no checksum
        // information exists. Otherwise it runs one unprotected pass. Unlike
        // checksum_Total_Checksum, it writes no IDs and skips the protected pass, so
        // InfoRec.Checksum afterwards holds the unprotected value.
        ChecksumData.InfoRec prgrec = assemblyData.getChecksumData().getInfoRec();
        int NonProtected=1;
        // The preset is what the early return below reports for parts without checksum
        // information.
        prgrec.Checksum = -1;
        checksumdevicedb.FillDeviceDataToDataStructure();
        if(assemblyData.getChecksumData().getInfoRec().haschecksum == false)
        {
            return prgrec.Checksum;

        }

        // With NonProtected 1, the helper ORs the code-protect bits into the configuration values
        // and picks the unprotected Type and Len where the part allows it.
        checksum_CalculateChecksum(NonProtected,prgrec);
        // For PIC32 the device-ID byte sum is added and the total negated without the 0x80 test
        // used by calculateChecksum. For example, a masked ID of 0x12345678 adds 0x114 before
        // negation.
        if(assemblyData.getChecksumData().getInfoRec().family == Family.PIC32)
        {
            long DIR=0;
            long val=0;
            long DeviceMask = assemblyData.getChecksumData().getInfoRec().DevIDMask ;
            long DeviceIdValue = assemblyData.getChecksumData().getInfoRec().DevID;

            DIR = (DeviceMask) & (DeviceIdValue) ;
            long tempDIR =  ((DIR & 0xff000000 ) >> 24) +  ((DIR & 0x00ff0000) >> 16)+ ((DIR & 0x0000ff00)>> 8) + ((DIR)& 0x000000ff) ;

            assemblyData.getChecksumData().getInfoRec().Checksum +=tempDIR;
            long temp = assemblyData.getChecksumData().getInfoRec().Checksum;
            assemblyData.getChecksumData().getInfoRec().Checksum = (int) (~temp +1);

        }
        // Non-PIC32 results are the helper's value masked to 16 bits.
        return prgrec.Checksum;

    }

    /**
     * Two-pass checksum that can store its own result in the user IDs. Fuse words are evaluated
     * first when the part has any. If IdsAreChecksums is set, an unprotected pass computes a
     * checksum that is written into the ID locations in a family-specific layout. After the
     * reload, the protected pass runs, and its result is the one left in InfoRec.Checksum.
     */
    void checksum_Total_Checksum(ChecksumData.InfoRec prgrec) {
        int i, ID;
        // Fuse evaluation runs only for parts with configuration words.
        if (prgrec.Part.FuseSize != 0) {
            checksum_EvalFuseWord(prgrec);
        }
        if (prgrec.IdsAreChecksums) {
            // The unprotected value, not the protected one, is what gets written into the IDs
            // below.
            checksum_CalculateChecksum(1, prgrec);
            if ((prgrec.family == Family.PIC18) && (!prgrec.Part.ROMlessPart)) {
                // PIC18 stores two checksum nibbles per even ID. IDs from IDSize - 2 down to 4 are
                // zeroed first, so only IDs 0 and 2 carry checksum data; with IDSize 8, IDs 6 and
                // 4 are cleared.
                ID = 0;
                // Clear the IDs beyond the first four
                for (i = (prgrec.Part.IDSize - 2); i >= 4; i -= 2) {
                    checksummemory.memfuncs_WriteID(i, 1, ID, prgrec);
                }
                // Write the checksum nibbles into IDs 2 and 0
                for (ID = 0, i = 3; i >= 0; i -= 2) {
                    // For checksum 0xABCD: i = 3 uses shifts 0 and 4, giving (0xD << 8) | 0xC =
                    // 0x0D0C for ID 2. i = 1 uses shifts 8 and 12, giving (0xB << 8) | 0xA =
                    // 0x0B0A for ID 0. The PIC18 ID step of the pass helper reads bits 8-11 and
                    // 0-3 of even IDs back.
                    int shift = (3 - i) * 4;
                    ID = (((prgrec.Checksum >> shift) & 0xf) << 8);
                    shift += 4;
                    ID |= (prgrec.Checksum >> shift) & 0xf;
                    checksummemory.memfuncs_WriteID((i - 1), 1, ID, prgrec);
                }
            } else {
                // dsPIC30, dsPIC33 and PIC24 parts with a user ID area store the whole checksum
                // value in a single ID at AddressToAddChksum, after clearing.
                if (((prgrec.family == Family.DSPIC30) || (prgrec.family == Family.DSPIC33) || (prgrec.family == Family.PIC24)) && ((picdevicedb).getMainPartition()).hasUserID()) {
                    ID = 0;

                    // When the user ID range spans more than 16 address units, only the target ID
                    // is zeroed. Otherwise every index from IDSize down to 0, inclusive, is
                    // zeroed.
                    if ((picdevicedb.getMainPartition().getUserIDRange().second - picdevicedb.getMainPartition().getUserIDRange().first) > 8 * 2) {
                        checksummemory.memfuncs_WriteID((int) (prgrec.AddressToAddChksum), 1, ID, prgrec);
                    } else {
                        for (i = (prgrec.Part.IDSize); i >= 0; i--) {
                            checksummemory.memfuncs_WriteID(i, 1, ID, prgrec);
                        }
                    }
                    // The full int checksum is written as one value, into the slot at
                    // AddressToAddChksum that the large-range case cleared.
                    ID = prgrec.Checksum;
                    i = 0;
                    checksummemory.memfuncs_WriteID((int) (i + prgrec.AddressToAddChksum), 1, ID, prgrec);
                } else {
                    // Remaining families spread the checksum one nibble per ID, with the last ID
                    // holding the lowest nibble. For example, IDSize 4 and checksum 0x1234 give
                    // ID0 = 1, ID1 = 2, ID2 = 3 and ID3 = 4, each also limited by
                    // IDRequiredBitsMask. PIC32 computes these values but writes none.
                    if (prgrec.Part.IDSize > 0) {
                        for (i = (prgrec.Part.IDSize - 1); i >= 0; i--) {
                            // shift = 4 * (IDSize - 1 - i), so ID i takes the nibble at that bit
                            // position.
                            int shift = (prgrec.Part.IDSize - i - 1);
                            shift *= 4;
                            ID = prgrec.Checksum >> shift;
                            ID &= prgrec.Part.IDRequiredBitsMask;
                            ID &= 0x0f;
                            if (prgrec.family != Family.PIC32) {
                                checksummemory.memfuncs_WriteID(i, 1, ID, prgrec);
                            }
                        }
                    }
                }
            }
        }
        // Reload the device data after the checksum IDs have been written
        checksumdevicedb.FillDeviceDataToDataStructure();

        // And calculate the protected checksum
        checksum_CalculateChecksum(0, prgrec);
    }

    /**
     * Buffer counterpart of checksum_Total_Checksum, reached from calculateBufferChecksum. It has
     * the same ID layout and the same order of steps, but both passes call
     * checksum_CalculateBufferChecksum. It can also rewrite the user IDs before the protected
     * pass.
     */
    void checksum_Buffer_Checksum(ChecksumData.InfoRec prgrec) {
        int i, ID;
        // Fuse evaluation is skipped for parts without configuration words.
        if (prgrec.Part.FuseSize != 0) {
            checksum_EvalFuseWord(prgrec);
        }
        if (prgrec.IdsAreChecksums) {
            // The unprotected buffer pass runs first, and its result is what the branches below
            // store in the IDs.
            checksum_CalculateBufferChecksum(1, prgrec);
            if ((prgrec.family == Family.PIC18) && (!prgrec.Part.ROMlessPart)) {
                // Zeroes PIC18 IDs from IDSize - 2 down to 4 in steps of 2, leaving IDs 0 and 2
                // for the checksum.
                ID = 0;
                // Clear the IDs beyond the first four
                for (i = prgrec.Part.IDSize - 2; i >= 4; i -= 2) {
                    checksummemory.memfuncs_WriteID(i, 1, ID, prgrec);
                }
                // Write the checksum nibbles into IDs 2 and 0
                for (ID = 0, i = 3; i >= 0; i -= 2) {
                    // For checksum 0x1F2E, ID 2 gets (0xE << 8) | 0x2 = 0x0E02, and ID 0 gets (0xF
                    // << 8) | 0x1 = 0x0F01.
                    int shift = (3 - i) * 4;
                    ID = (((prgrec.Checksum >> shift) & 0x0f) << 8);
                    shift += 4;
                    ID |= (prgrec.Checksum >> shift) & 0x0f;
                    checksummemory.memfuncs_WriteID((i - 1), 1, ID, prgrec);
                }
            } else {
                // Requires both a 16-bit family and a user ID area in the main partition. Other
                // 16-bit parts fall through to the nibble-per-ID layout below.
                if (((prgrec.family == Family.DSPIC30) || (prgrec.family == Family.DSPIC33) || (prgrec.family == Family.PIC24)) && ((picdevicedb).getMainPartition()).hasUserID()) {
                    ID = 0;
                    // A span of 8 * 2 = 16 is the threshold between clearing only the target slot
                    // and clearing IDs IDSize down to 0.
                    if ((picdevicedb.getMainPartition().getUserIDRange().second - picdevicedb.getMainPartition().getUserIDRange().first) > 8 * 2) {
                        checksummemory.memfuncs_WriteID((int) (prgrec.AddressToAddChksum), 1, ID, prgrec);
                    } else {
                        for (i = (prgrec.Part.IDSize); i >= 0; i--) {
                            checksummemory.memfuncs_WriteID(i, 1, ID, prgrec);
                        }
                    }
                    // The whole checksum goes into the single slot at AddressToAddChksum.
                    ID = prgrec.Checksum;
                    i = 0;
                    checksummemory.memfuncs_WriteID((int) (i + prgrec.AddressToAddChksum), 1, ID, prgrec);
                } else {
                    // IDSize 0 writes nothing. For IDSize 3 and checksum 0xABC, ID0 = 0xA, ID1 =
                    // 0xB and ID2 = 0xC before masking.
                    if (prgrec.Part.IDSize > 0) {
                        for (i = (prgrec.Part.IDSize - 1); i >= 0; i--) {
                            int shift = (prgrec.Part.IDSize - i - 1);
                            shift *= 4;
                            ID = prgrec.Checksum >> shift;
                            ID &= prgrec.Part.IDRequiredBitsMask;
                            ID &= 0x0f;
                            if (prgrec.family != Family.PIC32) {
                                checksummemory.memfuncs_WriteID(i, 1, ID, prgrec);
                            }
                        }
                    }
                }
            }
        }
        // Reload the device data after the checksum IDs have been written
        checksumdevicedb.FillDeviceDataToDataStructure();

        // And calculate the protected checksum
        checksum_CalculateBufferChecksum(0, prgrec);
    }

    /**
     * Splits a 14-bit word into 7-bit halves, bits 7-13 and bits 0-6, and returns the complement
     * of their XOR over the whole int, so the upper bits of the result are set. For example,
     * 0x1234 has halves 0x24 and 0x34, their XOR is 0x10, and the result is 0xFFFFFFEF (-17). Only
     * the pass helper's final mask limits the sum of such values.
     */
    int checksum_XNOR7(int data) {
        int Hi = data & 0x3f80;
        Hi >>= 7;
        int Lo = data & 0x007f;

        return ~(Hi ^ Lo);
    }

    /**
     * Puts the complement of the XOR of the high and low bytes in the low byte, and the full
     * complement shifted left by 8 above it. For example, 0x1234 gives XOR 0x26, low byte 0xD9,
     * and result 0xFFFFD9D9.
     */
    int checksum_XNOR8(int data) {
        int Hi = data & 0xff00;
        Hi >>= 8;
        int Lo = data & 0x00ff;
        return (~(Hi ^ Lo) & 0xFF) | (~(Hi ^ Lo) << 8);
    }

    /**
     * XOR of the three low nibbles, which is always 0 to 15. For example, 0x234 gives 2 ^ 3 ^ 4 =
     * 5, and 0x123 gives 0.
     */
    int checksum_XOR4(int data) {
        int Hi = ((data) >> 8) & 0xf;
        int Md = ((data) >> 4) & 0xf;
        int Lo = (data) & 0xf;
        return (Hi ^ Md ^ Lo) & 0xf;
    }

    /**
     * Reads the configuration words into local buffers and sets their unused bits to 1, using
     * family-specific read patterns that mirror those of the pass helpers. Part.FuseSize in prgrec
     * is changed when it exceeds the buffer size.
     */
    @Override
    public void checksum_EvalFuseWord(ChecksumData.InfoRec prgrec) {
        int i, y;
        int FuseValue[] = new int[1024], FuseValue_Part2[] = new int[1024];
        long offset;
        for (i = 0; i < 1024; i++) {
            FuseValue[i] = 0;
        }
        // The buffers hold 1024 entries. A larger FuseSize is replaced with 32 in prgrec itself,
        // so every later user of the part record sees 32.
        if (prgrec.Part.FuseSize > 1024) {
            // Fuse count larger than the buffer: fall back to 32 entries
            prgrec.Part.FuseSize = 32;
        }
        if (prgrec.family == Family.PIC18) {
            // PIC18 fuses are read as FuseSize / 2 16-bit words, each at byte offset 2 * y.
            for (y = 0; y < (prgrec.Part.FuseSize / 2); y++) {
                FuseValue[y] = checksummemory.memfuncs_ReadFuses(y * 2, (prgrec.Part.FuseSize / 2), prgrec);
            }
            for (i = 0; i < (prgrec.Part.FuseSize / 2); i++) {
                // Word i gets mask byte 2i in bits 0-7 and byte 2i + 1 in bits 8-15. For example,
                // masks 0x0F and 0xC0 turn word 0x1200 into 0xD20F.
                FuseValue[i] = FuseValue[i] | prgrec.Part.FuseUnusedBitsMask[i * 2];
                FuseValue[i] = FuseValue[i] | (prgrec.Part.FuseUnusedBitsMask[(i * 2) + 1]) << 8;
            }
        } else {
            // Single-partition dsPIC33 parts read one entry per fuse index and set the unused bits
            // per index.
            if ((prgrec.family == Family.DSPIC33) && (prgrec.Part.dual_partition_device == false)) {
                for (y = 0; y < prgrec.Part.FuseSize; y++) {
                    FuseValue[y] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                }
                for (i = 0; i < (prgrec.Part.FuseSize); i++) {
                    FuseValue[i] = FuseValue[i] | prgrec.Part.FuseUnusedBitsMask[i];
                }

            } else {
                if (prgrec.family == Family.PIC32) {
                    // PIC32 reads at byte offsets 0, 4, 8 and so on into FuseValue[y], leaving the
                    // entries between them 0, before the unused mask is applied to every index
                    // below FuseSize.
                    for (y = 0; y < prgrec.Part.FuseSize; y = y + 4) {
                        FuseValue[y] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                    }
                    for (i = 0; i < (prgrec.Part.FuseSize); i++) {
                        FuseValue[i] = FuseValue[i] | prgrec.Part.FuseUnusedBitsMask[i];
                    }
                } else {
                    if (prgrec.Part.dual_partition_device) {
                        // Dual-partition parts read from the configuration range of the partition
                        // entry named "only" when not in dual mode. In dual mode they read into
                        // the second buffer from the "second" entry.
                        offset = this.picdevicedb.getIDOntoPartition().get("only").getDCRRange().first;
                        if (!prgrec.Part.dual_partition_mode) {
                            for (y = 0; y < prgrec.Part.FuseSize; y = y + 4) {
                                FuseValue[y] = checksummemory.memfuncs_ReadFuses(((int) offset + y), prgrec.Part.FuseSize, prgrec);
                            }
                            for (i = 0; i < (prgrec.Part.FuseSize); i++) {
                                FuseValue[i] = FuseValue[i] | prgrec.Part.FuseUnusedBitsMask[i];
                            }
                        } else {
                            offset = this.picdevicedb.getIDOntoPartition().get("second").getDCRRange().first;
                            for (y = 0; y < prgrec.Part.FuseSize; y = y + 4) {
                                FuseValue_Part2[y] = checksummemory.memfuncs_ReadFuses(((int) offset + y), prgrec.Part.FuseSize, prgrec);
                            }
                            for (i = 0; i < (prgrec.Part.FuseSize); i++) {
                                FuseValue_Part2[i] = FuseValue_Part2[i] | prgrec.Part.FuseUnusedBitsMask[i];
                            }
                        }
                    } else {
                        // All other families read one fuse per index starting at offset 0.
                        for (y = 0; y < prgrec.Part.FuseSize; y++) {
                            FuseValue[y] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                        }
                        for (i = 0; i < (prgrec.Part.FuseSize); i++) {
                            FuseValue[i] = FuseValue[i] | prgrec.Part.FuseUnusedBitsMask[i];
                        }
                    }
                }
            }
        }
    }

    /**
     * One checksum pass. It reads the configuration words and splits them into bytes, picks Type
     * and Len, and sums program memory by the selected algorithm or by protected panels. It then
     * adds configuration bytes (once per partition), IDs and mask-set constants, masks to 16 or 32
     * bits, and stores the result in prgrec.Checksum. Besides Checksum, it can rewrite
     * FuseRequiredBitsMask, CodeWPAddr and CodeWPType[0] in prgrec.
     */
    void checksum_CalculateChecksum(int NonProtected, ChecksumData.InfoRec prgrec) {
        int i, y, j, Csum = 0, FuseSum, p;
        int FuseValue[] = new int[1024], FuseValue_Part2[] = new int[1024];
        int Type = 0, MemValue, LoopCount, BitNumber, PartitionCount;
        char[] temp = new char[50];
        int SaveCodeWPType = 0;
        long offset, p1start, p1end, p2start, p2end, Len;

        // The device name is read once here so it can be matched against the single part that gets
        // -1 near the end.
        String device_failing = assemblyData.getDevice().getName();

        // SEE parts skip configuration, IDs and constants. The sum covers addresses 0 to MemSize -
        // 1 and is kept to 16 bits; for example, a byte sum of 0x12345 is stored as 0x2345.
        if (prgrec.family == Family.SEE) {

            SaveCodeWPType = (int) prgrec.Part.CodeWPType[0].Value;
            Csum = checksum_SumProgramMemoryBlock(prgrec, 0L, prgrec.Part.MemSize - 1);
            Csum &= 0xffff;
            // And finally write local checksum variable to the device drivers one
            prgrec.Checksum = Csum;
            prgrec.Part.CodeWPType[0].Value = SaveCodeWPType;
            return;
        }

        // Everything that depends on configuration words, including the choice of Type and Len,
        // happens only when FuseSize is nonzero. Without them, Type stays 0 (CPSUM) and
        // SaveCodeWPType stays 0, so the final restore writes 0 into CodeWPType[0].
        if (prgrec.Part.FuseSize != 0) {
            // Save the code protect type; it is restored at the end.
            SaveCodeWPType = (int) prgrec.Part.CodeWPType[0].Value;
            // Need to set default FuseValue[i] for ones without Fuses 'config option'
            for (i = 0; i < 1024; FuseValue[i++] = 0) {
                ;
            }
            // PIC18 words are read into the first FuseSize / 2 slots.
            if (prgrec.family == Family.PIC18) {
                for (y = 0; y < (prgrec.Part.FuseSize / 2); y++) {
                    FuseValue[y] = checksummemory.memfuncs_ReadFuses(y * 2, (prgrec.Part.FuseSize / 2), prgrec);
                }
                // Now expand down the buffer...
                for (j = prgrec.Part.FuseSize - 1; j > 0; j -= 2) {
                    // The expansion runs from the top, so each word is read before its slot is
                    // overwritten. For example, with FuseSize 4 and words 0x1234 and 0x5678, j = 3
                    // writes 0x56 to [3] and 0x78 to [2], then j = 1 writes 0x12 to [1] and 0x34
                    // to [0].
                    FuseValue[j] = (FuseValue[j / 2] & 0xff00) >> 8;
                    FuseValue[j] = FuseValue[j] & 0xff;
                    FuseValue[j - 1] = (FuseValue[j / 2] & 0x00ff);
                    FuseValue[j - 1] = FuseValue[j - 1] & 0xff;
                }
            } else {
                // Non-dual dsPIC30, dsPIC33 and PIC24 parts, except those with mask set SABC, hold
                // 16-bit configuration words that are split into two bytes each.
                if (((prgrec.family == Family.DSPIC30) || (prgrec.family == Family.DSPIC33) || (prgrec.family == Family.PIC24)) && (prgrec.Part.dual_partition_device == false && !picdevicedb.getElse("masksetid", "").equals("SABC"))) {
                    // y steps by 2 as the read address, while the words land in consecutive slots
                    // y / 2.
                    for (y = 0; y < prgrec.Part.FuseSize * 2; y = y + 2) {
                        FuseValue[y / 2] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                    }

                    // Split each 16-bit config word into bytes, high byte first
                    for (j = (prgrec.Part.FuseSize * 2) - 1; j > 0; j -= 2) {
                        // Word k becomes bytes [2k] (high) and [2k + 1] (low); for example, 0xABCD
                        // gives 0xAB and then 0xCD. The top-down order keeps unread words intact,
                        // as in the PIC18 case.
                        FuseValue[j] = FuseValue[j / 2];
                        FuseValue[j] = FuseValue[j] & 0xff;
                        FuseValue[j - 1] = (FuseValue[j / 2] & 0xff00) >> 8;
                        FuseValue[j - 1] = FuseValue[j - 1] & 0xff;
                    }
                    for (j = 0; j < (prgrec.Part.FuseSize * 2); j += 2) {
                        // The required-bit masks are split in place in prgrec, reading the 16-bit
                        // mask for word k from index 2k. Afterwards the array holds one byte mask
                        // per index, aligned with FuseValue; for example, mask 0x3F80 becomes 0x3F
                        // and 0x80.
                        prgrec.Part.FuseRequiredBitsMask[j + 1] = prgrec.Part.FuseRequiredBitsMask[j] & 0xff;
                        prgrec.Part.FuseRequiredBitsMask[j] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff00) >> 8;
                        prgrec.Part.FuseRequiredBitsMask[j] = prgrec.Part.FuseRequiredBitsMask[j] & 0xff;
                    }
                } else {
                    if (prgrec.family == Family.PIC32) {

                        // PIC32 reads one 32-bit word per 4 bytes of FuseSize into consecutive
                        // slots. In the unprotected pass, the word whose byte offset equals
                        // CodeWPAddr gets the CodeWPBits set.
                        for (y = 0; y < prgrec.Part.FuseSize; y = y + 4) {
                            FuseValue[y / 4] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                            if (y == prgrec.Part.CodeWPAddr) {
                                if (NonProtected == 1) {
                                    FuseValue[y / 4] = FuseValue[y / 4] | prgrec.Part.CodeWPBits;
                                }
                            }
                        }


                        // Expand each 32-bit config word into bytes
                        for (j = (prgrec.Part.FuseSize * 4) - 1; j > 0; j -= 4) {
                            p = 0;
                            if (j < 4) {
                                p = 0;
                            } else {
                                p = j / 4;
                            }
                            // 32-bit words are split most significant byte first; for example,
                            // word 0x11223344 in slot 0 yields [0] = 0x11, [1] = 0x22, [2] = 0x33
                            // and [3] = 0x44. The loop walks FuseSize * 4 entries from the top,
                            // taking word j / 4, so the lower slots are read before they are
                            // overwritten.
                            FuseValue[j] = FuseValue[p];
                            FuseValue[j] = FuseValue[j] & 0xff;
                            FuseValue[j - 1] = (FuseValue[p] & 0xff00) >> 8;
                            FuseValue[j - 1] = FuseValue[j - 1] & 0xff;
                            FuseValue[j - 2] = (FuseValue[p] & 0x00ff0000) >> 16;
                            FuseValue[j - 2] = FuseValue[j - 2] & 0xff;
                            // The & 0xff after the 24-bit shift removes the sign bits that >>
                            // spreads when the top byte is 0x80 or higher.
                            FuseValue[j - 3] = (FuseValue[p] & 0xff000000) >> 24;
                            FuseValue[j - 3] = FuseValue[j - 3] & 0xff;
                        }
                        for (j = 0; j < (prgrec.Part.FuseSize * 4); j += 4) {
                            // The required-bit masks get the same split, in place in prgrec, with
                            // each 32-bit mask read from an index that is a multiple of 4. For
                            // example, mask 0xFFFF00FF becomes 0xFF, 0xFF, 0x00 and 0xFF.
                            prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j];
                            prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j + 3] & 0xff;
                            prgrec.Part.FuseRequiredBitsMask[j + 2] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff00) >> 8;
                            prgrec.Part.FuseRequiredBitsMask[j + 2] = prgrec.Part.FuseRequiredBitsMask[j + 2] & 0xff;
                            prgrec.Part.FuseRequiredBitsMask[j + 1] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff0000) >> 16;
                            prgrec.Part.FuseRequiredBitsMask[j + 1] = prgrec.Part.FuseRequiredBitsMask[j + 1] & 0xff;
                            prgrec.Part.FuseRequiredBitsMask[j] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff000000) >> 24;
                            prgrec.Part.FuseRequiredBitsMask[j] = prgrec.Part.FuseRequiredBitsMask[j] & 0xff;
                        }
                    } else {
                        if (prgrec.Part.dual_partition_device) {
                            if (prgrec.Part.dual_partition_mode) {
                                // Dual-partition parts read from the configuration range of the
                                // "first" partition entry in dual mode and of the "only" entry
                                // otherwise, adding the range start to each byte offset.
                                offset = this.picdevicedb.getIDOntoPartition().get("first").getDCRRange().first;
                            } else {
                                offset = this.picdevicedb.getIDOntoPartition().get("only").getDCRRange().first;
                            }

                            // The unprotected pass ORs CodeWPBits into the word whose byte offset
                            // equals CodeWPAddr, as on PIC32.
                            for (y = 0; y < prgrec.Part.FuseSize; y = y + 4) {
                                FuseValue[y / 4] = checksummemory.memfuncs_ReadFuses(((int) offset + y), prgrec.Part.FuseSize, prgrec);
                                if (y == prgrec.Part.CodeWPAddr) {
                                    if (NonProtected == 1) {
                                        FuseValue[y / 4] = FuseValue[y / 4] | prgrec.Part.CodeWPBits;
                                    }
                                }
                            }
                            // Expand each 32-bit config word into bytes
                            for (j = (prgrec.Part.FuseSize * 4) - 1; j > 0; j -= 4) {
                                p = 0;
                                if (j < 4) {
                                    p = 0;
                                } else {
                                    p = j / 4;
                                }
                                FuseValue[j] = FuseValue[p];
                                FuseValue[j] = FuseValue[j] & 0xff;
                                FuseValue[j - 1] = (FuseValue[p] & 0xff00) >> 8;
                                FuseValue[j - 1] = FuseValue[j - 1] & 0xff;
                                FuseValue[j - 2] = (FuseValue[p] & 0x00ff0000) >> 16;
                                FuseValue[j - 2] = FuseValue[j - 2] & 0xff;
                                FuseValue[j - 3] = (FuseValue[p] & 0xff000000) >> 24;
                                FuseValue[j - 3] = FuseValue[j - 3] & 0xff;
                            }
                            for (j = 0; j < (prgrec.Part.FuseSize * 4); j += 4) {
                                prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j];
                                prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j + 3] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j + 2] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff00) >> 8;
                                prgrec.Part.FuseRequiredBitsMask[j + 2] = prgrec.Part.FuseRequiredBitsMask[j + 2] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j + 1] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff0000) >> 16;
                                prgrec.Part.FuseRequiredBitsMask[j + 1] = prgrec.Part.FuseRequiredBitsMask[j + 1] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff000000) >> 24;
                                prgrec.Part.FuseRequiredBitsMask[j] = prgrec.Part.FuseRequiredBitsMask[j] & 0xff;
                            }

                            // In dual mode, the second partition's words are read and split the
                            // same way into FuseValue_Part2, which the fuse summing loop uses on
                            // its second pass. The masks are not split again, so both passes share
                            // the masks split above.
                            if (prgrec.Part.dual_partition_mode) {

                                offset = this.picdevicedb.getIDOntoPartition().get("second").getDCRRange().first;
                                for (y = 0; y < prgrec.Part.FuseSize; y = y + 4) {
                                    FuseValue_Part2[y / 4] = checksummemory.memfuncs_ReadFuses(((int) offset + y), prgrec.Part.FuseSize, prgrec);
                                    if (y == prgrec.Part.CodeWPAddr) {
                                        if (NonProtected == 1) {
                                            FuseValue_Part2[y / 4] = FuseValue_Part2[y / 4] | prgrec.Part.CodeWPBits;
                                        }
                                    }
                                }

                                // Expand each 32-bit config word of the second partition into bytes
                                for (j = (prgrec.Part.FuseSize * 4) - 1; j > 0; j -= 4) {
                                    p = 0;
                                    if (j < 4) {
                                        p = 0;
                                    } else {
                                        p = j / 4;
                                    }
                                    FuseValue_Part2[j] = FuseValue_Part2[p];
                                    FuseValue_Part2[j] = FuseValue_Part2[j] & 0xff;
                                    FuseValue_Part2[j - 1] = (FuseValue_Part2[p] & 0xff00) >> 8;
                                    FuseValue_Part2[j - 1] = FuseValue_Part2[j - 1] & 0xff;
                                    FuseValue_Part2[j - 2] = (FuseValue_Part2[p] & 0x00ff0000) >> 16;
                                    FuseValue_Part2[j - 2] = FuseValue_Part2[j - 2] & 0xff;
                                    FuseValue_Part2[j - 3] = (FuseValue_Part2[p] & 0xff000000) >> 24;
                                    FuseValue_Part2[j - 3] = FuseValue_Part2[j - 3] & 0xff;
                                }
                            }
                        } else if (picdevicedb.getElse("masksetid", "").equals("SABC")) {
                            // SABC parts read FuseSize 32-bit words at byte offsets 0, 4, and so
                            // on up to 4 * FuseSize, whereas PIC32 reads FuseSize / 4 words.
                            // Values and masks are then split most significant byte first.
                            for (y = 0; y < prgrec.Part.FuseSize * 4; y = y + 4) {
                                FuseValue[y / 4] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                                if (y == prgrec.Part.CodeWPAddr) {
                                    if (NonProtected == 1) {
                                        FuseValue[y / 4] = FuseValue[y / 4] | prgrec.Part.CodeWPBits;
                                    }
                                }
                            }

                            // Expand each 32-bit config word into bytes
                            for (j = (prgrec.Part.FuseSize * 4) - 1; j > 0; j -= 4) {
                                p = 0;
                                if (j < 4) {
                                    p = 0;
                                } else {
                                    p = j / 4;
                                }
                                FuseValue[j] = FuseValue[p];
                                FuseValue[j] = FuseValue[j] & 0xff;
                                FuseValue[j - 1] = (FuseValue[p] & 0xff00) >> 8;
                                FuseValue[j - 1] = FuseValue[j - 1] & 0xff;
                                FuseValue[j - 2] = (FuseValue[p] & 0x00ff0000) >> 16;
                                FuseValue[j - 2] = FuseValue[j - 2] & 0xff;
                                FuseValue[j - 3] = (FuseValue[p] & 0xff000000) >> 24;
                                FuseValue[j - 3] = FuseValue[j - 3] & 0xff;
                            }
                            for (j = 0; j < (prgrec.Part.FuseSize * 4); j += 4) {
                                prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j];
                                prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j + 3] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j + 2] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff00) >> 8;
                                prgrec.Part.FuseRequiredBitsMask[j + 2] = prgrec.Part.FuseRequiredBitsMask[j + 2] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j + 1] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff0000) >> 16;
                                prgrec.Part.FuseRequiredBitsMask[j + 1] = prgrec.Part.FuseRequiredBitsMask[j + 1] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff000000) >> 24;
                                prgrec.Part.FuseRequiredBitsMask[j] = prgrec.Part.FuseRequiredBitsMask[j] & 0xff;
                            }

                        } else {
                            // Other parts read one fuse word per index, left unsplit, and the fuse
                            // summing loop masks the whole words.
                            for (y = 0; y < prgrec.Part.FuseSize; y++) {
                                FuseValue[y] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                            }
                        }
                    }
                }
            }
            String maskset = picdevicedb.getElse("masksetid", "");
            // TQrule mask sets make the chosen length cover the whole program memory (Len =
            // MemSize) rather than the code-protect range. The list includes SABC but not WAC07 or
            // WACU, unlike the isTLAH list used later.
            boolean TQrule = "TQAH".equals(maskset)
                    || "TLAH".equals(maskset)
                    || "SAAA".equals(maskset)
                    || "SABC".equals(maskset)
                    || "SAB04".equals(maskset);
            // ROMless parts add no program memory through the switch, because Type 0 with Len 0
            // makes CPSUM sum the empty range 0 to -1.
            if ((prgrec.Part.ROMlessPart)) {   // No program memory to sum
                Type = 0;
                Len = 0;
            } else {
                // The non-short-circuit & evaluates all three tests. The branch holds only for the
                // unprotected pass on parts with no auxiliary memory that are not dual-partition.
                if ((NonProtected != 0) & (prgrec.Part.AuxMemStartAddr == 0) & !prgrec.Part.dual_partition_device) {  // Unprotected checksum
                    Type = (int) prgrec.Part.CodeWPType[1].Value;
                    Len = prgrec.Part.CodeWPRange[1].Value;
                    if (TQrule) {
                        Len = prgrec.Part.MemSize;   // Sum the entire memory region
                    }
                    if (maskset.equals("SABC") || maskset.equals("TLAY")) {
                        // SABC and TLAY set Len to twice the memory size minus one, after the
                        // TQrule step; for example, MemSize 0x8000 gives Len 0xFFFF.
                        Len = prgrec.Part.MemSize * 2 - 1;
                    }

                } else {
                    if (prgrec.CodeProtectedBuffer) {
                        // Buffer is code protected: sum all of program memory
                        Type = (int) prgrec.Part.CodeWPType[0].Value;
                        Type &= ~0x07;            // Clear type bits
                        // The low three bits become 5 (CPSUMALL) while the flag bits are kept; for
                        // example, a stored type 0x61 becomes 0x65.
                        Type |= 0x05;
                        Len = prgrec.Part.CodeWPRange[0].Value;
                    } else {
                        // GSS-protected parts that are not dual-partition sum the full memory
                        // using the protected type.
                        if ((prgrec.Part.GSS_protected != 0) & !prgrec.Part.dual_partition_device) {
                            Len = prgrec.Part.MemSize;   // Sum the entire memory region
                            Type = (int) prgrec.Part.CodeWPType[0].Value;
                        } else {
                            if (prgrec.Part.dual_partition_device || TQrule) {
                                // Dual-partition and TQrule parts sum the full memory, doubled
                                // minus one for SABC and TLAY.
                                Len = prgrec.Part.MemSize;
                                if (maskset.equals("SABC") || maskset.equals("TLAY")) {
                                    Len = prgrec.Part.MemSize * 2 - 1;
                                }
                                Type = (int) prgrec.Part.CodeWPType[0].Value;
                                // In the unprotected pass these parts use Type 0, plain CPSUM with
                                // no flag bits, so no IDs, fuse masks, differential fuse sum or
                                // zeroing apply.
                                if (NonProtected == 1) {
                                    Type = 0;
                                }
                            } else {
                                // Default case: the protected type and range from entry 0.
                                Type = (int) prgrec.Part.CodeWPType[0].Value;
                                Len = prgrec.Part.CodeWPRange[0].Value;
                            }
                        }
                    }
                }
            }
        } else {
            // Device has no config bits: sum the whole memory
            Len = prgrec.Part.MemSize;

        }

        // Protected pass for families other than dsPIC30, dsPIC33 and PIC24 that have boot-block
        // protect bits and no GSS protection. It sums the boot block and the protected panels
        // instead of running the switch.
        if ((NonProtected == 0) & (prgrec.Part.CodeProtectBootBits != 0) & (prgrec.Part.GSS_protected == 0) & (prgrec.family != Family.DSPIC33) & (prgrec.family != Family.DSPIC30) & (prgrec.family != Family.PIC24)) {
            // Add each code protected block to the checksum
            BitNumber = 0;
            // Equal boot entries mean the boot block from 0 to its size - 1 is summed. Otherwise
            // CodeWPType[0] takes the value of entry 3 until the final restore.
            if (prgrec.Part.CodeProtectBoot[0].Value == prgrec.Part.CodeProtectBoot[1].Value) {
                Csum += checksum_SumProgramMemoryBlock(prgrec, 0, prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value - 1);
                // At this point we know the sum of the BOOT code
            } else {
                prgrec.Part.CodeWPType[0].Value = prgrec.Part.CodeWPType[3].Value;
            }
            // Walks bit positions upward from 0 while the bit is set in CodeWPBits, stopping at
            // the first clear bit or at bit 16. For example, mask 0x0F examines bits 0 to 3, and
            // mask 0x0D examines only bit 0.
            while (((1 << BitNumber) & prgrec.Part.CodeWPBits) != 0 && BitNumber < 16) {
                // A set bit in CodeWP[0] selects its panel. Panel 0 starts after the boot block,
                // and panel n covers n * panel size to (n + 1) * panel size - 1; for example, with
                // panel size 0x2000, panel 2 is 0x4000 to 0x5FFF.
                if ((prgrec.Part.CodeWP[0].Value & (1 << BitNumber)) != 0) {
                    if (BitNumber == 0) {
                        // First panel, from the end of the boot block
                        Csum += checksum_SumProgramMemoryBlock(prgrec, (prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value), (prgrec.Part.CodeWPRange[PANEL_SIZE_INDEX].Value - 1));

                    } else {
                        // Add the protected code panel to the checksum
                        Csum += checksum_SumProgramMemoryBlock(prgrec, (prgrec.Part.CodeWPRange[PANEL_SIZE_INDEX].Value * (BitNumber)), ((prgrec.Part.CodeWPRange[PANEL_SIZE_INDEX].Value * (BitNumber + 1)) - 1));
                    }
                }
                BitNumber += 1;
            }
        } else {
            if (((prgrec.family == Family.DSPIC30) || (prgrec.family == Family.DSPIC33) || (prgrec.family == Family.PIC24)) && (prgrec.Part.GSS_protected == 0) && prgrec.Part.code_guard && !prgrec.Part.dual_partition_device) {
                // Code-guard dsPIC and PIC24 parts sum from the larger of the boot size (entry 3)
                // and entry 4, up to entry 1 - 1. For example, boot 0x400 and entry 4 0x800 start
                // at 0x800. The two tests cover every ordering, so one block is always summed.
                if (prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value > prgrec.Part.CodeWPRange[4].Value) {
                    Csum = Csum + checksum_SumProgramMemoryBlock(prgrec, prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value, prgrec.Part.CodeWPRange[1].Value - 1);
                } else {
                    if ((prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value < prgrec.Part.CodeWPRange[4].Value) || (prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value == prgrec.Part.CodeWPRange[4].Value)) {
                        Csum = Csum + checksum_SumProgramMemoryBlock(prgrec, prgrec.Part.CodeWPRange[4].Value, prgrec.Part.CodeWPRange[1].Value - 1);
                    }
                }
            } else
            {
                // Type 0x47 on dual-partition parts is treated as plain CPSUM with no flags.
                if (prgrec.Part.dual_partition_device && (Type == 0x47)) {
                    Type = 0;
                }

                // Only the low three bits choose the algorithm; the flag bits are handled after
                // the program-memory sum.
                switch (Type & CPTYPE) {
                    case CPSUM:
                        // Simple algorithm - sum from 0 to endaddress (starting at 0)
                        if (prgrec.Part.dual_partition_mode) {
                            // In dual mode, both partitions' code ranges are summed. Start
                            // addresses are made relative to the "only" partition's code start,
                            // while end addresses are passed as stored.
                            offset = this.picdevicedb.getIDOntoPartition().get("only").getCodeRange().first;
                            p1start = this.picdevicedb.getIDOntoPartition().get("first").getCodeRange().first - offset;
                            p1end = this.picdevicedb.getIDOntoPartition().get("first").getCodeRange().second;
                            p2start = this.picdevicedb.getIDOntoPartition().get("second").getCodeRange().first - offset;
                            p2end = this.picdevicedb.getIDOntoPartition().get("second").getCodeRange().second;

                            Csum += checksum_SumProgramMemoryBlock(prgrec, p1start, p1end - 1);
                            Csum += checksum_SumProgramMemoryBlock(prgrec, p2start, p2end - 1);
                        } else {
                            // Len - 1 is the inclusive end, so Len 0 sums nothing.
                            Csum += checksum_SumProgramMemoryBlock(prgrec, 0, (Len - 1));
                        }


                        break;

                    case CPXOR4:
                        // XOR4, XNOR7 and XNOR8 read every address from 0 to MemSize - 1, one step
                        // at a time, and add the transformed raw word without the family byte
                        // split of checksum_SumProgramMemoryBlock.
                        for (i = 0; i < (prgrec.Part.MemSize); i++) {
                            MemValue = checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                            Csum += checksum_XOR4(MemValue);
                        }
                        break;

                    case CPXNOR7:
                        for (i = 0; i < (prgrec.Part.MemSize); i++) {
                            MemValue = checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                            Csum += checksum_XNOR7(MemValue);
                        }
                        break;

                    case CPXNOR8:
                        for (i = 0; i < (prgrec.Part.MemSize); i++) {
                            MemValue = checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                            Csum += checksum_XNOR8(MemValue);
                        }
                        break;

                    // Raw words below Len are added as read; from Len to the end, each word goes
                    // through checksum_XNOR7. If Len is at or above MemSize, the second loop is
                    // empty.
                    case CPSUMXNOR7:
                        // Calculate CPSUM upto Len then CPXNOR7 from Len til the end
                        for (i = 0; i < (Len); i++) {
                            MemValue = checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                            Csum += MemValue;
                        }
                        for (i = (int) Len; i < (prgrec.Part.MemSize); i++) {
                            MemValue = checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                            Csum += checksum_XNOR7(MemValue);
                        }
                        break;

                    case CPSUMALL:
                        // CPSUM all the contents of program memory
                        Csum += checksum_SumProgramMemoryBlock(prgrec, 0, prgrec.Part.MemSize - 1);
                        break;
                    case CPLOWERMEM:
                        // Sum from Len to the end of program memory
                        Csum += checksum_SumProgramMemoryBlock(prgrec, Len, prgrec.Part.MemSize - 1);
                        break;
                    // Algorithm 7 adds no program memory.
                    default:
                        // Do nothing
                        break;
                }
            }
        }
        // Auxiliary handling applies only when Aux_protected is 0 and Type is not 0x27. Its
        // address loop runs only when AuxMemStartAddr is nonzero, from that address through
        // AuxMemStartAddr + AuxMemsize in steps of 2.
        if (prgrec.Part.Aux_protected == 0) {
            if (Type != 0x27) {
                long tempsum = 0;
                if (prgrec.Part.AuxMemStartAddr != 0) {
                    for (i = (int) prgrec.Part.AuxMemStartAddr; i <= prgrec.Part.AuxMemStartAddr + prgrec.Part.AuxMemsize; i = i + 2) {
                        MemValue = 0;
                        checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                        tempsum += (((MemValue & 0xff0000) >> 16) + ((MemValue & 0xff00) >> 8) + (MemValue & 0xff));
                    }
                }
                Csum = (int) (Csum + tempsum);
            }
        }
        // Aux_protected 1 discards all program memory summed so far, while the configuration, IDs
        // and constants below are still added. Values other than 0 and 1 leave the sum as it is.
        if (prgrec.Part.Aux_protected == 1) {
            // Aux protected: the memory sum is dropped
            Csum = 0;
        }
        // Dual mode runs the configuration summing twice, once with each partition's bytes.
        if (prgrec.Part.dual_partition_mode) {
            PartitionCount = 2;
        } else {
            PartitionCount = 1;
        }
        for (int count = 0; count < PartitionCount; count++) {
            if (count == 1) {
                // The second pass swaps in FuseValue_Part2 by reference, and only dual mode
                // reaches count 1.
                FuseValue = FuseValue_Part2;
            }
            FuseSum = 0;
            // CodeWPAddr is rebased in prgrec itself; for example, 0x400004 becomes 4, so later
            // passes and calls see the reduced value.
            if (prgrec.Part.CodeWPAddr >= 0x400000) {
                prgrec.Part.CodeWPAddr = prgrec.Part.CodeWPAddr - 0x400000;
            }

            if (prgrec.Part.FuseSize != 0) {
                // Differential mode walks FuseSize entries, each masked by its required bits, and
                // also ORs CPDiffMask into the code-protect or PMODE entry. For example, with
                // value 0x0F, CodeWPBits 0x30, mask 0x3F and CPDiffMask 0x80, the unprotected pass
                // adds 0xBF and the protected pass adds 0x8F.
                if ((Type & CPFUSEDIFF) != 0) {
                    for (i = 0; i < prgrec.Part.FuseSize; i++) {
                        // When CodeWP[1] is 0xFFFF, the special entry moves from CodeWPAddr to
                        // PmodeAddr, with PmodeBits forced in the unprotected pass.
                        if (prgrec.Part.CodeWP[1].Value != 0xFFFF) {
                            if (i == prgrec.Part.CodeWPAddr) {
                                // This is the address of CP bits for differentials
                                if (NonProtected != 0) {
                                    FuseSum += ((FuseValue[i] | prgrec.Part.CodeWPBits) & prgrec.Part.FuseRequiredBitsMask[i]) | prgrec.Part.CPDiffMask;
                                } else {
                                    FuseSum += (FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i]) | prgrec.Part.CPDiffMask;
                                }
                            } else {
                                FuseSum += FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i];
                            }
                        } else {
                            if (i == prgrec.Part.PmodeAddr) {
                                // This is the address of PMODE
                                if (NonProtected != 0) {
                                    FuseSum += ((FuseValue[i] | prgrec.Part.PmodeBits) & prgrec.Part.FuseRequiredBitsMask[i]) | prgrec.Part.CPDiffMask;
                                } else {
                                    FuseSum += (FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i]) | prgrec.Part.CPDiffMask;
                                }
                            } else {
                                FuseSum += FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i];
                            }
                        }
                    }
                } else {
                    // Number of config bytes to sum for the family
                    if ((prgrec.family == Family.DSPIC30) || (prgrec.family == Family.PIC24) || (prgrec.family == Family.DSPIC33)) {
                        // After byte splitting, the 16-bit families have 2 entries per fuse and
                        // PIC32 has 4; other families sum FuseSize entries.
                        LoopCount = (2) * (prgrec.Part.FuseSize);
                    } else {
                        if (prgrec.family == Family.PIC32) {
                            LoopCount = (4) * (prgrec.Part.FuseSize);
                        } else {
                            LoopCount = (prgrec.Part.FuseSize);
                        }
                    }

                    for (i = 0; i < LoopCount; i++) {
                        if (prgrec.Part.ROMlessPart) {
                            FuseSum += FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i];
                        } else if (prgrec.Part.CodeWP[1].Value != 0xFFFF) {
                            // In the unprotected pass, PIC18, Midrange and Baseline parts force
                            // CodeWPBits at CodeWPAddr and CodeProtectBootBits at
                            // CodeProtectBootAddr before masking, so those bits count as set.
                            if (((prgrec.family == Family.PIC18) || (prgrec.family == Family.Midrange) || (prgrec.family == Family.Baseline)) && ((i == prgrec.Part.CodeWPAddr) || (i == prgrec.Part.CodeProtectBootAddr)) && (NonProtected != 0)) {
                                // Also include the code protect bits for non protected sum
                                if (i == prgrec.Part.CodeWPAddr) {
                                    FuseSum += ((FuseValue[i] | prgrec.Part.CodeWPBits) & prgrec.Part.FuseRequiredBitsMask[i]);
                                } else {
                                    FuseSum += ((FuseValue[i] | prgrec.Part.CodeProtectBootBits) & prgrec.Part.FuseRequiredBitsMask[i]);
                                }
                            } else if (((prgrec.family == Family.PIC24) || (prgrec.family == Family.DSPIC30) || (prgrec.family == Family.PIC32) || (prgrec.family == Family.DSPIC33)) && (NonProtected == 1) && (i == (prgrec.Part.CodeWPAddr + 1)) && (!prgrec.Part.dual_partition_device)) {
                                // Non-dual 16- and 32-bit parts force CodeWPBits at entry
                                // CodeWPAddr + 1. With the high-byte-first 16-bit split, that is
                                // the low byte of the word starting at an even CodeWPAddr.
                                FuseSum += ((FuseValue[i] | prgrec.Part.CodeWPBits) & prgrec.Part.FuseRequiredBitsMask[i]);
                            } else if (((prgrec.family == Family.PIC24) || (prgrec.family == Family.DSPIC30) || (prgrec.family == Family.PIC32) || (prgrec.family == Family.DSPIC33)) && (NonProtected == 1) && (prgrec.Part.dual_partition_device) && (i == (prgrec.Part.CodeWPAddr + 3))) {
                                // Dual-partition parts force the bits at CodeWPAddr + 3, the least
                                // significant byte of the 32-bit word starting at CodeWPAddr when
                                // CodeWPAddr is a multiple of 4.
                                FuseSum += ((FuseValue[i] | prgrec.Part.CodeWPBits) & prgrec.Part.FuseRequiredBitsMask[i]);
                            } else if (((prgrec.family == Family.PIC24) || (prgrec.family == Family.DSPIC30) || (prgrec.family == Family.PIC32) || (prgrec.family == Family.DSPIC33) || (prgrec.family == Family.Midrange) || (prgrec.family == Family.Baseline))) {
                                // These families add each entry masked by its required bits.
                                FuseSum += (FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i]);
                            } else {
                                // Remaining entries, including PIC18 entries outside the
                                // code-protect addresses, add high and low bytes separately. For
                                // example, value 0x1234 with mask 0xFFFF adds 0x12 + 0x34 = 0x46;
                                // for PIC18 entries already split into bytes, the high part is 0.
                                FuseSum += (FuseValue[i] >> 8) & (prgrec.Part.FuseRequiredBitsMask[i] >> 8);
                                FuseSum += (FuseValue[i] & 0x00ff) & (prgrec.Part.FuseRequiredBitsMask[i] & 0x00ff);
                            }
                        } else {
                            // With CodeWP[1] at 0xFFFF, only the PMODE entry gets forced bits, and
                            // only in the unprotected pass.
                            if (i == prgrec.Part.PmodeAddr && NonProtected != 0) {
                                FuseSum += ((FuseValue[i] | prgrec.Part.PmodeBits) & prgrec.Part.FuseRequiredBitsMask[i]);
                            } else {
                                FuseSum += FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i];
                            }
                        }
                    }

                }
                // The configuration sum is added once per partition pass.
                Csum += FuseSum;

                // The 18fxx39 parts add a fixed value of 0xCC000 to the checksum.
                String device_18fxx39 = assemblyData.getDevice().getName();
                // The name match ignores case, and the constant is added on each partition pass.
                if (device_18fxx39.equalsIgnoreCase("pic18f2439") || device_18fxx39.equalsIgnoreCase("pic18f2539") || device_18fxx39.equalsIgnoreCase("pic18f4439") || device_18fxx39.equalsIgnoreCase("pic18f4539")) {
                    Csum += 0xCC000;
                }

                // Also add the unused bits from the config if enabled
                if ((Type & CPFUSEMASK) != 0) {
                    // CPFUSEMASK adds the FuseUnusedBitsMask entries for indices below FuseSize,
                    // on each partition pass.
                    for (i = 0; i < prgrec.Part.FuseSize; i++) {
                        Csum += prgrec.Part.FuseUnusedBitsMask[i];
                    }
                }
            }
        }//end of for partition count
        // IDs count only when IDSize is nonzero, the family is not dsPIC30, dsPIC33 or PIC24, and
        // Type carries CPID (0x20).
        if (prgrec.Part.IDSize != 0) {
            if ((prgrec.family != Family.DSPIC30) && (prgrec.family != Family.DSPIC33) && (prgrec.family != Family.PIC24)) {
                if ((Type & CPID) != 0) {
                    if (prgrec.family == Family.PIC32) {
                        i = 0;
                        // PIC32 adds the two low bytes of ID 0; for example, 0x00001234 adds 0x12
                        // + 0x34 = 0x46.
                        MemValue = checksummemory.memfuncs_ReadID(i, 1, prgrec);
                        int uTemp = ((MemValue & 0x0000ff00) >> 8) & 0x000000ff;

                        uTemp += (MemValue & 0x000000ff) & 0x000000ff;
                        Csum += uTemp;
                    } else {
                        if (prgrec.family == Family.PIC18) {
                            // PIC18 reads the even IDs and adds bits 8-11 and bits 0-3, the layout
                            // checksum_Total_Checksum writes; for example, 0x0D0C adds 0xD + 0xC.
                            for (i = 0; i < prgrec.Part.IDSize; i += 2) {
                                MemValue = checksummemory.memfuncs_ReadID(i, 1, prgrec);
                                Csum += ((MemValue & 0x0f00) >> 8) + (MemValue & 0x0f);
                            }
                        } else {
                            // Add in the ID's because of the CP type of the part 
                            StringBuffer sbf = checksum_ChecksumIDStr(prgrec);
                            // The nibble string is parsed as one hex number, so IDs with nibbles
                            // 1, 2, 3 and 4 add 0x1234 = 4660, not 1 + 2 + 3 + 4.
                            String sTemp = sbf.toString();
                            long uTemp = Long.parseLong(sTemp, 16);

                            Csum += uTemp;
                        }
                    }
                }
            }
        }

        // Mask set specific constants
        int consst = 0;
        String maskset = picdevicedb.getElse("masksetid", "");
  // Mask sets for which a computed consst is added when the part is not dual-partition.
  boolean isTLAH = "WAC07".equals(maskset) || "WACU".equals(maskset) || "TQAH".equals(maskset)
                    || "TLAH".equals(maskset)
                    || "SAAA".equals(maskset)
                    || "SAB04".equals(maskset);
  // The first matching branch wins. SABC and WACV add their constants to Csum immediately,
  // independent of the partition handling below; the other branches only set consst.
  if (prgrec.Part.dual_partition_device && ("WACG".equals(maskset)))
        {
            consst = 20144;
        } else if (prgrec.Part.dual_partition_device && ("WACH".equals(maskset)))
        {
            consst = 69615;
        } else if (prgrec.Part.dual_partition_device && (picdevicedb.getFamily() == Family.DSPIC33))
        {
            consst = 0x9E61;
        } else if (maskset.equals("SAAA"))
        {
            consst = 24734;
        } else if (maskset.equals("WAC07") || maskset.equals("WACU"))
        {
            consst = 23969;
        } else if (maskset.equals("SAB04"))
        {
            consst = 25244;
        } else if ((!prgrec.Part.dual_partition_device) && isTLAH && ((picdevicedb).getName()).contains("16GS"))
        {
            consst = 43095;
        } else if ((!prgrec.Part.dual_partition_device) && isTLAH && ((picdevicedb).getName()).contains("32GS"))
        {
            consst = 43095;
        } else if (maskset.equals("TQAH"))
        {
            consst = 40545;
        } else if (maskset.equals("SABC"))
        {
            Csum += 25499;
        } else if (maskset.equals("WACV"))
        {
            Csum += 16574;
        }

        // In dual mode, TLAY turns consst into 2 * consst - 1 before it is applied; for example,
        // consst 100 would become 199.
        if ((maskset.equals("TLAY")) && (prgrec.Part.dual_partition_mode)) {
            consst = 2 * consst - 1;
        }
        // consst is added once for a dual-partition part in single mode. In dual mode it is added
        // once plus either 1 (TLAY) or a second consst. It is added once for non-dual parts in the
        // isTLAH group, and not at all otherwise.
        if ((prgrec.Part.dual_partition_device) && (!prgrec.Part.dual_partition_mode)) {
            Csum += consst;
        } else if (prgrec.Part.dual_partition_mode) {
            Csum += consst;
            if (maskset.equals("TLAY")) {
                Csum++;
            } else {
                Csum += consst;
            }
        } else if ((!prgrec.Part.dual_partition_device) && (isTLAH)) {
            Csum += consst;
        }

        // A CPZEROSUM type clears everything accumulated, so the result becomes prgrec.Constant
        // alone, masked below.
        if ((Type & CPZEROSUM) != 0) {
            Csum = 0;
        }

        // Constant is added after any zeroing, so a zero-sum type still yields Constant.
        Csum += prgrec.Constant;

        // And finally write calculated checksum to the Data structure.
        Boolean bChksum = false;
        // haschecksum false forces -1 after masking. The PIC16CR620A name sets -1 before masking,
        // so on non-PIC32 families that part ends as 0xFFFF.
        if (prgrec.haschecksum == false) {
            // havent found any checksum information records
            bChksum = true;
        } else if ((device_failing.equalsIgnoreCase("PIC16CR620A"))) {
            try {
                Csum = -1;

            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        // 0xffffffff is the int -1, so PIC32 keeps all 32 bits. Other families keep 16 bits; for
        // example, 0x1ABCD becomes 0xABCD.
        if (prgrec.family == Family.PIC32) {
            Csum &= 0xffffffff;
        } else {
            Csum &= 0x0000ffff;
        }
        if (bChksum) {
            Csum = -1;
        }
        // The stored value is what checksum_Total_Checksum and the public calculate methods read
        // back.
        prgrec.Checksum = Csum;
        // Restores CodeWPType[0], which the boot-block path may have replaced with entry 3.
        prgrec.Part.CodeWPType[0].Value = SaveCodeWPType;

    }

    /**
     * Pass used by checksum_Buffer_Checksum. It takes the same inputs, follows the same steps and
     * writes the same prgrec fields as checksum_CalculateChecksum, and it also rewrites
     * FuseRequiredBitsMask and CodeWPAddr in place.
     */
    void checksum_CalculateBufferChecksum(int NonProtected, ChecksumData.InfoRec prgrec) {
        int i, y, j, Csum = 0, FuseSum, p;
        int FuseValue[] = new int[1024], FuseValue_Part2[] = new int[1024];
        int Type = 0, MemValue, LoopCount, BitNumber, PartitionCount;
        char[] temp = new char[50];
        int SaveCodeWPType = 0;
        long offset, p1start, p1end, p2start, p2end, Len;

        String device_failing = assemblyData.getDevice().getName();

        // SEE parts return early with a 16-bit sum over addresses 0 to MemSize - 1 and nothing
        // else added; for example, a sum of 0x2FFFF is stored as 0xFFFF.
        if (prgrec.family == Family.SEE) {

            SaveCodeWPType = (int) prgrec.Part.CodeWPType[0].Value;
            Csum = checksum_SumProgramMemoryBlock(prgrec, 0L, prgrec.Part.MemSize - 1);
            Csum &= 0xffff;
            // And finally write local checksum variable to the device drivers one
            prgrec.Checksum = Csum;
            prgrec.Part.CodeWPType[0].Value = SaveCodeWPType;
            return;
        }

        // Without configuration words, Type stays 0 and Len is MemSize, so CPSUM covers all of
        // program memory.
        if (prgrec.Part.FuseSize != 0) {
            // Save the code protect type; it is restored at the end.
            SaveCodeWPType = (int) prgrec.Part.CodeWPType[0].Value;
            // Need to set default FuseValue[i] for ones without Fuses 'config option'
            for (i = 0; i < 1024; FuseValue[i++] = 0) {
                ;
            }
            if (prgrec.family == Family.PIC18) {
                for (y = 0; y < (prgrec.Part.FuseSize / 2); y++) {
                    FuseValue[y] = checksummemory.memfuncs_ReadFuses(y * 2, (prgrec.Part.FuseSize / 2), prgrec);
                }
                // Now expand down the buffer...
                for (j = prgrec.Part.FuseSize - 1; j > 0; j -= 2) {
                    // Top-down split of PIC18 words; for example, word 0xBEEF in slot 0 becomes
                    // [1] = 0xBE and [0] = 0xEF.
                    FuseValue[j] = (FuseValue[j / 2] & 0xff00) >> 8;
                    FuseValue[j] = FuseValue[j] & 0xff;
                    FuseValue[j - 1] = (FuseValue[j / 2] & 0x00ff);
                    FuseValue[j - 1] = FuseValue[j - 1] & 0xff;
                }
            } else {
                // 16-bit non-dual parts other than SABC are split high byte first, two entries per
                // fuse.
                if (((prgrec.family == Family.DSPIC30) || (prgrec.family == Family.DSPIC33) || (prgrec.family == Family.PIC24)) && (prgrec.Part.dual_partition_device == false && !picdevicedb.getElse("masksetid", "").equals("SABC"))) {
                    for (y = 0; y < prgrec.Part.FuseSize * 2; y = y + 2) {
                        FuseValue[y / 2] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                    }

                    // Split each 16-bit config word into bytes, high byte first
                    for (j = (prgrec.Part.FuseSize * 2) - 1; j > 0; j -= 2) {
                        // Word k becomes [2k] = high byte and [2k + 1] = low byte, read before its
                        // own slot is overwritten.
                        FuseValue[j] = FuseValue[j / 2];
                        FuseValue[j] = FuseValue[j] & 0xff;
                        FuseValue[j - 1] = (FuseValue[j / 2] & 0xff00) >> 8;
                        FuseValue[j - 1] = FuseValue[j - 1] & 0xff;
                    }
                    for (j = 0; j < (prgrec.Part.FuseSize * 2); j += 2) {
                        // The required masks are split in place; a mask 0x00FF read at index 2k
                        // becomes 0x00 at [2k] and 0xFF at [2k + 1].
                        prgrec.Part.FuseRequiredBitsMask[j + 1] = prgrec.Part.FuseRequiredBitsMask[j] & 0xff;
                        prgrec.Part.FuseRequiredBitsMask[j] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff00) >> 8;
                        prgrec.Part.FuseRequiredBitsMask[j] = prgrec.Part.FuseRequiredBitsMask[j] & 0xff;
                    }
                } else {
                    if (prgrec.family == Family.PIC32) {

                        // In the unprotected pass, the PIC32 word at byte offset CodeWPAddr gets
                        // CodeWPBits ORed in before splitting.
                        for (y = 0; y < prgrec.Part.FuseSize; y = y + 4) {
                            FuseValue[y / 4] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                            if (y == prgrec.Part.CodeWPAddr) {
                                if (NonProtected == 1) {
                                    FuseValue[y / 4] = FuseValue[y / 4] | prgrec.Part.CodeWPBits;
                                }
                            }
                        }


                        // Expand each 32-bit config word into bytes
                        for (j = (prgrec.Part.FuseSize * 4) - 1; j > 0; j -= 4) {
                            p = 0;
                            if (j < 4) {
                                p = 0;
                            } else {
                                p = j / 4;
                            }
                            // Split most significant byte first; for example, 0xA1B2C3D4 becomes
                            // 0xA1, 0xB2, 0xC3 and 0xD4 in ascending slots.
                            FuseValue[j] = FuseValue[p];
                            FuseValue[j] = FuseValue[j] & 0xff;
                            FuseValue[j - 1] = (FuseValue[p] & 0xff00) >> 8;
                            FuseValue[j - 1] = FuseValue[j - 1] & 0xff;
                            FuseValue[j - 2] = (FuseValue[p] & 0x00ff0000) >> 16;
                            FuseValue[j - 2] = FuseValue[j - 2] & 0xff;
                            FuseValue[j - 3] = (FuseValue[p] & 0xff000000) >> 24;
                            FuseValue[j - 3] = FuseValue[j - 3] & 0xff;
                        }
                        for (j = 0; j < (prgrec.Part.FuseSize * 4); j += 4) {
                            // Mask split in the same byte order, taken from indices that are
                            // multiples of 4 and written back into prgrec.
                            prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j];
                            prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j + 3] & 0xff;
                            prgrec.Part.FuseRequiredBitsMask[j + 2] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff00) >> 8;
                            prgrec.Part.FuseRequiredBitsMask[j + 2] = prgrec.Part.FuseRequiredBitsMask[j + 2] & 0xff;
                            prgrec.Part.FuseRequiredBitsMask[j + 1] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff0000) >> 16;
                            prgrec.Part.FuseRequiredBitsMask[j + 1] = prgrec.Part.FuseRequiredBitsMask[j + 1] & 0xff;
                            prgrec.Part.FuseRequiredBitsMask[j] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff000000) >> 24;
                            prgrec.Part.FuseRequiredBitsMask[j] = prgrec.Part.FuseRequiredBitsMask[j] & 0xff;
                        }
                    } else {
                        // Dual-partition reads are offset by the configuration range start of the
                        // "first" entry in dual mode, or of the "only" entry otherwise.
                        if (prgrec.Part.dual_partition_device) {
                            if (prgrec.Part.dual_partition_mode) {
                                offset = this.picdevicedb.getIDOntoPartition().get("first").getDCRRange().first;
                            } else {
                                offset = this.picdevicedb.getIDOntoPartition().get("only").getDCRRange().first;
                            }

                            for (y = 0; y < prgrec.Part.FuseSize; y = y + 4) {
                                FuseValue[y / 4] = checksummemory.memfuncs_ReadFuses(((int) offset + y), prgrec.Part.FuseSize, prgrec);
                                if (y == prgrec.Part.CodeWPAddr) {
                                    if (NonProtected == 1) {
                                        FuseValue[y / 4] = FuseValue[y / 4] | prgrec.Part.CodeWPBits;
                                    }
                                }
                            }
                            // Expand each 32-bit config word into bytes
                            for (j = (prgrec.Part.FuseSize * 4) - 1; j > 0; j -= 4) {
                                p = 0;
                                if (j < 4) {
                                    p = 0;
                                } else {
                                    p = j / 4;
                                }
                                FuseValue[j] = FuseValue[p];
                                FuseValue[j] = FuseValue[j] & 0xff;
                                FuseValue[j - 1] = (FuseValue[p] & 0xff00) >> 8;
                                FuseValue[j - 1] = FuseValue[j - 1] & 0xff;
                                FuseValue[j - 2] = (FuseValue[p] & 0x00ff0000) >> 16;
                                FuseValue[j - 2] = FuseValue[j - 2] & 0xff;
                                FuseValue[j - 3] = (FuseValue[p] & 0xff000000) >> 24;
                                FuseValue[j - 3] = FuseValue[j - 3] & 0xff;
                            }
                            for (j = 0; j < (prgrec.Part.FuseSize * 4); j += 4) {
                                prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j];
                                prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j + 3] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j + 2] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff00) >> 8;
                                prgrec.Part.FuseRequiredBitsMask[j + 2] = prgrec.Part.FuseRequiredBitsMask[j + 2] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j + 1] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff0000) >> 16;
                                prgrec.Part.FuseRequiredBitsMask[j + 1] = prgrec.Part.FuseRequiredBitsMask[j + 1] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff000000) >> 24;
                                prgrec.Part.FuseRequiredBitsMask[j] = prgrec.Part.FuseRequiredBitsMask[j] & 0xff;
                            }

                            // Second-partition words go to FuseValue_Part2 for the second fuse
                            // summing pass, and they share the masks already split.
                            if (prgrec.Part.dual_partition_mode) {

                                offset = this.picdevicedb.getIDOntoPartition().get("second").getDCRRange().first;
                                for (y = 0; y < prgrec.Part.FuseSize; y = y + 4) {
                                    FuseValue_Part2[y / 4] = checksummemory.memfuncs_ReadFuses(((int) offset + y), prgrec.Part.FuseSize, prgrec);
                                    if (y == prgrec.Part.CodeWPAddr) {
                                        if (NonProtected == 1) {
                                            FuseValue_Part2[y / 4] = FuseValue_Part2[y / 4] | prgrec.Part.CodeWPBits;
                                        }
                                    }
                                }

                                // Expand each 32-bit config word of the second partition into bytes
                                for (j = (prgrec.Part.FuseSize * 4) - 1; j > 0; j -= 4) {
                                    p = 0;
                                    if (j < 4) {
                                        p = 0;
                                    } else {
                                        p = j / 4;
                                    }
                                    FuseValue_Part2[j] = FuseValue_Part2[p];
                                    FuseValue_Part2[j] = FuseValue_Part2[j] & 0xff;
                                    FuseValue_Part2[j - 1] = (FuseValue_Part2[p] & 0xff00) >> 8;
                                    FuseValue_Part2[j - 1] = FuseValue_Part2[j - 1] & 0xff;
                                    FuseValue_Part2[j - 2] = (FuseValue_Part2[p] & 0x00ff0000) >> 16;
                                    FuseValue_Part2[j - 2] = FuseValue_Part2[j - 2] & 0xff;
                                    FuseValue_Part2[j - 3] = (FuseValue_Part2[p] & 0xff000000) >> 24;
                                    FuseValue_Part2[j - 3] = FuseValue_Part2[j - 3] & 0xff;
                                }
                            }
                        } else if (picdevicedb.getElse("masksetid", "").equals("SABC")) {
                            // SABC reads FuseSize words at offsets that are multiples of 4, with
                            // CodeWPBits forced at CodeWPAddr in the unprotected pass.
                            for (y = 0; y < prgrec.Part.FuseSize * 4; y = y + 4) {
                                FuseValue[y / 4] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                                if (y == prgrec.Part.CodeWPAddr) {
                                    if (NonProtected == 1) {
                                        FuseValue[y / 4] = FuseValue[y / 4] | prgrec.Part.CodeWPBits;
                                    }
                                }
                            }

                            // Expand each 32-bit config word into bytes
                            for (j = (prgrec.Part.FuseSize * 4) - 1; j > 0; j -= 4) {
                                p = 0;
                                if (j < 4) {
                                    p = 0;
                                } else {
                                    p = j / 4;
                                }
                                FuseValue[j] = FuseValue[p];
                                FuseValue[j] = FuseValue[j] & 0xff;
                                FuseValue[j - 1] = (FuseValue[p] & 0xff00) >> 8;
                                FuseValue[j - 1] = FuseValue[j - 1] & 0xff;
                                FuseValue[j - 2] = (FuseValue[p] & 0x00ff0000) >> 16;
                                FuseValue[j - 2] = FuseValue[j - 2] & 0xff;
                                FuseValue[j - 3] = (FuseValue[p] & 0xff000000) >> 24;
                                FuseValue[j - 3] = FuseValue[j - 3] & 0xff;
                            }
                            for (j = 0; j < (prgrec.Part.FuseSize * 4); j += 4) {
                                prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j];
                                prgrec.Part.FuseRequiredBitsMask[j + 3] = prgrec.Part.FuseRequiredBitsMask[j + 3] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j + 2] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff00) >> 8;
                                prgrec.Part.FuseRequiredBitsMask[j + 2] = prgrec.Part.FuseRequiredBitsMask[j + 2] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j + 1] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff0000) >> 16;
                                prgrec.Part.FuseRequiredBitsMask[j + 1] = prgrec.Part.FuseRequiredBitsMask[j + 1] & 0xff;
                                prgrec.Part.FuseRequiredBitsMask[j] = (prgrec.Part.FuseRequiredBitsMask[j] & 0xff000000) >> 24;
                                prgrec.Part.FuseRequiredBitsMask[j] = prgrec.Part.FuseRequiredBitsMask[j] & 0xff;
                            }

                        } else {
                            // Other parts keep one unsplit word per fuse index.
                            for (y = 0; y < prgrec.Part.FuseSize; y++) {
                                FuseValue[y] = checksummemory.memfuncs_ReadFuses(y, prgrec.Part.FuseSize, prgrec);
                            }
                        }
                    }
                }
            }
      String maskset = picdevicedb.getElse("masksetid", "");
  // TQrule extends Len to the whole memory; SABC and TLAY override it again below.
  boolean TQrule = "TQAH".equals(maskset)
                    || "TLAH".equals(maskset)
                    || "SAAA".equals(maskset)
                    || "SABC".equals(maskset)
                    || "SAB04".equals(maskset);
      // ROMless parts sum no program memory, because Len 0 gives an empty CPSUM range.
      if ((prgrec.Part.ROMlessPart)) {   // No program memory to sum
                Type = 0;
                Len = 0;
            } else {
                // The unprotected settings from entry 1 are used only when the pass is
                // unprotected, the part has no auxiliary memory, and it is not dual-partition.
                if ((NonProtected != 0) & (prgrec.Part.AuxMemStartAddr == 0) & !prgrec.Part.dual_partition_device) {  // Unprotected checksum
                    Type = (int) prgrec.Part.CodeWPType[1].Value;
                    Len = prgrec.Part.CodeWPRange[1].Value;
                    if (TQrule) {
            Len = prgrec.Part.MemSize;   // Sum the entire memory region
                    }
          if (maskset.equals("SABC") || maskset.equals("TLAY")) {
                        // For example, MemSize 0x4000 gives Len 0x7FFF for SABC and TLAY.
                        Len = prgrec.Part.MemSize * 2 - 1;
                    }

                } else {
                    if (prgrec.CodeProtectedBuffer) {
                        // Buffer is code protected: sum all of program memory
                        Type = (int) prgrec.Part.CodeWPType[0].Value;
                        Type &= ~0x07;            // Clear type bits
                        // Forces algorithm CPSUMALL while keeping the flags; for example, 0x20
                        // becomes 0x25.
                        Type |= 0x05;
                        Len = prgrec.Part.CodeWPRange[0].Value;
                    } else {
                        // GSS protection on non-dual parts sums the full memory with the protected
                        // type.
                        if ((prgrec.Part.GSS_protected != 0) & !prgrec.Part.dual_partition_device) {
                            Len = prgrec.Part.MemSize;   // Sum the entire memory region
                            Type = (int) prgrec.Part.CodeWPType[0].Value;
                        } else {
                            // In the unprotected pass, dual-partition and TQrule parts end with
                            // Type 0, so no flag bits apply.
                            if (prgrec.Part.dual_partition_device || TQrule) {
                                Len = prgrec.Part.MemSize;
                 if (maskset.equals("SABC") || maskset.equals("TLAY")) {
                                    Len = prgrec.Part.MemSize * 2 - 1;
                                }
                            Type = (int) prgrec.Part.CodeWPType[0].Value;
                      if (NonProtected == 1) {
                                    Type = 0;
                                }
                            } else {
                                Type = (int) prgrec.Part.CodeWPType[0].Value;
                                Len = prgrec.Part.CodeWPRange[0].Value;
                            }
                        }
                    }
                }
            }
        } else {
            // Device has no config bits: sum the whole memory
            Len = prgrec.Part.MemSize;

        }

        // The boot-block and panel sum replaces the switch only in protected passes of non-16-bit
        // families with boot protect bits and no GSS protection.
        if ((NonProtected == 0) & (prgrec.Part.CodeProtectBootBits != 0) & (prgrec.Part.GSS_protected == 0) & (prgrec.family != Family.DSPIC33) & (prgrec.family != Family.DSPIC30) & (prgrec.family != Family.PIC24)) {
            // Add each code protected block to the checksum
            BitNumber = 0;
            if (prgrec.Part.CodeProtectBoot[0].Value == prgrec.Part.CodeProtectBoot[1].Value) {
                Csum += checksum_SumProgramMemoryBlock(prgrec, 0, prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value - 1);
                // At this point we know the sum of the BOOT code
            } else {
                prgrec.Part.CodeWPType[0].Value = prgrec.Part.CodeWPType[3].Value;
            }
            // Stops at the first bit that is clear in CodeWPBits or at bit 16.
            while (((1 << BitNumber) & prgrec.Part.CodeWPBits) != 0 && BitNumber < 16) {
                // For example, panel size 0x1000 and bit 3 set in CodeWP[0] sum 0x3000 to 0x3FFF;
                // bit 0 sums from the boot size to 0x0FFF.
                if ((prgrec.Part.CodeWP[0].Value & (1 << BitNumber)) != 0) {
                    if (BitNumber == 0) {
                        // First panel, from the end of the boot block
                        Csum += checksum_SumProgramMemoryBlock(prgrec, (prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value), (prgrec.Part.CodeWPRange[PANEL_SIZE_INDEX].Value - 1));

                    } else {
                        // Add the protected code panel to the checksum
                        Csum += checksum_SumProgramMemoryBlock(prgrec, (prgrec.Part.CodeWPRange[PANEL_SIZE_INDEX].Value * (BitNumber)), ((prgrec.Part.CodeWPRange[PANEL_SIZE_INDEX].Value * (BitNumber + 1)) - 1));
                    }
                }
                BitNumber += 1;
            }
        } else {
            if (((prgrec.family == Family.DSPIC30) || (prgrec.family == Family.DSPIC33) || (prgrec.family == Family.PIC24)) && (prgrec.Part.GSS_protected == 0) && prgrec.Part.code_guard && !prgrec.Part.dual_partition_device) {
                // The code-guard sum starts at the larger of entry 3 and entry 4 and ends at entry
                // 1 - 1.
                if (prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value > prgrec.Part.CodeWPRange[4].Value) {
                    Csum = Csum + checksum_SumProgramMemoryBlock(prgrec, prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value, prgrec.Part.CodeWPRange[1].Value - 1);
                } else {
                    if ((prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value < prgrec.Part.CodeWPRange[4].Value) || (prgrec.Part.CodeWPRange[BOOT_SIZE_INDEX].Value == prgrec.Part.CodeWPRange[4].Value)) {
                        Csum = Csum + checksum_SumProgramMemoryBlock(prgrec, prgrec.Part.CodeWPRange[4].Value, prgrec.Part.CodeWPRange[1].Value - 1);
                    }
                }
            } else
            {
                // Dual-partition Type 0x47 falls back to flagless CPSUM.
                if (prgrec.Part.dual_partition_device && (Type == 0x47)) {
                    Type = 0;
                }

                // Only bits 0-2 select the case.
                switch (Type & CPTYPE) {
                    case CPSUM:
                        // Simple algorithm - sum from 0 to endaddress (starting at 0)
                        if (prgrec.Part.dual_partition_mode) {
                            // Partition starts are made relative to the "only" code range start,
                            // and ends are used as stored.
                            offset = this.picdevicedb.getIDOntoPartition().get("only").getCodeRange().first;
                            p1start = this.picdevicedb.getIDOntoPartition().get("first").getCodeRange().first - offset;
                            p1end = this.picdevicedb.getIDOntoPartition().get("first").getCodeRange().second;
                            p2start = this.picdevicedb.getIDOntoPartition().get("second").getCodeRange().first - offset;
                            p2end = this.picdevicedb.getIDOntoPartition().get("second").getCodeRange().second;

                            Csum += checksum_SumProgramMemoryBlock(prgrec, p1start, p1end - 1);
                            Csum += checksum_SumProgramMemoryBlock(prgrec, p2start, p2end - 1);
                        } else {
                            Csum += checksum_SumProgramMemoryBlock(prgrec, 0, (Len - 1));
                        }


                        break;

                    case CPXOR4:
                        // The raw word at each address from 0 to MemSize - 1 is transformed and
                        // added, with no family byte split.
                        for (i = 0; i < (prgrec.Part.MemSize); i++) {
                            MemValue = checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                            Csum += checksum_XOR4(MemValue);
                        }
                        break;

                    case CPXNOR7:
                        for (i = 0; i < (prgrec.Part.MemSize); i++) {
                            MemValue = checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                            Csum += checksum_XNOR7(MemValue);
                        }
                        break;

                    case CPXNOR8:
                        for (i = 0; i < (prgrec.Part.MemSize); i++) {
                            MemValue = checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                            Csum += checksum_XNOR8(MemValue);
                        }
                        break;

                    // Raw words are added below Len and XNOR7 values from Len to MemSize - 1.
                    case CPSUMXNOR7:
                        // Calculate CPSUM upto Len then CPXNOR7 from Len til the end
                        for (i = 0; i < (Len); i++) {
                            MemValue = checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                            Csum += MemValue;
                        }
                        for (i = (int) Len; i < (prgrec.Part.MemSize); i++) {
                            MemValue = checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                            Csum += checksum_XNOR7(MemValue);
                        }
                        break;

                    case CPSUMALL:
                        // CPSUM all the contents of program memory
                        Csum += checksum_SumProgramMemoryBlock(prgrec, 0, prgrec.Part.MemSize - 1);
                        break;
                    // CPLOWERMEM sums from Len to MemSize - 1, and nothing when Len is at or
                    // beyond MemSize - 1 + 1.
                    case CPLOWERMEM:
                        // Sum from Len to the end of program memory
                        Csum += checksum_SumProgramMemoryBlock(prgrec, Len, prgrec.Part.MemSize - 1);
                        break;
                    default:
                        // Do nothing
                        break;
                }
            }
        }
        // Auxiliary handling runs only with Aux_protected 0, Type other than 0x27, and a nonzero
        // AuxMemStartAddr.
        if (prgrec.Part.Aux_protected == 0) {
            if (Type != 0x27) {
                long tempsum = 0;
                if (prgrec.Part.AuxMemStartAddr != 0) {
                    for (i = (int) prgrec.Part.AuxMemStartAddr; i <= prgrec.Part.AuxMemStartAddr + prgrec.Part.AuxMemsize; i = i + 2) {
                        MemValue = 0;
                        checksummemory.memfuncs_ReadProgramMemory(i, 1, prgrec);
                        tempsum += (((MemValue & 0xff0000) >> 16) + ((MemValue & 0xff00) >> 8) + (MemValue & 0xff));
                    }
                }
                Csum = (int) (Csum + tempsum);
            }
        }
        // Aux_protected 1 drops the program-memory part of the sum accumulated so far.
        if (prgrec.Part.Aux_protected == 1) {
            // Aux protected: the memory sum is dropped
            Csum = 0;
        }
        if (prgrec.Part.dual_partition_mode) {
            PartitionCount = 2;
        } else {
            PartitionCount = 1;
        }
        // Two passes in dual mode, the second over FuseValue_Part2.
        for (int count = 0; count < PartitionCount; count++) {
            if (count == 1) {
                FuseValue = FuseValue_Part2;
            }
            FuseSum = 0;
            // The rebase changes prgrec, so a second pass or call does not subtract again unless
            // the value is still at or above 0x400000.
            if (prgrec.Part.CodeWPAddr >= 0x400000) {
                prgrec.Part.CodeWPAddr = prgrec.Part.CodeWPAddr - 0x400000;
            }

            if (prgrec.Part.FuseSize != 0) {
                // In the differential sum, CPDiffMask is ORed only into the special entry; for
                // example, value 0x01, mask 0xFF and CPDiffMask 0x40 add 0x41 in the protected
                // pass.
                if ((Type & CPFUSEDIFF) != 0) {
                    for (i = 0; i < prgrec.Part.FuseSize; i++) {
                        if (prgrec.Part.CodeWP[1].Value != 0xFFFF) {
                            if (i == prgrec.Part.CodeWPAddr) {
                                // This is the address of CP bits for differentials
                                if (NonProtected != 0) {
                                    FuseSum += ((FuseValue[i] | prgrec.Part.CodeWPBits) & prgrec.Part.FuseRequiredBitsMask[i]) | prgrec.Part.CPDiffMask;
                                } else {
                                    FuseSum += (FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i]) | prgrec.Part.CPDiffMask;
                                }
                            } else {
                                FuseSum += FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i];
                            }
                        } else {
                            if (i == prgrec.Part.PmodeAddr) {
                                // This is the address of PMODE
                                if (NonProtected != 0) {
                                    FuseSum += ((FuseValue[i] | prgrec.Part.PmodeBits) & prgrec.Part.FuseRequiredBitsMask[i]) | prgrec.Part.CPDiffMask;
                                } else {
                                    FuseSum += (FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i]) | prgrec.Part.CPDiffMask;
                                }
                            } else {
                                FuseSum += FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i];
                            }
                        }
                    }
                } else {
                    // Number of config bytes to sum for the family
                    if ((prgrec.family == Family.DSPIC30) || (prgrec.family == Family.PIC24) || (prgrec.family == Family.DSPIC33)) {
                        // Entry counts after splitting: 2 per fuse for the 16-bit families, 4 for
                        // PIC32, 1 otherwise.
                        LoopCount = (2) * (prgrec.Part.FuseSize);
                    } else {
                        if (prgrec.family == Family.PIC32) {
                            LoopCount = (4) * (prgrec.Part.FuseSize);
                        } else {
                            LoopCount = (prgrec.Part.FuseSize);
                        }
                    }

                    for (i = 0; i < LoopCount; i++) {
                        if (prgrec.Part.ROMlessPart) {
                            FuseSum += FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i];
                        } else if (prgrec.Part.CodeWP[1].Value != 0xFFFF) {
                            // For PIC18, Midrange and Baseline in the unprotected pass, the
                            // code-protect and boot-protect entries count with their protect bits
                            // set.
                            if (((prgrec.family == Family.PIC18) || (prgrec.family == Family.Midrange) || (prgrec.family == Family.Baseline)) && ((i == prgrec.Part.CodeWPAddr) || (i == prgrec.Part.CodeProtectBootAddr)) && (NonProtected != 0)) {
                                // Also include the code protect bits for non protected sum
                                if (i == prgrec.Part.CodeWPAddr) {
                                    FuseSum += ((FuseValue[i] | prgrec.Part.CodeWPBits) & prgrec.Part.FuseRequiredBitsMask[i]);
                                } else {
                                    FuseSum += ((FuseValue[i] | prgrec.Part.CodeProtectBootBits) & prgrec.Part.FuseRequiredBitsMask[i]);
                                }
                            } else if (((prgrec.family == Family.PIC24) || (prgrec.family == Family.DSPIC30) || (prgrec.family == Family.PIC32) || (prgrec.family == Family.DSPIC33)) && (NonProtected == 1) && (i == (prgrec.Part.CodeWPAddr + 1)) && (!prgrec.Part.dual_partition_device)) {
                                // Non-dual 16- and 32-bit parts force CodeWPBits into entry
                                // CodeWPAddr + 1.
                                FuseSum += ((FuseValue[i] | prgrec.Part.CodeWPBits) & prgrec.Part.FuseRequiredBitsMask[i]);
                            } else if (((prgrec.family == Family.PIC24) || (prgrec.family == Family.DSPIC30) || (prgrec.family == Family.PIC32) || (prgrec.family == Family.DSPIC33)) && (NonProtected == 1) && (prgrec.Part.dual_partition_device) && (i == (prgrec.Part.CodeWPAddr + 3))) {
                                // Dual-partition parts force CodeWPBits into entry CodeWPAddr + 3.
                                FuseSum += ((FuseValue[i] | prgrec.Part.CodeWPBits) & prgrec.Part.FuseRequiredBitsMask[i]);
                            } else if (((prgrec.family == Family.PIC24) || (prgrec.family == Family.DSPIC30) || (prgrec.family == Family.PIC32) || (prgrec.family == Family.DSPIC33) || (prgrec.family == Family.Midrange) || (prgrec.family == Family.Baseline))) {
                                FuseSum += (FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i]);
                            } else {
                                // High and low bytes are masked and added separately; for example,
                                // 0xFF01 under mask 0x0F0F adds 0x0F + 0x01 = 0x10.
                                FuseSum += (FuseValue[i] >> 8) & (prgrec.Part.FuseRequiredBitsMask[i] >> 8);
                                FuseSum += (FuseValue[i] & 0x00ff) & (prgrec.Part.FuseRequiredBitsMask[i] & 0x00ff);
                            }
                        } else {
                            if (i == prgrec.Part.PmodeAddr && NonProtected != 0) {
                                FuseSum += ((FuseValue[i] | prgrec.Part.PmodeBits) & prgrec.Part.FuseRequiredBitsMask[i]);
                            } else {
                                FuseSum += FuseValue[i] & prgrec.Part.FuseRequiredBitsMask[i];
                            }
                        }
                    }

                }
                // The fuse sum, constant and unused masks are added on each partition pass.
                Csum += FuseSum;

                // The 18fxx39 parts add a fixed value of 0xCC000 to the checksum.
                String device_18fxx39 = assemblyData.getDevice().getName();
                if (device_18fxx39.equalsIgnoreCase("pic18f2439") || device_18fxx39.equalsIgnoreCase("pic18f2539") || device_18fxx39.equalsIgnoreCase("pic18f4439") || device_18fxx39.equalsIgnoreCase("pic18f4539")) {
                    Csum += 0xCC000;
                }

                // Also add the unused bits from the config if enabled
                if ((Type & CPFUSEMASK) != 0) {
                    // Unused-bit masks are added per fuse index below FuseSize when CPFUSEMASK is
                    // set.
                    for (i = 0; i < prgrec.Part.FuseSize; i++) {
                        Csum += prgrec.Part.FuseUnusedBitsMask[i];
                    }
                }
            }
        }//end of for partition count
        // User IDs are added only when Type has CPID and the family is not one of the 16-bit
        // families.
        if (prgrec.Part.IDSize != 0) {
            if ((prgrec.family != Family.DSPIC30) && (prgrec.family != Family.DSPIC33) && (prgrec.family != Family.PIC24)) {
                if ((Type & CPID) != 0) {
                    if (prgrec.family == Family.PIC32) {
                        i = 0;
                        // Only the two low bytes of PIC32 ID 0 are added.
                        MemValue = checksummemory.memfuncs_ReadID(i, 1, prgrec);
                        int uTemp = ((MemValue & 0x0000ff00) >> 8) & 0x000000ff;

                        uTemp += (MemValue & 0x000000ff) & 0x000000ff;
                        Csum += uTemp;
                    } else {
                        if (prgrec.family == Family.PIC18) {
                            // Even PIC18 IDs contribute the nibbles at bits 8-11 and 0-3.
                            for (i = 0; i < prgrec.Part.IDSize; i += 2) {
                                MemValue = checksummemory.memfuncs_ReadID(i, 1, prgrec);
                                Csum += ((MemValue & 0x0f00) >> 8) + (MemValue & 0x0f);
                            }
                        } else {
                            // Add in the ID's because of the CP type of the part 
                            StringBuffer sbf = checksum_ChecksumIDStr(prgrec);
                            // For example, nibble string "0A1F" adds 0xA1F = 2591.
                            String sTemp = sbf.toString();
                            long uTemp = Long.parseLong(sTemp, 16);

                            Csum += uTemp;
                        }
                    }
                }
            }
        }

        // Mask set specific constants
        int consst = 0;
        String maskset = picdevicedb.getElse("masksetid", "");
  boolean isTLAH = "WAC07".equals(maskset) || "WACU".equals(maskset) || "TQAH".equals(maskset)
                    || "TLAH".equals(maskset)
                    || "SAAA".equals(maskset)
                    || "SAB04".equals(maskset);
  // First match wins; SABC and WACV add to Csum directly, while the others only set consst.
  if (prgrec.Part.dual_partition_device && ("WACG".equals(maskset)))
        {
            consst = 20144;
        } else if (prgrec.Part.dual_partition_device && ("WACH".equals(maskset)))
        {
            consst = 69615;
        } else if (prgrec.Part.dual_partition_device && (picdevicedb.getFamily() == Family.DSPIC33))
        {
            consst = 0x9E61;
        } else if (maskset.equals("SAAA"))
        {
            consst = 24734;
        } else if (maskset.equals("WAC07") || maskset.equals("WACU"))
        {
            consst = 23969;
        } else if (maskset.equals("SAB04"))
        {
            consst = 25244;
        } else if ((!prgrec.Part.dual_partition_device) && isTLAH && ((picdevicedb).getName()).contains("16GS"))
        {
            consst = 43095;
        } else if ((!prgrec.Part.dual_partition_device) && isTLAH && ((picdevicedb).getName()).contains("32GS"))
        {
            consst = 43095;
        } else if (maskset.equals("TQAH"))
        {
            consst = 40545;
        } else if (maskset.equals("SABC"))
        {
            Csum += 25499;
        } else if (maskset.equals("WACV"))
        {
            Csum += 16574;
        }

        // In dual mode TLAY changes consst to 2 * consst - 1.
        if ((maskset.equals("TLAY")) && (prgrec.Part.dual_partition_mode)) {
            consst = 2 * consst - 1;
        }
        // consst is added once, twice, once plus 1, or not at all, depending on the partition
        // setup, the mask set and membership in isTLAH.
        if ((prgrec.Part.dual_partition_device) && (!prgrec.Part.dual_partition_mode)) {
            Csum += consst;
        } else if (prgrec.Part.dual_partition_mode) {
            Csum += consst;
            if (maskset.equals("TLAY")) {
                Csum++;
            } else {
                Csum += consst;
            }
        } else if ((!prgrec.Part.dual_partition_device) && (isTLAH)) {
            Csum += consst;
        }

        // A zero-sum type drops everything accumulated before Constant is added.
        if ((Type & CPZEROSUM) != 0) {
            Csum = 0;
        }

        // Constant is added after zeroing and before masking.
        Csum += prgrec.Constant;

        // And finally write calculated checksum to the Data structure.
        Boolean bChksum = false;
        // No checksum information yields -1, and the PIC16CR620A name yields 0xFFFF on non-PIC32
        // families after masking.
        if (prgrec.haschecksum == false) {
            // havent found any checksum information records
            bChksum = true;
        } else if ((device_failing.equalsIgnoreCase("PIC16CR620A"))) {
            try {
                Csum = -1;

            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        // PIC32 keeps 32 bits, and other families keep the low 16 bits; for example, 0x2F00D
        // becomes 0xF00D.
        if (prgrec.family == Family.PIC32) {
            Csum &= 0xffffffff;
        } else {
            Csum &= 0x0000ffff;
        }
        if (bChksum) {
            Csum = -1;
        }
        prgrec.Checksum = Csum;
        // Restores CodeWPType[0], which is 0 when the part has no configuration words.
        prgrec.Part.CodeWPType[0].Value = SaveCodeWPType;

    }
}
