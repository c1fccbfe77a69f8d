/*
 * Supplies the dsPIC33A-family answers to the RI4Family hooks: mostly fixed flags and constants,
 * plus the logic that decides where a software breakpoint goes and what word to write.
 * GetSoftwareBPInstruction reads aligned 32-bit program words around the requested address through
 * the SwbpInfo's local memory reader. It shifts the address past a zero upper halfword, or back to
 * the first word of a 64-bit instruction, then merges the break opcode into the word found there.
 * When a control point is present it receives the real break address, the aligned write address
 * and the original 64 bits. IsSoftwareBPInstruction recognises the three patterns written, and
 * formatSerialNumber renders a 16-byte serial read as four little-endian words.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RI4dsPIC33AFamily extends RI4Family {

    @Override
    public boolean swbpOpCodeInternallyDerived() {
        return true;
    }

    /**
     * Without SwbpInfo there is no memory to inspect, so only the bare 16-bit opcode 0x7202 is
     * returned; otherwise the result is the aligned program word with the break merged in, and the
     * control point is updated as a side effect.
     */
    @Override
    public long GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt, SwbpInfo swInfo) throws RIExceptions {
        if (swInfo == null) {
            return 0x7202L;
        }

        Converters con = new Converters(); //Use Converters class to convert byte[] to int with Endianness
        MemoryReader mReader = swInfo.mReader;
        long userBPAddr = Address;
        // Clearing the low two bits gives the aligned 32-bit word holding the address, e.g. 0x1006
        // becomes 0x1004.
        long baseAddress = userBPAddr & ~3;
        //get 32bit RAW value at baseAddr
        byte[] baseAddressMemoryBuffer = getMemoryValues(RI4DataInterface.RI4MemTypes.RI_PGM, baseAddress, baseAddress + 3, mReader);
        // Only an address in the upper halfword qualifies, and only when bytes 2 and 3 of the raw
        // read are both zero; then the breakpoint slides to the next word.
        boolean isUpperNEOP = (userBPAddr & 2) == 2 && baseAddressMemoryBuffer[2] == 0 && baseAddressMemoryBuffer[3] == 0;  //if word boundary with NOP
        // Worked example: 0x1006 with those bytes zero becomes 0x1008, the next aligned word;
        // otherwise it stays 0x1006, and 0x1007 becomes 0x1006 because bit 0 is cleared.
        int tentativeBPAddr = (int) (isUpperNEOP ? (userBPAddr & ~1) + 2 : (userBPAddr & ~1));

        int baseTentativeAddr = tentativeBPAddr & ~3;
        //get 32bit RAW value at baseTentativeAddr
        byte[] tentativeAlignedBuffer = getMemoryValues(RI4DataInterface.RI4MemTypes.RI_PGM, baseTentativeAddr, baseTentativeAddr + 3, mReader);
        int tentativeBaseValue = con.IntFlipEndian(con.BufToInt(tentativeAlignedBuffer)); //use Endian-aware conversion!!
        // The preceding aligned word is read so that a 64-bit instruction starting there can be
        // detected.
        int baseTentativeAddrMinusFour = baseTentativeAddr - 4;

        byte[] baseTentativeAddrMinusFourBuffer = getMemoryValues(RI4DataInterface.RI4MemTypes.RI_PGM, baseTentativeAddrMinusFour, baseTentativeAddrMinusFour + 3, mReader);
        int baseTentativeAddrMinusFourValue = con.IntFlipEndian(con.BufToInt(baseTentativeAddrMinusFourBuffer));
        // check if the word before is a 64bit opcode and tentativeBaseValue is its second word
        boolean isSecond64BitWord = (tentativeBaseValue & 0x04) == 0x04 && is64Bit(baseTentativeAddrMinusFourValue);

        /* use tentativeBPAddr unless the baseTentativeAddrMinusFourValue is 64bit opcode and
         tentativeBPAddr is the second word of the 64 bit instruction
         */

        int realBPAddr = isSecond64BitWord ? baseTentativeAddr - 4 : tentativeBPAddr;
        // If the tentative address fell in the second word of a 64-bit instruction, the breakpoint
        // moves back to that instruction's first word (tentative 0x2004 becomes 0x2000), so the
        // word at the final address is read again.
        int baseRealBPAddr = realBPAddr & ~3;
        byte[] baseRealBPAddrBuffer = getMemoryValues(RI4DataInterface.RI4MemTypes.RI_PGM, baseRealBPAddr, baseRealBPAddr + 3, mReader);
        int baseRealBPAddrValue = con.IntFlipEndian(con.BufToInt(baseRealBPAddrBuffer));

        // is16Bit only matters when the break goes in the lower halfword; with isUpper the lower
        // halfword is kept whatever bit 31 says.
        boolean is16Bit = (baseRealBPAddrValue >>> 31) == 0; // if msb is 0, upper is 16 bit instruction

        boolean isUpper = (realBPAddr & 2) == 2;// if realBPAddr word boundary, save upper word

        // keepMask is the mask used to apply to existing memory
        int keepMask = isUpper ? 0x0000FFFF : (is16Bit ? 0xFFFF0000 : 0x00000000);
        // breakVal is the new softwarebreakpoint to add
        int breakVal = isUpper ? 0x72020000 : (is16Bit ? 0x00007202 : 0xF2020000);
        int baseRealBPAddrPlusFour = baseRealBPAddr + 4;

        //Get 32bits at baseaddr + 4
        byte[] baseRealBPAddrPlusFourBuffer = getMemoryValues(RI4DataInterface.RI4MemTypes.RI_PGM, baseRealBPAddrPlusFour, baseRealBPAddrPlusFour + 3, mReader);
        int baseRealBPAddrPlusFourValue = con.IntFlipEndian(con.BufToInt(baseRealBPAddrPlusFourBuffer));

        // & binds tighter than |, so this is (word & keepMask) | breakVal. Upper halfword keeps
        // bits 0-15 and puts 0x7202 in bits 16-31; lower halfword with a 16-bit instruction keeps
        // bits 16-31 and puts 0x7202 in bits 0-15; otherwise the whole word becomes 0xF2020000.
        // E.g. 0x12345678 in the lower 16-bit case gives 0x12347202.
        int softBPFlashWord = baseRealBPAddrValue & keepMask | breakVal;
        // Packs the unmodified word at baseRealBPAddr into bits 0-31 and the following word into
        // bits 32-63, so the control point holds the original 64 bits starting at the write
        // address.
        long softBPFEXValue = ((baseRealBPAddrValue & 0x00000000FFFFFFFFL) | (((long) (baseRealBPAddrPlusFourValue) & 0x00000000FFFFFFFFL) << 32));

        // With a null control point the patched word is still returned, but no addresses or
        // original opcode are recorded.
        if (swInfo.cp != null) {
            swInfo.cp.setRealBreakAddress(realBPAddr);
            swInfo.cp.setSWBPWriteAddress(baseRealBPAddr);
            swInfo.cp.setSoftwareBreakpointOpCode(softBPFEXValue);
        }

        return softBPFlashWord;

    }

    /**
     * Tests the word against five fixed patterns, each checking the top six or seven bits together
     * with the low two bits; GetSoftwareBPInstruction treats a hit as the first word of a 64-bit
     * instruction.
     */
    private boolean is64Bit(int memVal) {
        return ((memVal & 0xfc000003) == 0x80000001) || ((memVal & 0xfe000003) == 0xca000001)
                || ((memVal & 0xfe000003) == 0xcc000001) || ((memVal & 0xfc000003) == 0xf0000003)
                || ((memVal & 0xfe000003) == 0xf4000003);
    }

    // reads through the local memory reader; on-chip reads are not done here and give null
    private byte[] getMemoryValues(RI4DataInterface.RI4MemTypes type, long startAddress, long endAddress, MemoryReader mReader) throws RIExceptions {
        // endAddress is inclusive: callers pass start + 3 to get one 4-byte word.
        byte[] retBuffer = null;
        if (!mReader.readOnChip) {
            retBuffer = mReader.localMemoryReader.GetMemoryContent(type, startAddress, endAddress, null);
        }
        return retBuffer;
    }

    /**
     * Both mask methods return the same constant for every address, word length and mode.
     */
    @Override
    public long GetSoftwareBPInstructionMask(ITranslator translator, long Address, int wordLen) {
        return 0x7E0F;
    }

    @Override
    public long GetInstructionMaskForMode(long PCAddr, ITranslator Translator, VATT vatt) {
        return 0x7E0F;
    }

    @Override
    public boolean SetPCToStepOverNOOPSWBP(String DeviceName) {
        return true;
    }

    /**
     * mask and opcode are not consulted; the word matches if 0x7202 sits in either halfword of its
     * low 32 bits, or if those 32 bits equal 0xF2020000, the three values GetSoftwareBPInstruction
     * writes.
     */
    @Override
    public boolean IsSoftwareBPInstruction(long dataword, long mask, long opcode) {
        boolean matchesLower7202 = (dataword & 0x0000FFFF) == 0x00007202;
        boolean matcheHigher7202 = ((dataword >>> 16) & 0x0000FFFF) == 0x00007202;
        boolean matchesF2020000 = (dataword & 0x00000000FFFFFFFFL) == 0x00000000F2020000L;
        return matchesLower7202 || matchesF2020000 || matcheHigher7202;
    }

    @Override
    public int GetRowAddrIncrement() {
        return 4;
    }

    @Override
    public boolean NMMRsAreNamedRegsiter() {
        return true;
    }

    @Override
    public NameRegInfo GetNamedRegisterInfo(long Address) {
        return databaseNMMRs.get(Address);
    }

    @Override
    public Pair<Integer, Integer> getFBootAdjustments() {
        return new Pair<>(1, 1);
    }

    /**
     * returns the PC increment, which is always 4
     */
    @Override
    public int GetPCIncrementForMode(long PCAddr, int AddressIncrement, ITranslator Translator, VATT vatt) {
        return 4;
    }


    @Override
    public boolean doNotProgramConfigInitValues(boolean priorToProgramming) {
        return true;
    }

    @Override
    public boolean doNotAdjustDisjointedConfigs(String deviceName) {
        return true;
    }

    @Override
    public boolean canDoDisjointedConfigs(String deviceName) {
        return true;
    }

    /**
     * A new mutable set is built on each call; the second name is the first plus the suffix
     * getConfigBackupSuffix returns.
     */
    @Override
    public Set<String> getMainPartitionConfigRegions() {
        Set<String> regions = new HashSet<>(Stream.of("cfgmemb", "cfgmembbackup").collect(Collectors.toList()));
        return regions;
    }

    @Override
    public String getConfigBackupSuffix() {
        return "backup";
    }

    // default fuse values may not match erased fuses, and this is ok
    @Override
    public boolean defaultConfigsDoNotMatchEraseValue() {
        return true;
    }

    @Override
    public boolean CanProgramCfgsOnlyOnce() {
        return true;
    }

    @Override
    public boolean removeHWBPsAfterHalt() {
        return false;
    }

    @Override
    public boolean PCIncrementsB4Instruction(){
        return false;
    }

    @Override
    public RI4DataInterface.RI4MemTypes GetSerialNumMemType() {
        return RI4DataInterface.RI4MemTypes.RI_SERIAL_NUM;
    }

    /**
     * data must hold at least 16 bytes or a put throws; each 4-byte group is read as a
     * little-endian int and printed as eight hex digits, e.g. bytes 01 02 03 04 give UDID1 =
     * 0x04030201.
     */
    @Override
    public String formatSerialNumber(byte[] data) {
        String retStr = "";
        ByteBuffer myBuff = ByteBuffer.allocate(4);
        myBuff.put(data, 0, 4);
        // flip limits the buffer to the four bytes just put so getInt reads them from position 0;
        // clear afterwards lets the next group reuse the same buffer.
        myBuff.flip();
        myBuff.order(ByteOrder.LITTLE_ENDIAN);
        retStr = retStr + String.format("UDID1 = 0x%08x\n", myBuff.getInt());
        myBuff.clear();
        myBuff.put(data, 4, 4);
        myBuff.flip();
        myBuff.order(ByteOrder.LITTLE_ENDIAN);
        retStr = retStr + String.format("UDID2 = 0x%08x\n", myBuff.getInt());
        myBuff.clear();
        myBuff.put(data, 8, 4);
        myBuff.flip();
        myBuff.order(ByteOrder.LITTLE_ENDIAN);
        retStr = retStr + String.format("UDID3 = 0x%08x\n", myBuff.getInt());
        myBuff.clear();
        myBuff.put(data, 12, 4);
        myBuff.flip();
        myBuff.order(ByteOrder.LITTLE_ENDIAN);
        retStr = retStr + String.format("UDID4 = 0x%08x\n", myBuff.getInt());


        return retStr;
    }

    @Override
    public boolean ignoreCompilerBreakpoints() {
        return true;
    }
}
