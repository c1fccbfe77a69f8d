/*
 * Supplies ARM 32-bit device behaviour by overriding RI4Family hooks, mostly with fixed answers or
 * device-name tests for program and config boundaries, software breakpoint encoding, and config
 * and erase options. The one method with real work is GetTransferModsForOp. It hands non-config
 * regions to the superclass and otherwise cuts a config or lock-bit region into transfers tagged
 * LOCK or GPNVM, using word addresses from the config bits checker. Named-register lookups read
 * the NMMRs table, which is built once per instance.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ArmM7TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ARMCortexM7NMMRs;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RI4ARM32BitFamily extends RI4Family {
    public RI4ARM32BitFamily() throws RIExceptions {
    }

    @Override
    public int GetProgramBoundary(String deviceName) {
        // Devices not matched by the prefix list get 512; for example, a name starting with
        // PIC32CM gets 256.
        return getAlternateProgramBoundary(deviceName, 512);
    }

    private int getAlternateProgramBoundary(String name, int defaultBoundary) {
        int retVal = defaultBoundary;
        // The prefix tests are case-sensitive, so a lower-case name falls through to the default.
        if ((name.startsWith("PIC32CM"))
                || (name.startsWith("ATSAML10"))
                || (name.startsWith("ATSAML11"))
                || (name.startsWith("CORTEX-"))) {
            retVal = 256;
        }
        return retVal;
    }

    @Override
    public String GetCustomPgmMemRegion(boolean isRAM) {
        String retVal = "IFLASH";
        // Program memory always maps to the IFLASH region name, while RAM gets null.
        if (isRAM) {
            retVal = null;
        }
        return retVal;
    }

    @Override
    public String GetPCIsNamedRegister() {
        return "PC";
    }
    
    @Override
    public boolean NMMRsAreNamedRegsiter() {
        return true;
    }
    
    @Override
    public NameRegInfo GetNamedRegisterInfo(long Address) {
        // The address is looked up in this instance's NMMRs table.
        return NMMRs.GetFieldInfo(Address);
    }
    
    

    /**
     * Separates Lockbits and GPNVM bits so they can be programmed separately
     *
     * @param MRAD The original MemRange and Data object
     * @param CfgChecker A ConfigBitsChecker object to determine Lock/GPNVM
     * bits
     * @return ArrayList of TransferInfo objects split from MRAD
     */
    @Override
    public ArrayList<TransferInfo> GetTransferModsForOp(MemRegionAndData MRAD, ConfigBitsCheckerInterface CfgChecker) {
        ArrayList<TransferInfo> TIs = new ArrayList<>();
        // Only config and lock-bit regions are split here; every other memory type uses the base
        // family's transfer split.
        if (!MRAD.range.Type.equals(RI4DataInterface.RI4MemTypes.RI_CFG) && !MRAD.range.Type.equals(RI4DataInterface.RI4MemTypes.RI_LOCK_BITS)) {
            TIs = super.GetTransferModsForOp(MRAD, CfgChecker);
        } else {
            ArrayList<Long> LBs = CfgChecker.GetARMLockBitWords();
            ArrayList<Long> GBs = CfgChecker.GetARMGPNVMBitWords();

            // MAX_VALUE and 0 seed the minimum and maximum searches over each list of word
            // addresses.
            long TempStart = 0x7FFFFFFFFFFFFFFFL;
            long TempEnd = 0;
            long LockStart = 0x7FFFFFFFFFFFFFFFL;
            long GPNVMStart = 0x7FFFFFFFFFFFFFFFL;
            long LockEnd = 0x7FFFFFFFFFFFFFFFL;
            long GPNVMEnd = 0x7FFFFFFFFFFFFFFFL;

            ArrayList<Pair<Long, Long>> Ranges = new ArrayList<>();

            // The lock range runs from the lowest lock word to the highest plus 3, so the last
            // 4-byte word is covered; for example, words 0x100 and 0x108 give 0x100 to 0x10B
            // inclusive.
            for (Long L : LBs) {
                if (L < TempStart) {
                    TempStart = L;
                }
                if (L > TempEnd) {
                    TempEnd = L;
                }
            }
            TempEnd += 3;
            Ranges.add(new Pair<Long, Long>(TempStart, TempEnd));

            // These bounds are kept to classify each resulting piece in the loop below.
            LockStart = TempStart;
            LockEnd = TempEnd;

            TempStart = 0x7FFFFFFFFFFFFFFFL;
            TempEnd = 0;

            // The GPNVM range is built the same way, from the lowest to the highest word plus 3.
            for (Long G : GBs) {
                if (G < TempStart) {
                    TempStart = G;
                }
                if (G > TempEnd) {
                    TempEnd = G;
                }
            }
            TempEnd += 3;
            GPNVMStart = TempStart;
            GPNVMEnd = TempEnd;
            // The GPNVM pair is placed after or before the lock pair so the list stays ordered by
            // start address.
            if (TempStart > Ranges.get(0).first) {
                Ranges.add(new Pair<Long, Long>(TempStart, TempEnd));
            } else {
                Ranges.add(0, new Pair<Long, Long>(TempStart, TempEnd));
            }

            // The region bounds and the two ordered pairs go to HM.CreateContainedRanges, and the
            // pairs it returns replace Ranges and drive the loop.
            Ranges = HM.CreateContainedRanges(new Pair<Long, Long>(MRAD.range.Start, MRAD.range.End), Ranges);

            long MStart = MRAD.range.Start;
            for (Pair<Long, Long> R : Ranges) {
                byte[] Buf;
                ArmM7TransferInfo.ConfigBitType CBType = null;
                if (MRAD.Buffer != null) {
                    // Piece bounds are inclusive, hence the +1. Bytes are copied by offset from
                    // the region start; for example, a region at 0x1000 and a piece 0x1008 to
                    // 0x100F copy 8 bytes from index 8.
                    int BufIndex = (int) (R.first - MStart);
                    int BufSize = (int) (R.second - R.first) + 1;
                    Buf = new byte[BufSize];
                    System.arraycopy(MRAD.Buffer, BufIndex, Buf, 0, BufSize);
                } else {
                    // Without a region buffer, each piece carries no data.
                    Buf = null;
                }
                // A piece lying wholly inside the lock range is tagged LOCK. The GPNVM test runs
                // second, so GPNVM wins if a piece fits both.
                if (R.first >= LockStart && R.second <= LockEnd) {
                    CBType = ArmM7TransferInfo.ConfigBitType.LOCK;
                }
                if (R.first >= GPNVMStart && R.second <= GPNVMEnd) {
                    CBType = ArmM7TransferInfo.ConfigBitType.GPNVM;
                }
                // Tagged pieces become ArmM7TransferInfo carrying their bit type; untagged pieces
                // become plain Cfg TransferInfo.
                if (CBType != null) {
                    ArmM7TransferInfo ATI = new ArmM7TransferInfo(R.first, R.second, MemoryTypes.Type.Cfg, Buf);
                    ATI.setConfigBitType(CBType);
                    ((ArrayList) TIs).add(ATI);
                } else {
                    TIs.add(new TransferInfo(R.first, R.second, MemoryTypes.Type.Cfg, Buf));
                }
            }

        }
        return TIs;
    }

    @Override
    public boolean SetPCToStepOverNOOPSWBP(String DeviceName) {
        // The device name is not consulted, so every ARM device answers true.
        return true;
    }

    @Override
    public long GetInstructionMaskForMode(long PCAddr, ITranslator Translator, VATT vatt) {
        // The mask keeps only the high byte, the same mask GetSoftwareBPInstructionMask returns;
        // the PC address, translator and VATT are ignored.
        return 0xFF00;
    }

    @Override
    public long GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt, SwbpInfo swInfo) throws RIExceptions {
        // The same 16-bit pattern is used at every address, 2 bytes long, compared through mask
        // 0xFF00.
        return 0xBE00;
    }

    @Override
    public int GetSoftwareBPInstructionLength(ITranslator translator, long Address, int wordLength) {
        return 2;
    }

    @Override
    public long GetSoftwareBPInstructionMask(ITranslator translator, long Address, int wordLength) {
        return 0xFF00;
    }

    @Override
    public int GetPCIncrementForMode(long PCAddr, int AddressIncrement, ITranslator Translator, VATT vatt) {
        // The PC steps by 2 whatever address increment is passed in, which matches the 2-byte
        // breakpoint length.
        return 2;
    }

    @Override
    public boolean PCIncrementsB4Instruction() {
        return false;
    }

    @Override
    public boolean RightJustifyDevIdRevision() {
        return true;
    }

    @Override
    public boolean hasInvalidCfgDefaults(boolean hasUserPage, String deviceName) {
        // This is true only for devices with a user page whose names neither start with ATSAML nor
        // fully match the pattern. For example, PIC32CM1234LE12345 is excluded, but that name with
        // extra trailing characters is not, because matches must fit the whole string.
        boolean retVal = false;
        // SAM-L and PIC32CM LE/LS devices are excluded
        if (hasUserPage && !deviceName.startsWith("ATSAML") && !deviceName.matches("PIC32CM\\d{4}L(E|S)\\d{5}")) {
            retVal = true;
        }
        return retVal;
    }

    @Override
    public boolean programCfgsOnlyIfLoaded() {
        return true;
    }

    @Override
    public boolean doNotProgramConfigInitValues(boolean priorToProgramming) {
        return true;
    }

    @Override
    public int getConfigBoundary(int configPageSize) {
        // Page sizes of 0 or 1 fall back to 256; for example, 512 stays 512.
        return (configPageSize > 1) ? configPageSize : 256;
    }

    @Override
    public boolean canDoDisjointedConfigs(String deviceName) {
        return true;
    }
    
    @Override
    public boolean addCfgToErase(String deviceName) {
        boolean retVal = true;
        // SAM-L and PIC32CM/CK SG, LE and LS devices do not add the config to the erase
        if (deviceName.startsWith("ATSAML")
                || deviceName.matches("PIC32(CM|CK)\\d{4}((SG)|L(E|S))\\d{5}")) {
            retVal = false;
        }
        return retVal;
    }
    
    @Override
    public Map<String, List<String>> getSFRFields() {
        // A fresh map is built on each call, keyed by register name with its field names; the FCW
        // and DSU entries list no fields.
        Map<String, List<String>> sfrs = new HashMap<>();
        sfrs.put("DAL", new ArrayList(Arrays.asList("CPU0", "CPU1")));
        sfrs.put("STATUSB", new ArrayList(Arrays.asList("DAL")));
        sfrs.put("FCW.CTRLA", new ArrayList<>());
        sfrs.put("FCW.CTRLB", new ArrayList<>());
        sfrs.put("FCW.KEY", new ArrayList<>());
        sfrs.put("DSU.BRCTRL", new ArrayList<>());
        return sfrs;
    }
    
    @Override
    public boolean endDebugSessionOnHalt() {
        return true;
    }
    
    @Override
    public boolean safeToCallgetUsedMemoryRangesHonoringPageStartAndEnd(String deviceName) {
        boolean retVal = false;
        
        // contains looks anywhere in the name, so CZ and CA need not be adjacent; a name holding
        // BZ3, or holding both CZ and CA, qualifies.
        if (deviceName.contains("BZ3") || (deviceName.contains("CZ") && deviceName.contains("CA"))) {
            retVal = true;
        }
        
        return retVal;
    }
    
    @Override
    public boolean doNotAdjustDisjointedConfigs(String deviceName) {
        boolean retVal = false;
        
        // These parts do not adjust CC start and end addresses spanned by other CCs
        if (deviceName.contains("CZ") && deviceName.contains("CA")) {
            retVal = true;
        }
        
        return retVal;
    }
    
    @Override
    public boolean supportsDiscontiguousBootRanges(String deviceName) {
        boolean retVal = false;
        
        // These parts have multiple non-contiguous flash ranges
        if (deviceName.contains("BZ")) {
            retVal = true;
        }
        
        return retVal;
    }
    
    @Override
    public boolean allowEfficiencyImprovements() { return true; }
    
    /**
     * The field is created when the instance is constructed, so GetNamedRegisterInfo can be used
     * straight after the constructor; being protected, it is reachable from subclasses.
     */
    protected ARMCortexM7NMMRs NMMRs = new ARMCortexM7NMMRs();
}
