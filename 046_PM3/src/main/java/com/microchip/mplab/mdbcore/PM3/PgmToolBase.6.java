package com.microchip.mplab.mdbcore.PM3;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.util.observers.Observable;

/**
 * Program-tool operations that move memory regions between the tool and the stored memory images.
 * Commands does the transfers, DeviceFamily handles per-family sizing and byte order, and
 * PM3DataBase supplies the selections and address ranges.
 */
public class PgmToolBase extends Observable {

    //private member data

    //interface to tool commands
    private PM3ToolCommandInterface Commands;

    //Data and methods shared between the GUI of the part of the tool
    //that is specific to the interface between the PC and the tool,
    //the tool uC and the tool programming logic.
    private PM3DataInterface PM3DataBase = null;
    //Device Family related methods.
    private PM3FamilyBaseInterface DeviceFamily = null;
    
    
    //Used for debugging purposes.
    private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";    

    //Access to error and status messages
    protected PM3MessagesInterface BaseMessages;   

    
    //protected member functions
    //Most member functions can be protected such that a subclass has
    //access to these functions and the public functions can be
    //overridden if necessary.
    
  

    protected boolean ReadPgmMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadPgmMem(long, long)");        
        
        long StartAddr = StartAddress;
        // The family computes the byte count, so this is not simply (End - Start + 1) times bytes
        // per address.
        long NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress,
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM));

        byte[] Buf = new byte[(int)NumBytes];

        RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);

        // adjust the byte order of the received data
        Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);


        long RangeStartAddr = PM3DataBase.GetUserEnteredPgmStartAddr();
        long RangeEndAddr = PM3DataBase.GetUserEnteredPgmEndAddr();
        long Range = DeviceFamily.GetNumBytesForPgmMemReceiveRange(RangeStartAddr,
                RangeEndAddr, 
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM));


        // Data is stored only if the read succeeded, the region is selected for programming, and
        // the caller asked for it. With false the read data is discarded.
        if (RetVal && (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM)) && SetMemContent) {
            // The user-entered range is stored only when auto-range is off, the range is
            // non-empty, and it differs from the span just read. Otherwise the whole buffer is
            // stored at StartAddr.
            if ((PM3DataBase.GetAutoCalculateRange() == false) &&  (RangeStartAddr < RangeEndAddr) &&
                    (StartAddr != RangeStartAddr || EndAddress != RangeEndAddr)){
                 SetMemoryContent(PM3DataInterface.MemTypes.PM3_PGM, RangeStartAddr, (int)Range, Buf);
            }
            else 
                SetMemoryContent(PM3DataInterface.MemTypes.PM3_PGM, StartAddr, Buf.length, Buf);
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return (RetVal);
    }
    
    
    
    protected boolean ReadAuxMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadPgmMem(long, long)");        
        
        long StartAddr = StartAddress;
        // Aux memory is sized with the program-memory rule but with the aux bytes-per-address
        // value. It is read with the program-memory command.
        long NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress,
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_AUX));

        byte[] Buf = new byte[(int)NumBytes];

        RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);

        // adjust the byte order of the received data
        Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);


        if (RetVal && (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_AUX)) && SetMemContent) {
            SetMemoryContent(PM3DataInterface.MemTypes.PM3_PGM, StartAddr, Buf.length, Buf);
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return (RetVal);
    }
    

    protected boolean ReadPgmMemForPreserve(long StartAddress, long EndAddress) 
                throws PM3Exceptions  {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadPgmMem(long, long)");
        
        long StartAddr = StartAddress;
        
        long NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress,
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM));

        byte[] Buf = new byte[(int)NumBytes];

        long PreserveStartAddr = PM3DataBase.GetPreservePgmMemStart();
        long PreserveEndAddr = PM3DataBase.GetPreservePgmMemEnd();
        long Range = DeviceFamily.GetNumBytesForPgmMemReceiveRange(
                PreserveStartAddr,
                PreserveEndAddr,
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM));
        
                    // Reads the whole StartAddress..EndAddress span first. The preserve window is
                    // then cut out of this buffer, before the byte order is adjusted.
                    RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
                    
                    // Byte offset of the preserve start. Example: 0x100 addresses at 2 bytes per
                    // address gives 0x200.
                    int AddressForPreserve = (int)PreserveStartAddr * 
                    PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM);
                    
                    // PIC32MX addresses are rebased by 0x1D000000 before copying
                    if (PM3DataBase.IsPIC32MXPart() ) {
                        // Moves the preserve window to the buffer offset of StartAddr. On PIC32MX
                        // both offsets are first rebased by 0x1D000000. Example: PreserveStartAddr
                        // 0x1D000100 at 1 byte per address gives a source offset of 0x100.
                        // System.arraycopy on one array behaves as if it copied through a
                        // temporary, so overlapping ranges are allowed.
                        System.arraycopy(Buf, (AddressForPreserve-0x1D000000), 
                                Buf, (int)(StartAddr-0x1D000000), (int)Range);
                    }
                    else
                         System.arraycopy(Buf, (int)(AddressForPreserve), (Buf), (int)StartAddr, (int)Range);
                     
                    // adjust the byte order of the received data
                    Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);  
                    
                    if (RetVal && (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM))) {
                        // Stores only Range bytes, at PreserveStartAddr, so program memory outside
                        // the preserve window is not written into the image.
                        SetMemoryContent(PM3DataInterface.MemTypes.PM3_PGM, PreserveStartAddr, Range, Buf);
                    }
                    
                // get aux memory blob
                if (RetVal && (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_AUX))) {
                    this.ReadPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_AUX),
                            PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_AUX), false);
                }
                    
                // get Eeprom memory blob
                if ( RetVal && (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_EE))) {
                     this.ReadEEMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE), false);
                }
                // get boot memory blob
                if ( RetVal && (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BTCFG))) {
                    this.ReadBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG), false);
                }
                // get user ID memory blob
                if ( RetVal && (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_USERID))) {
                     this.ReadUserIDMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID), false);
                }                
                // get config memory blob
                if ( RetVal &&  ((PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_CFG)))) {
                     this.ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG), false);
                }      
                
        // read voltages and checksum
        this.GetVoltsAndChecksum();
        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return(RetVal);
    }    
    
    protected boolean ReadUserIdForPreserve(long StartAddress, long EndAddress) 
                throws PM3Exceptions  {
        // RetVal starts true and is never changed here, so every region present is read. The
        // method returns true unless an exception is thrown.
        boolean RetVal = true;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadPgmMem(long, long)");
        
        long StartAddr = StartAddress;
        
        long NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress,
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM));

        byte[] Buf = new byte[(int)NumBytes];

        // get program memory blob
        if ( RetVal && (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_PGM))) {
                     this.ReadPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM), false);
        }
        // get Eeprom memory blob
        if ( RetVal && ((PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_EE)) )) {
                     this.ReadEEMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE), false);
        }
        // get boot memory blob
        if ( RetVal && ((PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BTCFG)) )) {
                     this.ReadBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG), false);
        }
        // get user ID memory blob
        if ( RetVal && ((PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_USERID)) )) {
                     // Only the user ID region is stored. The other regions are read with storing
                     // off.
                     this.ReadUserIDMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID), true);
        }             
        // get config memory blob
        if (RetVal && ((PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_CFG)) )) {
                     this.ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG), false);
        }      
                
        // read voltages and checksum
        this.GetVoltsAndChecksum();
        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return(RetVal);
    }      
    

    protected boolean ReadBootMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        boolean RetVal;
        RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadPgmMem(long, long)");
        
        long StartAddr = StartAddress;
        
        
        // The range is inclusive. Example: 0x10..0x1F at 3 bytes per address gives 16 * 3 = 48
        // bytes. The product must fit in an int for the array.
        long NumBytes = (EndAddress  - StartAddress + 1) *
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        byte[] Buf = new byte[(int)NumBytes];

        RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
        
        Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);

        if (RetVal && (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG))
                && SetMemContent) {
            SetMemoryContent(PM3DataInterface.MemTypes.PM3_BTCFG, StartAddr, NumBytes, Buf);
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
         return(RetVal);
    }
    
    
    
    protected boolean ReadEEMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadEEMem(long, long)");
        
        long StartAddr = StartAddress;
        
        long NumBytes = (EndAddress  - StartAddress + 1) *
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_EE);
        byte[] Buf = new byte[(int)NumBytes];

        RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);    
        
        // EE data uses its own byte-order routine but is read with the program-memory command.
        Buf = DeviceFamily.AdjEEMemByteOrderAfterReceive(StartAddr, Buf, (int)NumBytes);  
        
        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE)
                && SetMemContent) {
            SetMemoryContent(PM3DataInterface.MemTypes.PM3_EE, StartAddr, NumBytes, Buf);}
 
        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

     /*
     * Send the specified boot memory out the PGM port.
     */
    protected boolean SendBootMem(long StartAddress, long EndAddress)
            throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendPgmMem(long, long)");
        boolean RetVal = false;
        byte[] Buf = null;
        Buf = this.GetMemoryContent(PM3DataInterface.MemTypes.PM3_BTCFG,StartAddress, EndAddress);
        DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
        if (Buf != null) {
            // The tool is given an address relative to the region start. Example: 0x1FC00010 with
            // a region start of 0x1FC00000 gives 0x10.
            long StartAddr = StartAddress -
                    PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
            RetVal = Commands.WritePgmMem(StartAddr, Buf.length, Buf);
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendPgmMem(long, long)");
        return RetVal;
    }
    
    
     protected boolean SendEEDataMem(long StartAddress, long EndAddress)
            throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "WriteEEDataMem(long, long)");
        boolean RetVal = false;
        byte[] Buf = null;
        Buf = this.GetMemoryContent( PM3DataInterface.MemTypes.PM3_EE, StartAddress, EndAddress);
        DeviceFamily.AdjEEMemByteOrderForSend(Buf, Buf.length);
        if (Buf != null) {
            long StartAddr = StartAddress - PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE);
            RetVal = Commands.WritePgmMem(StartAddr, Buf.length, Buf);
        } 
        BaseMessages.GetPM3Logger().fine(ExitFunc + "WriteEEDataMem(long, long)");
        return RetVal;
    }
    
    
      protected boolean SendUserIdMem(long StartAddress, long EndAddress)
            throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "WriteUserIdMem(long, long)");
        boolean RetVal = false;
        byte[] Buf = null;
        int NumBytes = 0;
        // This is End minus Start without the +1, so it is one less than the inclusive span.
        int NumOfBytes =(int)(EndAddress-StartAddress);
        Buf = this.GetMemoryContent( PM3DataInterface.MemTypes.PM3_USERID, StartAddress, EndAddress);
        // Spans above 0x20 use the user-ID reordering and send the count it returns. Example:
        // 0x00..0x20 gives exactly 0x20, so that span takes the config path and sends Buf.length.
        if (NumOfBytes > 0x20)
            NumBytes = DeviceFamily.AdjUserIDByteOrderForSend(Buf, Buf.length);
        else
            NumBytes = DeviceFamily.AdjCfgMemByteOrderForSend(Buf, Buf.length);
        if (Buf != null) {
            long StartAddr = StartAddress - PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_USERID);
            // Both branches write through the config-memory command. They differ only in the byte
            // count.
            if (NumOfBytes > 0x20)
                RetVal = Commands.WriteCfgMem(StartAddr, NumBytes, Buf);
            else
                RetVal = Commands.WriteCfgMem(StartAddr, Buf.length, Buf);
        } 
        BaseMessages.GetPM3Logger().fine(ExitFunc + "WriteIserIdMem(long, long)");
        return RetVal;
    }
    

    /*
     * Send the specified config memory out the PGM port.
     */
    protected boolean SendCfgMem(long StartAddress, long EndAddress)
            throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendPgmMem(long, long)");
        boolean RetVal = false;
        byte[] Buf = null;
        Buf = this.GetMemoryContent( PM3DataInterface.MemTypes.PM3_CFG, StartAddress, EndAddress);
        long NumBytes = DeviceFamily.AdjCfgMemByteOrderForSend(Buf, Buf.length); 
        if (Buf != null) {
            long StartAddr = StartAddress -
                    PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_CFG);
            RetVal = Commands.WriteCfgMem(StartAddr, Buf.length, Buf);
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "WritePgmMem(long, long)");
        return RetVal;
    }


    /*
     * Send the specified voltages to the tool.
     */
    protected boolean SendVoltages(byte[] Buf)
            throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendPgmMem(long, long)");
        boolean RetVal = false;
        // The buffer length is passed as the byte count, so the caller's array must hold exactly
        // the voltage data.
        RetVal = Commands.WriteVoltages(Buf.length, Buf); 
        BaseMessages.GetPM3Logger().fine(ExitFunc + "WritePgmMem(long, long)");
        return RetVal;
    }
    
    
    protected boolean SendChecksum()
            throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendPgmMem(long, long)");
        boolean RetVal = false;
        RetVal = Commands.WriteChecksum();
        
        BaseMessages.GetPM3Logger().fine(ExitFunc + "WritePgmMem(long, long)");
        return RetVal;
    }
    
    
    
    protected boolean ReadCfgMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadCfgMem(long, long)");
        
        long StartAddr = StartAddress;

        long NumBytes = (EndAddress  - StartAddress + 1) * 
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_CFG);
        byte[] Buf = new byte[(int)NumBytes];
        
        // Config memory has its own read command, unlike the boot and EE regions, which use the
        // program-memory command.
        RetVal = Commands.ReadCfgMem(StartAddr, NumBytes, Buf);
        
        Buf = DeviceFamily.AdjCFGMemByteOrderAfterReceive(StartAddr, Buf,  (int)NumBytes);
        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG)
                && SetMemContent) {
            SetMemoryContent(PM3DataInterface.MemTypes.PM3_CFG, StartAddr, NumBytes, Buf);
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadCfgMem(long, long)");
        return RetVal;
    }
    

    protected boolean ReadUserIDMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadUserIDMem(long, long)");
        
        
        long StartAddr = StartAddress;       
        
        long NumBytes = 0;
        // dsPIC30 and dsPIC30 SMPS parts get a family-computed size and user-ID byte order. Other
        // parts size the read as an inclusive range using the CFG bytes-per-address value.
        // Example: 0..3 at 2 bytes per address gives 8 bytes.
        if ((PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30) ||
                     (PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30SMPS)){      
            NumBytes = DeviceFamily.GetNumBytesForUserIDReceive(StartAddress, EndAddress,
                    PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_USERID));
        }
        else {        
          NumBytes = (EndAddress  - StartAddress + 1) * 
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_CFG);
        }
        byte[] Buf = new byte[(int)NumBytes];
        
        RetVal = Commands.ReadCfgMem(StartAddr, NumBytes, Buf);
        if ( (PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30) ||
                     (PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30SMPS)){      
            Buf = DeviceFamily.AdjUserIDByteOrderAfterReceive(StartAddr, Buf,  (int)NumBytes);
        }
        else {
            Buf = DeviceFamily.AdjCFGMemByteOrderAfterReceive(StartAddr, Buf,  (int)NumBytes);
        }
        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID)
                && SetMemContent) {
            // For dsPIC30 parts the stored length is the adjusted buffer's length, which may
            // differ from NumBytes. Other parts store NumBytes.
            if ((PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30) ||
                     (PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30SMPS)){      
                SetMemoryContent(PM3DataInterface.MemTypes.PM3_USERID, StartAddr, Buf.length, Buf);
            }
            else {
                SetMemoryContent(PM3DataInterface.MemTypes.PM3_USERID, StartAddr, NumBytes, Buf);
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadCfgMem(long, long)");
        return RetVal;
    }    

}
