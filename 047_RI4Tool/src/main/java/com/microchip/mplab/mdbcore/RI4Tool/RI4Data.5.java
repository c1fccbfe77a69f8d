package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FieldInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RegInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.FieldSetting;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import java.util.ArrayList;
import java.util.Iterator;
import org.w3c.dom.Node;

public class RI4Data implements RI4DataInterface {

    protected Assembly Asmbly;
    protected RIMessagesInterface Msgs;
    protected MemData[] MemoryData;
    protected xPIC ExPic;

    //PIC32 Dual panel information
    boolean SupportsDualPanelMode = false;
    boolean InDualPanelMode = false;
    protected ArrayList<FieldVal> BackBugInfo = new ArrayList<FieldVal>();

    protected DeviceInfo DevInfo = new DeviceInfo();
    protected boolean getDualPanelRangesTheNewWay = false;
    protected RegInfo PIC32JTAGOverrideData;

    /**
     * Collects per-field overrides from a configuration field: counter registers, AVR config
     * fields and the PIC32 JTAG/debug override register.
     */
    protected void processCfgField(String key, FieldVal fv, String registerName) {
        if (registerName.equals("ANTIROLLBACKCOUNTER0")
                || registerName.equals("ANTIROLLBACKCOUNTER1")
                || registerName.equals("LIFECYCLECOUNTER0")) {
            // Counter registers get an override entry with no fields, keyed by register name.
            DevInfo.addConfigOverride(new RegInfo(registerName, fv.address));
        }
        if (isImportantAvrConfigField(fv.Name)) {
            FieldInfo field = new FieldInfo(fv.Name, fv.mask, (int) fv.value);
            RegInfo info = DevInfo.getConfigOverride(registerName);
            // Fields of the same register add to one override entry instead of replacing it.
            if (info != null) {
                info.addField(field);
                DevInfo.addConfigOverride(info);
            }
            else {
                DevInfo.addConfigOverride(new RegInfo(registerName,
                        fv.address,
                        field));
            }
        }
        if (key.equalsIgnoreCase("BACKGROUND DEBUG")) {
            // Only background debug fields are also kept in BackBugInfo.
            BackBugInfo.add(fv);
            FieldInfo fi = new FieldInfo("DEBUG", fv.mask);
            // The DEBUG and JTAGEN fields share one override entry, made by whichever arrives
            // first, so that entry keeps the first register name and address it saw.
            if (PIC32JTAGOverrideData == null) {
                PIC32JTAGOverrideData = new RegInfo(registerName,
                        fv.address);
            }

            PIC32JTAGOverrideData.addField(fi);
        }
        else {
            if (key.equalsIgnoreCase("JTAG ENABLE")) {
                FieldInfo fi = new FieldInfo("JTAGEN", fv.mask);
                if (PIC32JTAGOverrideData == null) {
                    PIC32JTAGOverrideData = new RegInfo(registerName,
                            fv.address);
                }
                PIC32JTAGOverrideData.addField(fi);
            }
        }
    }

    protected void GetBuildInfo() {
        // The force.dual.panel system property sets dual panel mode and skips every check below,
        // including the getDualPanelRangesTheNewWay choice.
        if (System.getProperty("force.dual.panel", "false").equals("true")) {
            InDualPanelMode = true;
            return;
        }

        ConfigBitsCheckerInterface CfgChkr = Asmbly.getLookup().lookup(ConfigBitsCheckerInterface.class);
        if ((CfgChkr != null) && SupportsDualPanelMode) {
            // When no field setting is returned, the dual panel state is unknown here, so memory
            // ranges are taken later by the other way instead.
            FieldSetting FS = CfgChkr.GetFieldSetting(105);
            if (FS != null) {
                if (FS.Name.equals("DUAL")) {
                    InDualPanelMode = true;
                }
                else {
                    InDualPanelMode = false;
                }
            }
            else {
                getDualPanelRangesTheNewWay = true; //The new way to get dual panel memory ranges is only used if the device allows dual panel configurations
            }
        }

        // Even a device not flagged as dual panel capable is put in dual panel mode if program
        // memory is in multiple-partition mode.
        if (!InDualPanelMode) {
            ProgramMemory pm = Asmbly.getLookup().lookup(ProgramMemory.class);
            if (pm != null) {
                if (pm.GetMode() == MultiPartition.MODE.MULTIPLE) {
                    InDualPanelMode = true;
                }
            }
        }
    }

    protected void adjustAVRConfigInfo(final xMemoryPartition mp, final xMemTraits.WordTraits cfgTraits) {
        MemoryModel cfgMem = Asmbly.getLookup().lookup(ConfigurationBits.class);
        ArrayList<xRegion> xRs = new ArrayList<xRegion>();
        for (Node dcrNode : ExPic.getMainPartition().getDCRRegions()) {
            xRs.add(new xRegion(dcrNode));
        }
        if (cfgMem != null) {
            // Bytes carried by one address step, used to turn a component's byte size into an
            // address count; an address increment larger than the word size makes this zero and
            // the division below fails.
            final int bytesPerAddr = (int) (cfgTraits.getWordSize() / cfgTraits.getAddrInc());
            Iterator<ComponentMemory> memIter = cfgMem.GetComponentMemories().iterator();
            while (memIter.hasNext()) {
                final ComponentMemory compMem = memIter.next();
                final long start = compMem.BaseAddress();
                final long size = compMem.Size();
                // end is the last address, not one past it: a 32-byte component at 0x100 with 2
                // bytes per address gives 0x100 + 15 = 0x10F.
                final long end = start + (size / bytesPerAddr - 1);
                // Long.MAX_VALUE marks a component that matched no DCR region; such a component is
                // left out of both the fuse and the lock-bit entries.
                long magicAddr = Long.MAX_VALUE;
                for (xRegion region : xRs) {
                    // A component can match a region by either its real or its magic start
                    // address; either way the region's magic start is what gets classified.
                    if (start == region.getRealBeginAddr() || start == region.getMagicBeginAddr()) {
                        magicAddr = region.getMagicBeginAddr();
                        break;
                    }
                }
                // 0x82xxxx holds the fuses, 0x83xxxx the lock bits
                if (magicAddr != Long.MAX_VALUE && (magicAddr & 0xFF0000) == 0x820000) {
                    MemoryData[RI4MemTypes.RI_CFG.ordinal()].StartAddress = start;
                    MemoryData[RI4MemTypes.RI_CFG.ordinal()].EndAddress = end;
                    MemoryData[RI4MemTypes.RI_CFG.ordinal()].SelectedPgmStartAddress = start;
                    MemoryData[RI4MemTypes.RI_CFG.ordinal()].SelectedPgmEndAddress = end;
                    MemoryData[RI4MemTypes.RI_CFG.ordinal()].magicOffsetBeginAddr = magicAddr;
                } else {
                    if (magicAddr != Long.MAX_VALUE && (magicAddr & 0xFF0000) == 0x830000) {
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].StartAddress = start;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].EndAddress = end;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].SelectedPgmStartAddress = start;
                        // Unlike the fuse entry, the selected end is set to the start, so the
                        // selected range covers one address.
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].SelectedPgmEndAddress = start;
                        // Lock bits copy their address and word layout and name from the
                        // configuration entry, so that entry must already be filled before this
                        // method runs.
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].AddrInc = MemoryData[RI4MemTypes.RI_CFG.ordinal()].AddrInc;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].bytesPerAddr = MemoryData[RI4MemTypes.RI_CFG.ordinal()].bytesPerAddr;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].bytesPerWord = MemoryData[RI4MemTypes.RI_CFG.ordinal()].bytesPerWord;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].FriendlyName = MemoryData[RI4MemTypes.RI_CFG.ordinal()].FriendlyName;
                        MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].magicOffsetBeginAddr = magicAddr;
                    }
                }
            }
        }
    }

    protected void adjustARMConfigInfo(final xMemoryPartition mp, final xMemTraits.WordTraits cfgTraits, final MemInfo[] MIs) {
        for (Node dcrNode : ExPic.getMainPartition().getDCRRegions()) {
            xRegion region = new xRegion(dcrNode);
            long magicAddr = region.getMagicBeginAddr();
            // OTP regions are skipped
            if (region.isOTP()) {
                continue;
            }
            // Only the low 32 bits are compared, so upper bits in the region's magic address do
            // not stop the match.
            if (magicAddr != Long.MAX_VALUE && ((magicAddr & 0xFFFFFFFFl) == 0xD0000000l)) {
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].StartAddress = magicAddr;
                // Region magic end addresses are exclusive, so one is taken off to get an
                // inclusive end.
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].EndAddress = region.getMagicEndAddr() - 1;
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].SelectedPgmStartAddress = magicAddr;
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].SelectedPgmEndAddress = region.getMagicEndAddr() - 1;
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].AddrInc = (int) cfgTraits.getAddrInc();
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].bytesPerAddr = (byte)(cfgTraits.getWordSize() / cfgTraits.getAddrInc());
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].bytesPerWord = (byte)cfgTraits.getWordSize();
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
                MemoryData[RI4MemTypes.RI_CFG.ordinal()].magicOffsetBeginAddr = magicAddr;
                long magic = MIs[MemoryTypes.Type.Cfg.ordinal()].getMagicOffset();
                magic |= magicAddr;
                MIs[MemoryTypes.Type.Cfg.ordinal()].setMagicOffset(magic);
            } else {
                // Any magic address at or above 0xD0000004 in the low 32 bits counts as lock bits;
                // with several such regions, the last one read wins.
                if (magicAddr != Long.MAX_VALUE && ((magicAddr & 0xFFFFFFFFl) >= 0xD0000004l)) {
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].StartAddress = magicAddr;
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].EndAddress = region.getMagicEndAddr() - 1;
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].SelectedPgmStartAddress = magicAddr;
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].SelectedPgmEndAddress = region.getMagicEndAddr() - 1;
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].AddrInc = (int) cfgTraits.getAddrInc();
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].bytesPerAddr = (byte)(cfgTraits.getWordSize() / cfgTraits.getAddrInc());
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].bytesPerWord = (byte)cfgTraits.getWordSize();
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].FriendlyName = Msgs.GetString("CONIFGURATION_MEMORY");
                    MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()].magicOffsetBeginAddr = magicAddr;
                    // the lock-bit address goes into the upper 32 bits of the magic offset
                    long magic = MIs[MemoryTypes.Type.Cfg.ordinal()].getMagicOffset();
                    // The configuration entry sets the low 32 bits of the magic offset and the
                    // lock bits set the upper 32, so the two OR together into one value whichever
                    // region comes first.
                    magic |= (magicAddr << 32);
                    MIs[MemoryTypes.Type.Cfg.ordinal()].setMagicOffset(magic);
                }
            }
        }

    }
}
