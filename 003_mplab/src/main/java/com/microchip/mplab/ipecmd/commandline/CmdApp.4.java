package com.microchip.mplab.ipecmd.commandline;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipecmd.displays.MemoryView;
import com.microchip.mplab.ipelib.IPELibrary;

/**
 * Command-line handler that reads target memory through IPELibrary, prints regions through
 * MemoryView and reports failures through SharedData. The range fields hold either user-entered
 * addresses or library defaults, depending on setDefaultValue.
 */
public class CmdApp {
    
    private IPELibrary ipeLibrary;
    private SharedData sharedData;
    
    private String m_ReadHexFilePath = "";
    private MemoryView memoryView;
    
    private long m_PgmMemRangeStartAddress = 0x0;
    private long m_PgmMemRangeEndAddress = 0x0;
    
    private long m_EEMemRangeStartAddress = 0x0;
    private long m_EEMemRangeEndAddress = 0x0;
    
    private long m_bootMemRangeStartAddress = 0x0;
    private long m_bootMemRangeEndAddress = 0x0;
    
    private long m_AuxMemRangeStartAddress = 0x0;
    private long m_AuxMemRangeEndAddress = 0x0;
    private boolean setDefaultValue = false;
    
    /**
     * Reads the target, or with exportOnly skips the read and exports what the library already
     * holds, then writes the hex file to m_ReadHexFilePath. Returns false after any failure has
     * been reported through quitAndSendErrorCode, otherwise true.
     */
    private boolean readTargetIntoHex(boolean exportOnly) {
    boolean returnValue = true;
    
    // When all executable regions are used, the full program range is handed to the core and range
    // selection is set to manual together with it, so the read covers that range.
    if( ipeLibrary.useAllExecutableRegions() )
    {
        String programMemRange = ipeLibrary.getProgramMemoryRange();
        
        // set program range in core
        sharedData.setCoreParameters("memories.programmemory.ranges",programMemRange);
        
        // set AutoSelectMemRanges
        sharedData.setCoreParameters("AutoSelectMemRanges","manual");
    }
    
    // No readTarget call on this path, so the exported data is whatever the library currently has
    // in memory.
    if(exportOnly) {
          // now export to hex file
          if (!ipeLibrary.exportHexFile(m_ReadHexFilePath)) {
                sharedData.quitAndSendErrorCode(
                   sharedData.getStringFromBundle("IPECMD.EXPORT_FAILED"),
                   CommandCodes.OPFAILURE);
                return false;
          } else {
                sharedData.IPEPrint("Hex file exported to : "+m_ReadHexFilePath);
          }
    } else {
          // read target memory
          if (!ipeLibrary.readTarget()) {
                // The partition mismatch is checked before the PM3 case, so it always reports
                // OPFAILURE with the -OT hint, even on a PM3.
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                // On a PM3 the tool's own error code is passed on instead of the generic
                // OPFAILURE.
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          
          // Code protection is only a warning; the data is still reported as read and exported.
          if (ipeLibrary.isDeviceCodeProtected()) {
                // memory may be invalid
                sharedData.IPEPrint("Device is code protected! Program memory may be invalid.");
          }
          sharedData.IPEPrint("Read successfully.");
          
          // now export to hex file
          if (!ipeLibrary.exportHexFile(m_ReadHexFilePath)) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.EXPORT_FAILED"),
                       CommandCodes.OPFAILURE);
                return false;
          } else {
                sharedData.IPEPrint("Hex file exported to : "+m_ReadHexFilePath);
          }
    }
    return returnValue;
       
    }
    /**
     * Reads and prints each region whose read flag is set, in the order program, auxiliary, boot,
     * EE/flash data, ID, configuration, DIA. Each selected region triggers its own readTarget, so
     * selecting several regions reads the target several times. Returns false on the first
     * failure, after it has been reported through quitAndSendErrorCode.
     */
    private boolean readSpecificRegionFromTarget()
    {
        
      boolean returnValue = true;
     
      // When the read-into-hex operation is selected, no region is displayed here and the call
      // succeeds at once.
      if(isOperationFlagSet(CommandCodes.READ_INTO_HEX))
      {
          return true;
      }
      
      if(isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION))
      {
          // With setDefaultValue the entered range is replaced by the library's full range for the
          // region. A null Pair means the device has no such region, which is reported as an
          // invalid range.
          if(setDefaultValue == true)
          {
              // retrieve the default program mem range
              Pair item = ipeLibrary.getMemoryRange("program");
              if (item != null) {
                    // Pair is raw, so both ends are cast to Long; the library must supply Long
                    // values here.
                    m_PgmMemRangeStartAddress = (Long) item . first;
                    m_PgmMemRangeEndAddress = (Long) item . second;
              } else {
                    sharedData.quitAndSendErrorCode(
                          sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                          CommandCodes.OPFAILURE);
                    return false;
              }
          }else
          {
              // Only user-entered ranges are pushed to the core, as hex without a prefix (4096
              // becomes "1000"). With defaults, the library's own program range is used as is.
              sharedData.setCoreParameters("memories.programmemory.start",Long.toHexString(m_PgmMemRangeStartAddress));
              sharedData.setCoreParameters("memories.programmemory.end",Long.toHexString(m_PgmMemRangeEndAddress));
          }
            
          // verify values in m_pgmMemRangeStartAddress and m_pgmMemRangeEndAddress
          if (!ipeLibrary.isValidRange(m_PgmMemRangeStartAddress, m_PgmMemRangeEndAddress,"program")) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
          
          if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          
          sharedData.IPEPrint("Read successfully.");
          
            sharedData.IPEPrint("Program Memory");
            if (!memoryView.showProgramMemory(m_PgmMemRangeStartAddress,
                              m_PgmMemRangeEndAddress)) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
      }
        
      // Same sequence as the program region: optional default range, range check, read, then
      // display.
      if(isReadMemoryRegionFlagSet(CommandCodes.M_AUXILIARY_REGION))
      {
            if(setDefaultValue == true)
          {
            // retrieve the aux mem range
            Pair item = ipeLibrary.getMemoryRange("auxiliary");
            
            if(item != null){                
                m_AuxMemRangeStartAddress = (Long) item . first;
                m_AuxMemRangeEndAddress = (Long) item . second;
            }else
            {
                sharedData.quitAndSendErrorCode(
                      sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                      CommandCodes.OPFAILURE);
                return false;
            }
          }
            // verify values in m_AuxMemRangeStartAddress and m_AuxMemRangeEndAddress
            if (!ipeLibrary.isValidRange(m_AuxMemRangeStartAddress, m_AuxMemRangeEndAddress,"auxiliary")) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
            }
            
           if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
           }
           
            sharedData.IPEPrint("Read successfully.");
            sharedData.IPEPrint("Auxiliary Memory");
            if (!memoryView.showAuxiliaryData(m_AuxMemRangeStartAddress,
                              m_AuxMemRangeEndAddress)) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
            }
      }
        
      // Same default-range and read sequence as the other regions, using the boot flash range.
      if(isReadMemoryRegionFlagSet(CommandCodes.M_BOOTFLASH_REGION))
      {
          if(setDefaultValue == true)
          {
            // retrieve the default boot flash mem range
            Pair item = ipeLibrary.getMemoryRange("boot");            
            if (item != null) {
                    m_bootMemRangeStartAddress = (Long) item . first;
                    m_bootMemRangeEndAddress = (Long) item . second;
              } else {
                    sharedData.quitAndSendErrorCode(
                          sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                          CommandCodes.OPFAILURE);
                    return false;
              }
          }
            
          if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          sharedData.IPEPrint("Read successfully.");
          sharedData.IPEPrint("Boot Memory");
          
          if (!memoryView.showBootFlashData(m_bootMemRangeStartAddress,m_bootMemRangeEndAddress)) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
      }
        
      if(isReadMemoryRegionFlagSet(CommandCodes.M_EEDATA_REGION))
      {
          // Defaults to "eeprom", and EE memory takes priority over flash data when both are
          // reported. A device with neither is treated as an invalid range request.
          String selectedMemory = "eeprom";
          if(ipeLibrary.isEEMemory())
          {
              selectedMemory="eeprom";
          }else if(ipeLibrary.isFlashData())
          {
                selectedMemory="flash";
          }else
          {
              sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
          // Default ranges come from the library already in absolute addresses, so only
          // user-entered values get the family offset below.
          if(setDefaultValue== true)
          {
                
                // retrieve the default ee mem range
                Pair item = ipeLibrary.getMemoryRange(selectedMemory);
                if (item != null)
                {
                    m_EEMemRangeStartAddress = (Long)item . first;
                    m_EEMemRangeEndAddress = (Long)item . second;
                } else {
                    sharedData.quitAndSendErrorCode(
                           sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                           CommandCodes.OPFAILURE);
                    return false;
                }
          }else 
          {
              // Only dsPIC30, dsPIC33 and PIC24 use offset addressing for this region; the range
              // of any other family is used unchanged.
              FamilyDefinitions.Family family = ipeLibrary.getXPICDeviceInfo().getFamily();
              
              if(family == FamilyDefinitions.Family.DSPIC30 
                      || family == FamilyDefinitions.Family.DSPIC33 
                      || family == FamilyDefinitions.Family.PIC24)
              {
                
                // The entered start and end are offsets into the EE data area for these families,
                // so the area's base is added to both. For example, a base of 0x7FF000 and an
                // entered start of 0x10 give 0x7FF010. Because this is +=, the fields must hold
                // the raw entered values when this runs; running the block twice on the same
                // values would add the base twice.
                m_EEMemRangeStartAddress += (Long)ipeLibrary.getXPICDeviceInfo().getEEDataRange().first;
                m_EEMemRangeEndAddress += (Long)ipeLibrary.getXPICDeviceInfo().getEEDataRange().first;
              }
          }
          

          // verify values in m_EEMemRangeStartAddress and m_EEMemRangeEndAddress
          if (!ipeLibrary.isValidRange(m_EEMemRangeStartAddress, m_EEMemRangeEndAddress,selectedMemory) && (selectedMemory.compareToIgnoreCase("eeprom") == 0)) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
          
          if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          sharedData.IPEPrint("Read successfully.");
          // The selected memory kind decides which view prints the data, so it must stay in step
          // with the choice made above.
          if (selectedMemory.compareToIgnoreCase("eeprom") == 0) {
                sharedData.IPEPrint("EEPROM Memory");
                if (!memoryView.showEEMemory(m_EEMemRangeStartAddress,
                              m_EEMemRangeEndAddress)) {
                    sharedData.quitAndSendErrorCode(
                           sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                           CommandCodes.OPFAILURE);
                    return false;
                }
          } else if(selectedMemory.compareToIgnoreCase("flash") == 0)
          {
              sharedData.IPEPrint("Flash Memory");
              if (!memoryView.showFlashData(m_EEMemRangeStartAddress,
                              m_EEMemRangeEndAddress)) {
                    sharedData.quitAndSendErrorCode(
                           sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                           CommandCodes.OPFAILURE);
                    return false;
              }
          }
      }
      
      // The ID region's default range is stored in the program-range fields. The display call
      // below takes no range.
      if(isReadMemoryRegionFlagSet(CommandCodes.M_ID_REGION))
      {
          if(setDefaultValue == true)
          {
                // retrieve the default id mem range
                
                Pair item = ipeLibrary.getMemoryRange("user");
                if (item != null) {
                    m_PgmMemRangeStartAddress = (Long)item . first;
                    m_PgmMemRangeEndAddress = (Long)item . second;
                } else {
                    sharedData.quitAndSendErrorCode(
                           sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                           CommandCodes.OPFAILURE);
                    return false;
                }
            }
            
            if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          
          sharedData.IPEPrint("Read successfully.");
          sharedData.IPEPrint("ID Memory");
          
          if (!memoryView.showUserIDinUI()) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
          }
      }
      
      // Configuration memory has no range selection of its own and is read on every request.
      if(isReadMemoryRegionFlagSet(CommandCodes.M_CFG_REGION))
      {
          if (!ipeLibrary.readTarget()) {
                if (ipeLibrary.isPartitionMisMatch()) {
                       sharedData.IPEPrint("Operation aborted. Target device memory configuration = DUAL PARTITION. Current memory configuration = SINGLE PARTITION. Please use -OT for multi-partition devices.");
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                      return false;
                   }
                if (isActiveToolPM3()) {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               ipeLibrary.getPM3ErrorCode());
                } else {
                      sharedData.quitAndSendErrorCode(
                               sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                               CommandCodes.OPFAILURE);
                }
                return false;
          }
          
          sharedData.IPEPrint("Read successfully.");
          sharedData.IPEPrint("Configuration Memory");
          if (!memoryView.showConfigMemory(m_EEMemRangeStartAddress,m_EEMemRangeEndAddress)) {
            sharedData.quitAndSendErrorCode(
                    sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                    CommandCodes.OPFAILURE);
            return false;
          }
      }
      
    if(isReadMemoryRegionFlagSet(CommandCodes.M_DIA)){

        // A DIA read failure reports OPFAILURE directly, without the partition-mismatch or PM3
        // handling used for the other regions.
        if(ipeLibrary.hasDIAMemory())
        {
          if (ipeLibrary.readTarget()) {
            sharedData.IPEPrint("Read successfully.");
            sharedData.IPEPrint("Device Information Area");
            if (!memoryView.showDIAMemory()) {
                sharedData.quitAndSendErrorCode(
                       sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER"),
                       CommandCodes.OPFAILURE);
                return false;
            }
          }else {
              sharedData.quitAndSendErrorCode(
                      sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                      CommandCodes.OPFAILURE);
              return false;
          }
        }else
        {
          sharedData.quitAndSendErrorCode("The selected device does not contains DIA memory region.",
                  CommandCodes.OPFAILURE);
        }

    }
      
      // Stays true unless a branch above has already returned false.
      return returnValue;
    }
    
    
}
