package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.PM3.utils.PM3HexFileReader;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Subject;

import java.io.FileNotFoundException;

import org.openide.util.Exceptions;

public class PgmToolBase extends Observable
{
    protected boolean VerifyCfgMem(long StartAddress, long EndAddress) throws PM3Exceptions
    {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc+"VerifyCfgMem(long, long)");

        // StartAddress and EndAddress are not passed on. The whole check is left to
        // Commands.DoVerifyCfgMem.
        RetVal = Commands.DoVerifyCfgMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc+"VerifyCfgMem(long, long)");
        return RetVal;
    }

    /**
     * Verify the selected device memories (code, config memory, etc) and
     * report the verify errors on failure.
     *
     * @return               true if successful, else false.
     */
    protected boolean VerifyDevice() {
        if (VerifyDeviceCommand()) {
            return true;
        } else {
            // The report header is added before the verify errors are shown.
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
            return false;
        }
    }

    protected boolean VerifyBigEEDevice() {
            boolean RetValue = false;
            OpDescriptor TempOpDes = null;
            byte[] buf = new byte[1];

            long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE);
            long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_EE);
            OpDescriptor OpDes = new OpDescriptor();			// Container for the options of what is selected for the operation
            SetMemoryRegionOptions(OpDes);

            // Number of 1 MB passes needed to cover the memory
            int NumPasses = (int)(((End + 1) - Start) / (1024 * 1024));
            // Rounds up to whole 1 MB passes. For example, Start 0 and End 0x17FFFF give 1 full
            // pass plus a partial one, so NumPasses is 2.
            if ((((End + 1) - Start) % (1024 * 1024)) != 0)
            {
                NumPasses++;
            }
            int m_Pass;
            for (m_Pass=0; m_Pass<NumPasses; m_Pass++)
            {
                // Stops at the first pass whose send or verify returns false. A PM3Exceptions is
                // only printed and the loop goes on to the next pass, with RetValue still holding
                // the last value it was given.
                try {
                    RetValue=SendPgmEEDataBigAPass(OpDes,m_Pass);
                    if (RetValue)
                    {
                        RetValue=SendVerifyCommandBigA();
                    }
                    if( RetValue == false )
                    {
                        return RetValue;
                    }
                }
                catch (PM3Exceptions ex)
                {
                    Exceptions.printStackTrace(ex);
                }

            }
            return RetValue;
    }
    protected boolean VerifyBigADevice()
    {
        boolean RetValue = false;
        OpDescriptor TempOpDes = null;
        byte[] buf = new byte[1];

        long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM);
        long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM);
        OpDescriptor OpDes = new OpDescriptor();			// Container for the options of what is selected for the operation
        SetMemoryRegionOptions(OpDes);

        // Number of 1 MB passes needed to cover the memory
        int NumPasses = (int)(((End + 1L) - Start) / (1024 * 1024));
        // Rounds up to whole passes. For example, Start 0 and End 0x17FFFF span 1.5 MB, which
        // gives 1 pass from the division plus 1 for the remainder, so 2 passes.
        if ((((End + 1L) - Start) % (1024 * 1024)) != 0)
        {
            NumPasses++;
        }

        try{
            // The connect and BeginOperation must both succeed before any pass is sent.
            RetValue = StandardPM3Connect();
            if( RetValue )
            {
                RetValue = BeginOperation();
                if( RetValue )
                {
                    int m_Pass;
                    // Only NumPasses-1 full passes run here. The index left in m_Pass, which is
                    // NumPasses-1 when no pass fails, is handed to SendOtherMem, and that call
                    // covers the final pass together with the other memory types. With NumPasses 1
                    // or 0 this loop does not run and SendOtherMem gets pass 0.
                    for (m_Pass=0; m_Pass<NumPasses-1; m_Pass++)
                    {                         
                        RetValue=SendPgmBigAPass(OpDes,m_Pass);
                        if (RetValue)
                        {
                            RetValue=SendVerifyCommandBigPgmMem();
                        }
                        if( RetValue  == false )
                        {
                            break;
                        }                        
                    }
                    // A failed pass breaks out with RetValue false, so the final pass and the
                    // other-memory verify are skipped.
                    if( RetValue == true)
                    {
                        RetValue=SendOtherMem(OpDes,m_Pass);
                        if( RetValue )
                        {
                             RetValue =SendVerifyCommandOtherMem();
                        }
                    }
                }
            }
        }
        catch (PM3Exceptions ex) {
           Exceptions.printStackTrace(ex);
        }

         return RetValue;
    }

    protected boolean VerifyDeviceCommand()
    {
        BaseMessages.GetPM3Logger().fine(EnterFunc+"VerifyDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);
        try
        {
            if (StandardPM3Connect())
            {
                RetVal=BeginOperation();
                if (RetVal)
                {
                    OpDescriptor TempOpDes;
                    while (((TempOpDes=GetNextChunk(OpDes))!= null ))
                    {
                        // In the command-line utility, verifying with no image loaded and no
                        // changed memory fails with error code 32. The finally block still calls
                        // EndOperation.
                        if (PM3DataBase.IsCommandLineUtility() && PM3DataBase.IsNoImage() && !PM3DataBase.IsMemoryChanged())
                        {
                            OutputMessage("NO_IMAGE", true);
                            PM3DataBase.SetErrCode( 32 );
                            return false;
                        }

                        // The image is sent only when memory changed or no image is present yet.
                        // Both flags are cleared right after, so later chunks do not send it
                        // again.
                        if (PM3DataBase.IsMemoryChanged() || PM3DataBase.IsNoImage()) {
                            SendAll(TempOpDes);
                        }
                        PM3DataBase.NoImage(false);
                        PM3DataBase.MemoryChanged(false);

                        // Verifies in a fixed order: program, EEPROM, boot config, user ID, then
                        // config. The first region that fails returns false at once, and the later
                        // regions are not checked.
                        if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM) )
                         {
                             if(VerifyPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM) ) == false )
                             {
                                 return false;
                             }
                         }
                         if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE) )
                         {
                             if( VerifyEEDataMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM))== false )
                             {
                                 return false;
                             }
                         }
                         if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG) )
                         {
                             if(VerifyBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG))== false )
                             {
                                 return false;
                             }
                         }
                         if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID) )
                         {
                             if(VerifyUserIdMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID))== false )
                             {
                                 return false;
                             }
                         }
                         if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG) )
                         {
                             if(VerifyCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG))== false )
                             {
                                 return false;
                             }
                         }
                    }

                }
            }
        }
        // This is a major exception, which means the verify operation failed.
        catch( PM3Exceptions PM3Ex )
        {
            // The exception is reported under the FAILED_2_READ_DEVICE message, and the verify
            // counts as failed.
            PM3Ex.AddMajorException( BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        }
        finally
        {
            // Runs on every exit, including the early returns inside the loop, so the operation
            // started by BeginOperation is always ended.
            EndOperation();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc+"ReadDevice()");

        return RetVal;
    }

     protected boolean SendVerifyCommandBigPgmMem()
    {
        BaseMessages.GetPM3Logger().fine(EnterFunc+"VerifyDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);
        try
        {
                try
                {
                     if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM) )
                     {
                         if(VerifyPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM) ) == false )
                         {
                             return false;
                         }
                     }
                 }
                 // This is a major exception, which means the verify operation failed.
                catch( PM3Exceptions PM3Ex )
                 {
                    PM3Ex.AddMajorException( BaseMessages.GetString("FAILED_2_READ_DEVICE"));
                    OutputMessage(PM3Ex);
                    RetVal = false;
                }
        }
        finally
        {
            // EndOperation runs every time this method returns. VerifyBigADevice calls it once per
            // full program pass.
            EndOperation();
        }

       BaseMessages.GetPM3Logger().fine(ExitFunc+"ReadDevice()");
        return RetVal;
    }

     protected boolean SendVerifyCommandOtherMem()
    {
        BaseMessages.GetPM3Logger().fine(EnterFunc+"VerifyDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);

        try  {
            try{
                   if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM) )
                   {
                       if(VerifyPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM) ) == false )
                       {
                           return false;
                       }
                   }
                   if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE) )
                   {
                       if( VerifyEEDataMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM))== false )
                       {
                           return false;
                       }
                   }
                   if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG) )
                   {
                       if(VerifyBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG))== false )
                       {
                           return false;
                       }
                   }
                   if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID) )
                   {
                       if(VerifyUserIdMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID))== false )
                       {
                           return false;
                       }
                   }
                   if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG) )
                   {
                       if(VerifyCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG))== false )
                       {
                           return false;
                       }
                   }
            }
              // This is a major exception, which means the verify operation failed.
             catch( PM3Exceptions PM3Ex )
              {
                 PM3Ex.AddMajorException( BaseMessages.GetString("FAILED_2_READ_DEVICE"));
                 OutputMessage(PM3Ex);
                 RetVal = false;
             }
        }
        finally
        {
            EndOperation();
        }
       BaseMessages.GetPM3Logger().fine(ExitFunc+"ReadDevice()");
        return RetVal;
    }

    /**
     * Reads the given address range from a fixed test hex file.
     *
     * @param Type          The type of memory you want to read (PM3_PGM, PM3_CFG, etc.)
     * @param StartAddress  Start address in the memory you want to read
     * @param EndAddress    End address in the memory you want to read
     * @return              The bytes read or null, if there was an error
     */

    protected byte[] GetMemoryContentOld( PM3DataInterface.MemTypes Type, long StartAddress, long EndAddress) {
        BaseMessages.GetPM3Logger().finer(EnterFunc + "GetMemoryContent(MemTypes, long, long)");
        byte[] RetBuf = null;
        int StartAddr[] = new int[1];
        // Reads from a fixed hex file path, and the addresses are cast to int. Any exception is
        // swallowed, so null means the read failed.
        try {
            PM3HexFileReader Reader = new PM3HexFileReader("C:\\MPLAB_X\\MDBCore\\RealICETool\\PIC32MacTest\\blinkyformastersOriginalFixed.hex");
            RetBuf = Reader.ReadHexFile(StartAddr,(int)StartAddress,(int)EndAddress);
        } catch (FileNotFoundException ex) {

        } catch(Exception GenEx)  {

        }
        BaseMessages.GetPM3Logger().finer(ExitFunc + "GetMemoryContent(MemTypes, long, long)");
        return RetBuf;

    }
    /**
     * Returns NumBytes bytes of the memory of the given type, starting at StartAddress.
     */
      protected byte[] GetMemoryContentBytes(PM3DataInterface.MemTypes Type, long StartAddress, long NumBytes) {
        int BytesPerAddr = PM3DataBase.GetMemDataBytesPerAddr(Type);
        // The byte count becomes an address count by integer division, so a partial address is
        // dropped. For example, 16 bytes at 4 bytes per address gives EndAddr = StartAddress + 3,
        // and 10 bytes gives StartAddress + 1.
        long EndAddr = StartAddress + (NumBytes/BytesPerAddr) - 1;

        return GetMemoryContent(Type, StartAddress,EndAddr);
      }

        protected byte[] GetMemoryContent(PM3DataInterface.MemTypes Type, long StartAddress, long EndAddress) {
        byte[] RetBuf = null;
        byte[] RetBuf1 = null;
        Memory Mem = null;
        long NumBytes = 0;

        Mem = GetMemory(Type);
        // Returns null when Type maps to no memory object.
        if (Mem != null) {
            int BytesPerAddr = PM3DataBase.GetMemDataBytesPerAddr(Type);
            // The byte count is the address count times bytes per address, kept to 32 bits. For
            // example, 4 bytes per address over 0x1000..0x10FF is 256 addresses, so 1024 bytes.
            // The result must fit in an int for the array below.
            NumBytes = (BytesPerAddr * ((EndAddress-StartAddress) + 1)) & 0xFFFFFFFFL;

            RetBuf = new byte[ (int)NumBytes ];


            // NOTDONE: Need to fix the casting to handle the long issue
            if (Mem.Read(StartAddress,  NumBytes, RetBuf) != NumBytes) {
                RetBuf1 = null;
            }

        }
        return RetBuf;

    }

    protected void SetMemoryContent(PM3DataInterface.MemTypes Type, long StartAddress, long NumBytes, byte[] Buf) {
        Memory Mem = null;

        Mem = GetMemory(Type);
        // Writes to a type with no memory object are silently skipped.
        if (Mem != null) {
            Mem.Write(StartAddress, NumBytes, Buf);

            // Observers of the memory are told about the write. The memory object must also be a
            // Subject for this cast to work.
            MemoryEvent MemEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED);
            ((Subject) Mem).Notify(MemEvent);
        }
    }

    protected Memory GetMemory( PM3DataInterface.MemTypes Type)
    {
        Memory Mem = null;

        // Types not listed here, and memories not yet assigned, give null. Callers must check for
        // it.
        if (Type == PM3DataInterface.MemTypes.PM3_PGM) {
            Mem = PgmMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_BTCFG) {
            Mem = BtCfgMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_CFG) {
            Mem = CfgMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_PERIPH) {
            Mem = PeriphMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_USERID) {
            Mem = UserIdMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_EE) {
            Mem = EEPROMMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_TEST) {
            Mem = TestMemory;
        }
        return Mem;
    }


    /**
     * Determines the number of bytes used to hold a single address word
     *
     * @param Mem				Memory used to determine the number of bytes per address
     * @return                  Number of bytes per address used in the memory
     */
    protected int MemBytesPerAddr(Memory Mem) {
        // Bytes per address is the word size divided by the word increment. For example, a word
        // size of 4 with an increment of 2 gives 2.
        return (Mem.GetMemoryModel().WordSize() / Mem.GetMemoryModel().WordIncrement());
    }

    public void SetFamilyObject(PM3FamilyBaseInterface Family){
        BaseMessages.GetPM3Logger().finest(EnterFunc+"SetFamilyObject(RIFamilyBase)");
            DeviceFamily = Family;
        BaseMessages.GetPM3Logger().finest(ExitFunc+"SetFamilyObject(RIFamilyBase)");
    }

    public void SetPM3DataObject(PM3DataInterface Data)
    {
            BaseMessages.GetPM3Logger().finest(EnterFunc+"SetPM3DataObject(PM3DataInterface)");
            PM3DataBase = Data;
            // Called after the new data object is stored, so DatabaseChange works on the new data.
            DatabaseChange(); 
            BaseMessages.GetPM3Logger().finest(ExitFunc+"SetPM3DataObject(PM3DataInterface)");
    }

      /**
     * Need to set the memory transfer manager object so we can remap memory page to expected locations
     */
    public void SetMemoryTransferMgr(TargetMemoryTransferMgr Mgr)
    {
        Remapper = Mgr;
    }

    /**
     * Need to set the execution mediator so we can send status to the algorithms
     */
    public void SetToolExecMediator(ToolExecMediator TEM)
    {
        ExecMediator = TEM;
    }


    /**
     * Sends the EX trigger options.  Currently nothing is sent and it always succeeds.
     *
     * @return      RetVal           True if it is successful, else false
     */
    protected boolean SendEXTriggerOptions() throws PM3Exceptions
    {
        BaseMessages.GetPM3Logger().fine(EnterFunc+"SendEXTriggerOptions()");
        boolean RetVal = true;

        BaseMessages.GetPM3Logger().fine(ExitFunc+"SendEXTriggerOptions()");
        return RetVal;
    }

   /**
    * Sets the trace options.  Currently nothing is sent and it always succeeds.
    */
    protected boolean SendTraceOptions() throws PM3Exceptions
    {
      BaseMessages.GetPM3Logger().fine(EnterFunc+"SendTraceOptions()");
      boolean RetVal = true;

      BaseMessages.GetPM3Logger().fine(ExitFunc+"SendTraceOptions()");
      return RetVal;
    }

    /**
     * Use this function to set the used memory utility object which holds information
     * about the last memory read or write
     *
     * @param MemUtil       Used memory utility class
     */
    public void SetMemUsedUtil(UsedMemoryUtil MemUtil) {
        UsedMem = MemUtil;
    }

    public void AddDMARead() {
    }

    /**
     * Sends the DMA options.  Currently nothing is sent.
     *
     * @return          true - Success
     *                  false - Failed
     */
    protected boolean SendDMAOptions() throws PM3Exceptions
    {
        boolean RetVal = true;

        return RetVal;
    }

   /**
    * Output the major exception message of the exception.
    * Verbose output is also taken into account when geting messages from the exception.
    *
    * @param PM3Ex       The exceptions object which holds a list of exceptions
    */
    protected void OutputMessage(PM3Exceptions PM3Ex)
    {
        BaseMessages.GetPM3Logger().finest(EnterFunc+"OutputMessage(PM3Exceptions)");
        // Minor exceptions are printed first, and only in verbose mode. The major message is
        // always printed.
        if( VerboseOutputMessages )
        {
            BaseMessages.OutputMessages(PM3Ex.GetMinorExceptions());
        }
        BaseMessages.OutputMessage(PM3Ex.GetMajorException());
        BaseMessages.GetPM3Logger().finest(ExitFunc+"OutputMessage(PM3Exceptions)");
    }

    /**
     * Output the standard message looked up with StringKey.
     *
     * @param StringKey Key of the message string to display
     */
    protected void OutputMessage(String StringKey)    {

        BaseMessages.OutputStandardMessage(BaseMessages.GetString(StringKey),false);
    }

    protected void OutputMessage(String StringKey, boolean NewLine) {
        // Always passes true to OutputStandardMessage, whatever NewLine holds. The one-argument
        // overload passes false.
        BaseMessages.OutputStandardMessage(BaseMessages.GetString(StringKey),true);
    }

     /**
     * This function fills in the opdescriptor object to select the entire
     * device.
     *
     * @return                  OpDes object to use
     */

    protected OpDescriptor SelectEntireDeviceForOperation()
    {
        PM3DataInterface RD = PM3DataBase;
        OpDescriptor OpDes = new OpDescriptor();

        // End addresses are stored as offsets from each region's start, cast to int. For example,
        // a config region at 0x300000..0x30000D gets 0xD.
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg,
               (int)((RD.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_CFG)-RD.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_CFG))));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Data,
               (int)((RD.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_EE)-RD.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE))));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Id,
               (int)((RD.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_USERID)-RD.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_USERID))));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm,
               (int)((RD.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM)-RD.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM))));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg,
               (int)((RD.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG)-RD.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG))));

        // Region bits: config, id, data, program memory
        OpDes.SetRegionBit(8);
        // The region bits 1, 2, 4, 8 and 256 are set one by one, and together they select every
        // memory region of the device.
        OpDes.SetRegionBit(2);
        OpDes.SetRegionBit(4);
        OpDes.SetRegionBit(1);

        // Region bit: boot config memory
        OpDes.SetRegionBit(256);

        return OpDes;
    }

     public  void SetSimulateHardware(boolean Val)
    {
        BaseMessages.GetPM3Logger().finest(EnterFunc+"SetSimulateHardware(boolean)");
        SimulateHardware = Val;
        BaseMessages.GetPM3Logger().finest(ExitFunc+"SetSimulateHardware(boolean)");
    }

    private PM3ToolCommandInterface Commands;
     /**
     * Hold all the information about the current device
     */

    private PM3DataInterface PM3DataBase = null;
     /**
     * Hold all of the device specific information about the current device.
     */
    private PM3FamilyBaseInterface DeviceFamily = null;


    private boolean VerboseOutputMessages;
    private boolean SimulateHardware = false;

     /** Used with logger */
    private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    /**
     * Messages for the base class
     */
    protected PM3MessagesInterface BaseMessages;

    // Memory data objects
    PhysicalMemory PgmMemory = null;
    PhysicalMemory CfgMemory = null;
    PhysicalMemory BtCfgMemory = null;
    PhysicalMemory UserIdMemory = null;
    PhysicalMemory EEPROMMemory = null;
    PhysicalMemory PeriphMemory = null;
    PhysicalMemory TestMemory = null;

    // Utility for determining which addresses are used
    UsedMemoryUtil UsedMem = null;

    // Address remapping of memory pages
    TargetMemoryTransferMgr Remapper = null;

    // Sends execution status to the algorithms
    ToolExecMediator ExecMediator = null;

}
