package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.RIDataInterface.MemTypes;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base for the debug tool layers. It holds the device data (RIDataBase), the device family rules
 * (DeviceFamily) and two range handlers, and turns memory selections into region flags and offsets
 * in an OpDescriptor.
 */
public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver,
                                                         DeviceTriggerObserver, ME2TraceTestPatternProviderInterface
{
    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    /**
     * When this is null, SetMemoryRegionOptions skips the used-memory calculation and uses
     * whatever selections RIDataBase already holds.
     */
    UsedMemoryUtil UsedMem = null;
    protected boolean ProductionProgrammer = false;
    /**
     * If MRH has any ranges defined, the whole-program region (bit 1) is left out. If it has
     * EEData ranges, the data region (bit 2) is left out.
     */
    protected MemoryRangeHandler MRH = new MemoryRangeHandler();
    /**
     * PMRH's DataFlash or EEData ranges force the data selection on. When programming, it also
     * receives the final memory settings as an override.
     */
    protected PreserveMemRangeHandler PMRH = new PreserveMemRangeHandler();
    
    // Works out the memory region options for a device operation: fills in the used memory
    // selections and then writes the region flags and start/end addresses into the descriptor.
    protected void SetMemoryRegionOptions(OpDescriptor OpDes, boolean IsProgramming)
    {
        int Region;
        int StartAddr;
        int EndAddr;
        long BootConfigEndAddr;
        ArrayList<MemoryRegion> MRs = null;
        MemoryRegion mr;
        ArrayList<MemoryRegion> TempMR;
        
        // RIDataBase and BaseMessages are dereferenced without checks, so they must be set before
        // this runs. DeviceFamily must also be set when the automatic range calculation is on.
        BaseMessages.GetRILogger().finer(EnterFunc + "SetMemoryRegionOptions(OPDescriptor)");
        // Read before any selection changes. It may be lowered later when debug executive code
        // sits in boot memory.
        BootConfigEndAddr = RIDataBase.GetMemDataEndAddr(MemTypes.RI_BTCFG);
        RIData.MemData[] TempData = null;
        // In dual panel mode the used-memory calculation below is skipped and TempData stays null,
        // so nothing is restored at the end.
        if (RIDataBase.IsInDualPanelMode())
        {
            SetDualPanelRegionOptions(OpDes);
        }
        else
        {
            if (RIDataBase.GetSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ )
            {
                // For PIC32MZ, every boot and boot-config area is selected across its full span on
                // each call. Only the last-page areas below depend on firmware.
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT, RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_CFG_ALT, RIDataBase.GetMemDataEndAddr(MemTypes.RI_LOWERBOOT_CFG_ALT));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_CFG));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_CFG));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_UPPERBOOT_ALIAS, RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_UPPERBOOT_ALIAS, RIDataBase.GetMemDataEndAddr(MemTypes.RI_UPPERBOOT_ALIAS));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2));
                // The last-page areas get their full span only when the firmware's JamVer is at
                // least MinBootLastPageVersion. Otherwise their selected start and end are both
                // set to 0.
                if (!OpDescriptor.MinBootLastPageVersion.IsNewer(RIDataBase.GetCurrentFirmwareVersions().JamVer))
                {
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_LP, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_LP));
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_LP, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_LP));
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP, RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP));
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP, RIDataBase.GetMemDataEndAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP));
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_LP, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_LP));
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_LP, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_LP));
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP, RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP));
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP, RIDataBase.GetMemDataEndAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP));
                }
                else
                {
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_LP, 0);
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_LP, 0);
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP, 0);
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP, 0);
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_LP, 0);
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_LP, 0);
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP, 0);
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP, 0);
                }
            }
            if ((UsedMem != null) && (RIDataBase.GetAutoCalculateRange()))
            {
                // Initialize program memory range
                RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_PGM, false);
                RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_AUX, false);
                // Taken after PGM and AUX are cleared. It is handed back through
                // SetMemDataSettings at the end of the method.
                TempData = RIDataBase.GetMemDataSettings();
            
                MRs = UsedMem.getUsedMemoryRanges(ProgramMemory.class, RIDataBase.GetMemDataPgmBoundary(MemTypes.RI_PGM));
                // Only families whose debug mode uses instruction RAM drop regions that fall
                // outside the program memory bounds.
                if ((DeviceFamily.DebugModeUsesInsructionRAM()) && (MRs != null) && (!MRs.isEmpty()))
                {//REMOVE INSTRUCTION RAM REGIONS
                    TempMR = new ArrayList<>();
                    for (MemoryRegion mr1 : MRs)
                    {
                        // getAddressEnd is treated as one past the last address. A region [0x1000,
                        // 0x2000) covers 0x1000..0x1FFF and is dropped only if that span leaves
                        // the RI_PGM start/end.
                        if ( (mr1.getAddressStart() < RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM)) 
                            || (mr1.getAddressEnd() - 1 > RIDataBase.GetMemDataEndAddr(MemTypes.RI_PGM)) )
                        {
                            TempMR.add(mr1);
                        }
                    }
                    // The out-of-range regions are collected first and removed after the loop,
                    // because removing from MRs inside the for-each would break its iteration.
                    MRs.removeAll(TempMR);
                }
                int PgmArraySize;
                if ( (MRs != null) && ((PgmArraySize = MRs.size()) > 0) )
                {
                    // The selected start is the first region's start in the order UsedMem returns
                    // the list.
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_PGM, (long)MRs.get(0).getAddressStart());
                    Iterator itr = MRs.iterator();
                    while (itr.hasNext())
                    {
                        mr = (MemoryRegion) itr.next();
                        // Addresses are narrowed to int here. The comparisons below therefore work
                        // on 32-bit values.
                        int EndAddr1 = (int) (mr.getAddressEnd() - 1);
                        int BegAddr1 = (int) mr.getAddressStart();
                        // A region ending past the original program end either straddles that end
                        // or lies above it. A region ending within the program end sets the
                        // selected end.
                        if (EndAddr1 > RIDataBase.GetOriginalPgmMemEndAddr())
                        {
                            if (BegAddr1 <= RIDataBase.GetOriginalPgmMemEndAddr()) //IS COMPETING PROGRAM MEMORY
                            {
                                // A straddling region is clamped to the original program end, so
                                // the selection never runs past it.
                                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_PGM, RIDataBase.GetOriginalPgmMemEndAddr());
                                RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_PGM, true);
                            }
                            //IS COMPETING AUXILIARY MEMORY
                            if ( (RIDataBase.GetMemDataEndAddr(MemTypes.RI_AUX) != 0) && (EndAddr1 >= RIDataBase.GetMemDataStartAddr(MemTypes.RI_AUX)) )
                            {
                                RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_AUX, true);
                            }
                        }
                        else
                        {
                            // Each fitting region overwrites the end. The last such region in list
                            // order decides the final program end, for example 0x2FFF for [0x2000,
                            // 0x3000).
                            RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_PGM, EndAddr1);
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_PGM, true);
                        }
                    }
                }
                else
                {
                    RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_PGM, false);
                }
                
                
                // User ID memory that is OTP keeps its existing selection; it is not recalculated
                // from used memory.
                if (!RIDataBase.GetUserIDisOTP())
                {
                    MRs = UsedMem.getUsedMemoryRanges(UserID.class);
                    if ( (MRs != null) && (MRs.size() > 0) )
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_USERID, true);
                    }
                    else
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_USERID, false);
                    }
                }
                
                // When config words are sent one by one, the block config selection is not
                // recalculated here.
                if (!RIDataBase.GetSendIndividualConfigWords())
                {
                    if (DeviceFamily.HasCompetingConfigAreas())
                    {
                        // Families with competing config areas pick which of those areas are used
                        // through SetUsedRegions.
                        SetUsedRegions(ConfigurationBits.class);
                    }
                    else
                    {
                        MRs = UsedMem.getUsedMemoryRanges(ConfigurationBits.class);
                        if ( (MRs != null) && (MRs.size() > 0) )
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_CFG, true);
                        }
                        else
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_CFG, false);
                        }
                    }
                }
                
                if (DeviceFamily.HasCompetingBootAreas())
                {
                    SetUsedRegions(BootMemory.class);
                }
                else
                {
                    // With a boot boundary of 1, the selection spans from the lowest start to the
                    // highest end among used boot regions. For example, [0x100, 0x180) and [0x40,
                    // 0x80) give start 0x40 and end 0x180.
                    if (RIDataBase.GetMemDataPgmBoundary(MemTypes.RI_BTCFG) == 1)
                    {
                        MRs = UsedMem.getUsedMemoryRanges(BootMemory.class, 1);
                        if ( (MRs != null) && (MRs.size() > 0) )
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_BTCFG, true);
                            boolean First = true;
                            Iterator itr = MRs.iterator();
                            while (itr.hasNext())
                            {
                                mr = (MemoryRegion) itr.next();
                                if (First)
                                {
                                    First = false;
                                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BTCFG, mr.getAddressStart());
                                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BTCFG, mr.getAddressEnd());
                                }
                                else
                                {
                                    if (mr.getAddressStart() < RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BTCFG))
                                    {
                                        RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BTCFG, mr.getAddressStart());
                                    }
                                    if (mr.getAddressEnd() > RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BTCFG))
                                    {
                                        RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BTCFG, mr.getAddressEnd());
                                    }
                                }
                            }
                        }
                        else
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_BTCFG, false);
                        }
                    }
                    else
                    {
                        MRs = UsedMem.getUsedMemoryRanges(BootMemory.class);
                        if ( (MRs != null) && (MRs.size() > 0) )
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_BTCFG, true);
                        }
                        else
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_BTCFG, false);
                        }
                    }
                }
            
                if (RIDataBase.GetHasFlash())
                {
                    MRs = UsedMem.getUsedMemoryRanges(FlashData.class);
                    if ( (MRs != null) && (MRs.size() > 0) )
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, true);
                    }
                    else
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, false);
                    }
                }
                else if (RIDataBase.GetHasDataFlash())
                {
                    // For data flash, a preserve range selects RI_EE, and the used-range check
                    // below then sets the selection again.
                    if (PMRH.AreRangesDefined(DataFlash.class))
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, true);
                    }
                    MRs = UsedMem.getUsedMemoryRanges(DataFlash.class);
                    if ( (MRs != null) && (MRs.size() > 0) )
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, true);
                    }
                    else
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, false);
                    }
                }
                else
                {
                    // For EEPROM data, a preserve range is enough to select RI_EE, and the used
                    // ranges are not consulted.
                    if (PMRH.AreRangesDefined(EEData.class))
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, true);
                    }
                    else
                    {
                        MRs = UsedMem.getUsedMemoryRanges(EEData.class);
                        if ( (MRs != null) && (MRs.size() > 0) )
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, true);
                        }
                        else
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, false);
                        }
                    }
                }
            }
        }
        
        //Set region - Boot Flash
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_FBOOT) != 0) && (RIDataBase.IsInDualPanelMode()))
        {
            Region = OpDes.GetRegions();
            Region |= 0x40000;
            OpDes.SetRegions(Region);
            StartAddr = 0;
            // Selected end minus the memory start, so an end of 0x1FC02FFF with a start of
            // 0x1FC00000 gives 0x2FFF.
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_FBOOT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot, EndAddr);
        }
        
        //Set region - Boot Configuration Words
        if ( (!ProductionProgrammer) && (RIDataBase.GetMemDataEndAddr(MemTypes.RI_IMOLA_RAM_CODESPACE) != 0) && (!RIDataBase.GetAutoCalculateRange()) )
        {
            if (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BTCFG))
            {
                Region = OpDes.GetRegions();
                Region |= 0x100;
                OpDes.SetRegions(Region);
                EndAddr = (int)(BootConfigEndAddr - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG));
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, EndAddr);
            }
        }
        else if ( (RIDataBase.GetMemDataEndAddr(MemTypes.RI_BTCFG) != 0) && ( (!ProductionProgrammer) || (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BTCFG)) ) )
        {
            Region = OpDes.GetRegions();
            Region |= 0x100;
            OpDes.SetRegions(Region);
        
            //if we are writing selectable code, take that into consideration
            if ((!ProductionProgrammer) && (RIDataBase.GetDebugExecStartAddr() != 0))
                if (RIDataBase.GetDebugExecMemType() == BootMemory.class)
                    BootConfigEndAddr = RIDataBase.GetDebugExecStartAddr() - 1;
            
            // Only families that allow partial boot programming send the selected start and end.
            // Others send the range from offset 0 up to BootConfigEndAddr.
            if (DeviceFamily.AllowPartialBootProgram())
            {
                StartAddr = (int)(RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BTCFG) - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG));
                EndAddr = (int)(RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BTCFG) - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG));
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, EndAddr);
            }
            else
            {
                EndAddr = (int)(BootConfigEndAddr - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG));
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, EndAddr);
            }
        }
        
        //Set region - DEVSEL, sent as BootCfg
        if (RIDataBase.GetMemDataEndAddr(MemTypes.RI_DEVSEL) != 0)
        {
            Region = OpDes.GetRegions();
            Region |= 0x100;
            OpDes.SetRegions(Region);
            EndAddr = (int)(RIDataBase.GetMemDataEndAddr(MemTypes.RI_DEVSEL) - RIDataBase.GetMemDataStartAddr(MemTypes.RI_DEVSEL));
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, EndAddr);
        }
        
        //Set region - Lower Boot Flash Alias Last Page
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_LOWERBOOT_ALIAS_LP)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x80000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.LowerBootAliasLP, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.LowerBootAliasLP, EndAddr);
        }
        
        //Set region - Upper Boot Flash Alias
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_UPPERBOOT_ALIAS) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_UPPERBOOT_ALIAS)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x400;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_UPPERBOOT_ALIAS) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_UPPERBOOT_ALIAS) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.UpperBootAlias, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAlias, EndAddr);
        }

        //Set region - Upper Boot Flash Alias Last Page
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_UPPERBOOT_ALIAS_LP)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x400000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP, EndAddr);
        }

        //Set region - Boot Flash1
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH1)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x800;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1, EndAddr);
        }
        
        //Set region - Boot Flash1 Last Page
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_LP) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH1_LP)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x100000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_LP);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_LP);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1LP, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1LP, EndAddr);
        }

        //Set region - Boot Flash2
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH2)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x1000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2, EndAddr);
        }

        //Set region - Boot Flash2 Last Page
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_LP) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH2_LP)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x200000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_LP);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_LP);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2LP, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2LP, EndAddr);
        }


        //Set region - Program
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_PGM) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_PGM)) && (!MRH.AreRangesDefined()))
        {
            Region = OpDes.GetRegions();
            Region |= 1;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_PGM) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_PGM) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM);
            // With preserve on, an end beyond the selected end widens the range. A selected end of
            // 0x7FF with a preserve end of 0xFFF sends the end offset 0xFFF minus the program
            // start.
            if ((RIDataBase.GetIsPreservePgmMem()) && (RIDataBase.GetPreservePgmMemEnd() > RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_PGM)))
                EndAddr = (int)RIDataBase.GetPreservePgmMemEnd() - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, EndAddr);
        }


        //Set region - Program Flash2
        if ((RIDataBase.IsInDualPanelMode()) && (RIDataBase.GetMemDataEndAddr(MemTypes.RI_PGM2) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_PGM2)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x1000000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_PGM2) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM2);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_PGM2) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM2);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm2, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm2, EndAddr);
        }


        //Set region - Aux
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_AUX) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_AUX)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x200;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_AUX) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_AUX);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_AUX) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_AUX);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Aux, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Aux, EndAddr);
        }
        
        
        //Set region - Data
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_EE) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_EE)) && (!MRH.AreRangesDefined(EEData.class)))
        {
            Region = OpDes.GetRegions();
            Region |= 2;
            OpDes.SetRegions(Region);
            StartAddr = 0;
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_EE) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_EE);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Data, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Data, EndAddr);
        }
        
        
        //Set region - ID Words 
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_USERID) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_USERID)))
        {
            Region = OpDes.GetRegions();
            Region |= 4;
            OpDes.SetRegions(Region);
            StartAddr = 0;
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_USERID) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_USERID);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Id, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Id, EndAddr);
        }
        
        
        //Set region - Config Words
        
        if ( (!RIDataBase.GetSendIndividualConfigWords()) || (!IsProgramming) )
        {
            if ( (RIDataBase.GetMemDataEndAddr(MemTypes.RI_CFG) !=0) && 
                (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_CFG) || (!ProductionProgrammer)) )
            {
                Region = OpDes.GetRegions();
                Region |= 8;
                OpDes.SetRegions(Region);
                StartAddr = 0;
                EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, EndAddr);
            }

            //Set region - Config Words Panel2
            if ((RIDataBase.IsInDualPanelMode()) &&
                    (RIDataBase.GetMemDataEndAddr(MemTypes.RI_CFG2) != 0) &&
                    (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_CFG2) || (!ProductionProgrammer)) )
            {
                Region = OpDes.GetRegions();
                Region |= 0x800000;
                OpDes.SetRegions(Region);
                StartAddr = 0;
                EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_CFG2) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG2);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg2, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg2, EndAddr);
            }

        }

        
        //Set region - Lower Boot Flash Alias Configuration Alt
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_CFG)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x2000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt, EndAddr);
        }


        //Set region - Boot1 Configuration
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_CFG) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH1_CFG)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x4000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1Cfg, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1Cfg, EndAddr);
        }

        //Set region - Boot1 Configuration Alt
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH1_CFG_ALT)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x8000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1CfgAlt, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1CfgAlt, EndAddr);
        }


        //Set region - Boot2 Configuration
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_CFG) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH2_CFG)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x10000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2Cfg, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2Cfg, EndAddr);
        }

        //Set region - Boot2 Configuration Alt
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH2_CFG_ALT)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x20000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2CfgAlt, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2CfgAlt, EndAddr);
        }

        //Set region - Test
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_TEST) != 0) && (RIDataBase.GetHasDIAandDCI() && !IsProgramming || RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_TEST)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x10;
            OpDes.SetRegions(Region);
            StartAddr = 0;
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_TEST) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_TEST);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Test, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Test, EndAddr);
        }
        
        //Set region - Calibration
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_CAL) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_CAL)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x20;
            OpDes.SetRegions(Region);
        }
        
        // Runs before the restore below, so PMRH gets the settings as this method left them.
        if (IsProgramming)
        {
            PMRH.SetMemDataOverride(RIDataBase.GetMemDataSettings());
        }
        
        // Null both in dual panel mode and when the used-memory calculation did not run.
        if (TempData != null)
        {//put the original settings back if they had to be changed
            RIDataBase.SetMemDataSettings(TempData);
        }

        BaseMessages.GetRILogger().finer(ExitFunc + "SetMemoryRegionOptions(OPDescriptor)");
    }

}
