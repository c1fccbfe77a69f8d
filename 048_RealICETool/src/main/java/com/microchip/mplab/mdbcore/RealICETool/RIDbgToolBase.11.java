package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorDataStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DefaultControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.DefaultControlPointMediatorDataStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;
import java.util.Collection;

public class RIDbgToolBase extends Observable implements ControlPointObserver,
        ControlPointStoreObserver, DeviceTriggerObserver,
        ME2TraceTestPatternProviderInterface
{
    public enum PIC32InstructionMode
    {
       ThirtyTwo,
       Sixteen,
       MicroMIPS,
       NotApplicable
    }
    protected RIDbgToolCommandInterface Commands;
    private RIResourceAssemblerInterface ResAssembler;

    protected RIDataInterface RIDataBase = null; //keeps track of our debug tool's shared settings
    protected RIFamilyBaseInterface DeviceFamily = null; //device specific
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";

    protected RIMessagesInterface BaseMessages; //calls in the error interface of the UI

    protected Converters Con; //conversion of types

    PhysicalMemory PgmMemory = null; //holds physical address start and actual memory
    PhysicalMemory BtCfgMemory = null;
    UsedMemoryUtil UsedMem = null; //used memory search util
    protected boolean ProductionProgrammer = false;
    VATT Vatt = null;
    protected long OverridPC = Long.MAX_VALUE; //make halt pc something that should never happen by default
    protected ITranslator translator = null;   

    /**
     * Stands in for a software breakpoint instruction found in memory that matches no user
     * breakpoint. Its setters write the fields directly.
     */
    class FakeSoftwareBP extends DefaultControlPoint
    {
        public FakeSoftwareBP(ControlPointMediatorDataStore DS)
        {
            super(DS);
        }

        @Override
        public void setBreakAddress(long BA)
        {
            this.breakAddress = BA;
        }
        @Override
        public void setSoftwareBreakpointStatus(int Status)
        {
            this.softwareBreakpointStatus = Status;
        }
        @Override
        public void setSoftwareBreakpointOpCode(long OpCode)
        {
            this.softwareBreakpointOpCode = OpCode;
        }
    }



    /**
        * Steps over a software breakpoint at the current PC.
        *
        * @param PreAndPost Set to true if we should check for bkpts before and after the step
        * @param Running set to true if step is occuring during a run
        * @return Returns -1 for "failure", 0 for "not at a breakpoint, step went ok", and 1 for "success, you stepped on a breakpoint"
        */
        protected int SingleStepOverSWBP(boolean PreAndPost, boolean Running)
        {
        int ActualRetVal = 0;
        boolean RetVal = true;
        long PC = GetPC(true);
        // Both this PC and the breakpoint addresses are cut to 32 bits, so a sign-extended value
        // still compares equal.
        PC &= 0xFFFFFFFFL; //force to unsigned
        Collection<WritableControlPoint> CPs = null;
        DefaultControlPointMediatorDataStore DataStore = new DefaultControlPointMediatorDataStore();
        boolean FakeSWBPUsed = false; //true if we used the fake breakpoint.

        long PhysicalPC = Vatt.GetPhysicalAddress(PC);
    
        PhysicalMemory Mem = this.PgmMemory;
        RIDataInterface.MemTypes MType = DeviceFamily.GetLastBootMemoryType();
        // With no PIC32 instruction mode, -1 compares the whole word and the fake breakpoint
        // opcode stays 0.
        long PCMask = -1L;
        long NoopOpCode = 0;
        if(GetPIC32InstMode(PhysicalPC).equals(PIC32InstructionMode.ThirtyTwo))
        {
            PCMask = 0xFFFFFFFFL;
        }
        else if(GetPIC32InstMode(PhysicalPC).equals(PIC32InstructionMode.Sixteen) || GetPIC32InstMode(PhysicalPC).equals(PIC32InstructionMode.MicroMIPS))
        {
            // In 16-bit and microMIPS modes only the low half of the word is compared against the
            // breakpoint instruction.
            PCMask = 0x0000FFFFL;
            NoopOpCode = 0xC00L;
        }
        //since the regions take a specific ramspace, we shouldn't be wrong
        //in grabbing one or the other
        if(MType != null && PhysicalPC >= this.RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BTCFG) && PhysicalPC <= this.RIDataBase.GetMemDataEndAddr(MType))
        {
            Mem = this.BtCfgMemory;
        }
        //strip the mode bits from the PC
        long ModeMask;
        // Mode bits are stripped only after the instruction mode and memory copy have been chosen
        // from the unmasked address. Both addresses are masked so the read and the breakpoint
        // comparison use the same stripped PC.
        if((ModeMask = DeviceFamily.GetPCModeMask()) != 0L)
        {
            PhysicalPC &= ModeMask;
            PC &= ModeMask;
        }


        // A failed read is swallowed; the code then falls back to the user's enabled software
        // breakpoints, if any are selected.
        try
        {
            //if the opcode at the current PC is a software breakpoint instruction,
            //create a "fake" breakpoint for it
            if((Mem.ReadWord(PhysicalPC) & PCMask) == DeviceFamily.GetSoftwareBPInstruction(this.translator, PhysicalPC , Vatt) )
            {
                // The list holds one entry at the current PC, so the loop below always finds it.
                // The fake point is never handed to SetBPs.
                CPs = new ArrayList<WritableControlPoint>();
                WritableControlPoint FakeBP = new FakeSoftwareBP(DataStore);
                FakeBP.setBreakAddress(PC);
                FakeBP.setSoftwareBreakpointStatus(1); //set this guy enabled for storage in our array
                FakeBP.setSoftwareBreakpointOpCode(NoopOpCode); //set this opcode as "no op"
                CPs.add(FakeBP);
                FakeSWBPUsed = true;
            }
        }
        catch(Exception Ex) { }

        if(FakeSWBPUsed || this.RIDataBase.GetAreSoftwareBPsSelected())
        {
            if(!FakeSWBPUsed)
            {
                //grab breakpoints
                CPs = this.ResAssembler.GetBPs(RIResourceAssemblerInterface.BPType.SWEnabled, Long.MAX_VALUE);
            }

            if(CPs != null)
            {
                MemoryWriteInfo[] MWI = null;
                for(WritableControlPoint CP : CPs)
                {
                    long BPPC = CP.getBreakAddress() & 0xFFFFFFFFL; //force to unsigned
                    if(BPPC == PC)
                    {
                        if(RetVal)
                        {
                            // Set before any step so that a failure in PreStep, SetSWBreakpoint or
                            // PostStep leaves -1 for the mapping at the end.
                            ActualRetVal = -1; //this is the fail case
                            if(PreAndPost)
                            {
                                RetVal = this.PreStep();
                            }

                            if(RetVal) //pre step succeed
                            {
                            //single step from this location
                                if(CP.getSoftwareBreakpointStatus() == 1)
                                {
                                    //do phantom step here
                                    if(this.ResAssembler.ExitingDbgModeExecutesInstructionReg() && Running)
                                    {
                                        RetVal = this.SetSWBreakpoint(CP, false, false, true); //does the following step in the case of Dbg mode exec
                                    }
                                    else
                                    {
                                        RetVal = this.SetSWBreakpoint(CP, false, true, false);
                                    }

                                    if(RetVal)
                                    {
                                        MWI = this.ResAssembler.GetPostProgramSWBPWrites();
                                        if(MWI != null)
                                        {
                                            for(MemoryWriteInfo writeinfo : MWI)
                                            {
                                            }
                                        }
                                    }
                                } //end if(CP.getSoftwareBreakpointStatus() == 1)
                                else
                                {
                                //not an enabled breakpoint, so we are ok with reporting success.
                                    ActualRetVal = 0;
                                }
                            }

                            if(RetVal && PreAndPost)
                            {
                                RetVal = this.PostStep();
                            }
                        }//end if(RetVal)
                        // Only the first breakpoint at the PC is handled.
                        break;
                    }//end if breakpoint
                }

                //restore the breakpoints if we did not use the fake one
                if(!FakeSWBPUsed)
                {
                    this.ResAssembler.SetBPs();
                }
            }

        }//end if we have software breakpoints selected or are using the fake one.

        // -1 was only a marker that a matching breakpoint was handled. It becomes 1 if every step
        // still succeeded, and stays -1 if PreStep, SetSWBreakpoint or PostStep failed.
        if(ActualRetVal == -1 && RetVal)
        {
            ActualRetVal = 1;
        }

        return ActualRetVal;
    }

    protected boolean HaltDueToSWBP()
        {
        // Defaults to true, so a device without a halt flag, or a failed read of it, is treated as
        // a software breakpoint halt.
        boolean RetVal = true;
        byte [] Data = new byte[4];

        BitInfo HaltFlag;
        if((HaltFlag = this.ResAssembler.HasHaltInstFlag()) != null)
        {
            if(this.ReadEmulMem(HaltFlag.Address, this.RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_EMUL), Data) == true)
            {
                // The emulation word is byte-swapped before the mask is applied.
                int MemVal = this.Con.IntFlipEndian(this.Con.BufToInt(Data));
                if((MemVal & HaltFlag.Mask) != HaltFlag.SetVal)
                {
                    RetVal = false; //this was not a halt due to swbp
                }
            }
        }//else this device does not store halt instructions

        return RetVal;
    }

    /**
     * Checks for breakpoints, returns why we broke.
     * @return Returns a String describing why we broke, null if we did not find a description.
     */
    protected String CheckForBreakReason() throws RIExceptions
    {
        String Message = null;
        long Address;
        int AddrInc = this.RIDataBase.GetMemDataAddrInc(RIDataInterface.MemTypes.RI_PGM);
        // A PC of 0 or below skips all checks and returns null.
        if((Address = this.GetPC(true)) > 0)
        {
            //by checking each individual breakpoint against this address we take
            //out some of the guess work
            Collection <ControlPoint> CPs = this.ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWAll, Long.MAX_VALUE, null);
            // There is no break, so any breakpoint at the PC sets the message.
            for(ControlPoint CP : CPs)
            {
                if(CP.getBreakAddress() == Address)
                {
                    Message = this.BaseMessages.GetString("SWBP_HALT");
                }
            }
            if(Message == null)
            {
            //if the above does not catch things it could be the halt was a sw breakpoint
                long ReadAddr = 0; //grab data at one instruction less than the breakpoint
                //since we're sometimes off by one.
                long PhysicalPC = this.Vatt.GetPhysicalAddress(Address);
                if(PhysicalPC >= this.RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM)+(long)AddrInc)
                {
                    ReadAddr = PhysicalPC-(long)AddrInc;
                }
                // The exact PC is checked first, then the previous instruction; either match
                // reports a software breakpoint halt.
                if(PhysicalPC >= this.RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM) &&
                        PhysicalPC <= this.RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM))
                {
                    if(this.PgmMemory.ReadWord(PhysicalPC) == this.DeviceFamily.GetSoftwareBPInstruction(this.translator, PhysicalPC, this.Vatt))

                    {
                        Message = this.BaseMessages.GetString("SWBP_HALT");
                    }
                }
                if(ReadAddr >= this.RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM) && ReadAddr <= this.RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM))
                {
                    if(this.PgmMemory.ReadWord(ReadAddr) == this.DeviceFamily.GetSoftwareBPInstruction(this.translator, PhysicalPC, this.Vatt))
                    {
                        Message = this.BaseMessages.GetString("SWBP_HALT");
                    }
                }
            }
        }
        //return the string to write out
        return Message;
    }

    /**
     * Checks whether the halt was on a software breakpoint and, if so, moves the PC back to it.
     * @throws RIExceptions
     */
    protected void CheckForSWBPBreak() throws RIExceptions
    {
        long Address;
        if(this.RIDataBase.GetAreSoftwareBPsSelected())
        {
            if((Address = this.GetPC(true)) > 0)
            {
                // For example, with a PC of 0x9D000104 and AddrInc 4, the address checked is
                // 0x9D000100. Unlike the single step code, it is compared without 32-bit masking.
                Address -= (long)this.RIDataBase.GetMemDataAddrInc(RIDataInterface.MemTypes.RI_PGM); //decrement to what we think the program
                //counter is supposed to actually be (we've executed another instruction
                //since the breakpoint)
                //by checking each individual breakpoint against this address we take
                //out some of the guess work
                Collection <ControlPoint> CPs = this.ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWAll, Long.MAX_VALUE, null);
                for(ControlPoint CP : CPs)
                {
                    if(CP.getBreakAddress() == Address)
                    {
                        //we want to do the decrement
                        if(this.ResAssembler.DecrementLocalPCOnSWBPHalt())
                        {
                            OverridPC = Address;
                        }
                        else
                        {
                            this.Commands.SetPC(Address);
                        }
                        break;
                    }
                }
            }
        }
    }

    protected void RemoveSWBPObservers()
    {
      Collection<WritableControlPoint> Points;

      // A null list means no observers are removed and SetBPs is not called.
      if((Points = this.ResAssembler.GetBPs(RIResourceAssemblerInterface.BPType.All, Long.MAX_VALUE)) != null)
      {
          for(WritableControlPoint CP: Points)
          {
              CP.removeObserver(this);
              CP.setSoftwareBreakpointStatus(0); //make sure our bps are not in the software stack at all when readding the software breakpoints
          }
          //the above loop will remove the software breakpoints from the stack
          this.ResAssembler.SetBPs(); //put them back so that we can addObservers to it as normal
      }
    }


    public void SetProductionProgrammer(boolean IsProductionProgrammer)
    {
      this.ProductionProgrammer = IsProductionProgrammer;
      this.RIDataBase.SetProductionProgrammer(IsProductionProgrammer);
    }

    /**
        * Bulk Erase Device
        * Selects the entire device and sends an erase flash command for it.
        */
        public boolean BulkEraseDevice() throws MDBCommonToolException
    {
        this.BaseMessages.GetRILogger().fine(this.EnterFunc + "BulkEraseDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes;
        //first select entire device
        OpDes = this.SelectEntireDeviceForOperation();
        // Some families need the program range sent as 0..0 for a bulk erase.
        if(this.DeviceFamily.ZeroOutBulkEraseSize())
        {
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, 0);
        }
        boolean BracketsSent=false;
        try
        {
            try
            {
                //show warnings and throw exceptions
                if(this.RIDataBase.getIsTargetWriteLocked() == true)
                {
                  this.BaseMessages.OutputErrorMessage(this.BaseMessages.GetString("WRITE_LOCK_WARNING"), false);
                  throw new RIExceptions(this.BaseMessages.GetString(""), RIExceptions.Type.MAJOR);
                }
                //next set op descriptor, begin op and send erase flash command.
                if((RetVal = this.BeginOperationAndClearPCOverride()) == true)
                {
                    this.OutputMessage("ERASING", true);
                    this.DownloadProgramExec(); //download and run flash downloader application
                    this.Commands.SetOpDescriptor(OpDes);
                    if(this.SendBrackets(true))
                    {
                        BracketsSent = true;
                        if(this.SendEraseFlashCommand() == false)
                        {
                            RetVal = false;
                            throw new RIExceptions();
                        }
                    }
                }
            }//end try
            catch(RIExceptions RIEx)
            {
                this.OutputMessage(RIEx);
                this.BaseMessages.KeyOutputErrorMessage("BULK_ERASE_FAILED", false);
                RetVal = false;
                //report exception up if it's what we said we would do
                if(RIEx.HasMDBException())
                {
                    throw RIEx.GetMDBException();
                }
            }
        }
        finally
        {
            try
            {
                // The closing bracket is sent only if the opening one was. Errors here are logged
                // or ignored so that EndOperation always runs.
                if(BracketsSent == true)
                {
                    this.SendBrackets(false);
                }
            }
            catch(RIExceptions RIEx)
            {
                this.OutputMessage(RIEx);
            }
            catch(Exception Ex) {}
            this.EndOperation();
            if(!RetVal)
            {
                this.DecipherStatus(RIStatusInfoInterface.Type.PgmOp);
            }
            else
            {
                this.OutputMessage("ERASE_COMPLETE");
            }
        }
        this.BaseMessages.GetRILogger().fine(this.ExitFunc + "BulkEraseDevice()");
        return RetVal;
    }

    /**
        * Issues the erase flash command with the selected operation descriptors
        * @return Returns true if it succeeded, else returns false.
        */
    protected boolean SendEraseFlashCommand() throws RIExceptions
    {
        this.BaseMessages.GetRILogger().finer(this.EnterFunc + "SendEraseFlashCommand()");
        boolean RetVal = false;

        //get a confirmation from the tool that we erased correctly
        if(this.Commands.EraseOpDescriptor() == 1)
        {
            RetVal = true;
        }
        else
        {
            //look for reasons for op failure
            this.CheckOpFailures();
        }
        this.BaseMessages.GetRILogger().finer(this.ExitFunc + "SendEraseFlashCommand()");

        return RetVal;
    }

    protected void SetUsedRegions(Class memoryClass)
        {
                // Integer.MAX_VALUE marks that the old page size was never read, so the finally
                // block skips the restore.
                int OldPageSize = Integer.MAX_VALUE;

        // since this function is called for Config and Boot, finally makes sure the old pagesize is put back.
        try{
                OldPageSize = UsedMem.getPageSize(memoryClass);
                // The page size is forced to 1 while ranges are collected and put back in the
                // finally block.
                UsedMem.setPageSize(memoryClass, 1);

        //turn on the memories that hold used regions of the given memory class
        ArrayList<MemoryRegion> MR = null;
        // Memory classes other than configuration bits and boot memory only get the page size
        // change and restore.
        if(memoryClass == ConfigurationBits.class)
        {
            MR = UsedMem.getUsedMemoryRanges(ConfigurationBits.class);
            if(MR != null && !MR.isEmpty())
            {
                CheckUsed(RIDataInterface.MemTypes.RI_CFG, MR);
                CheckUsed(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT, MR);
                CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG, MR);
                CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT, MR);
                CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG, MR);
                CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT, MR);
            }
        }

        if(memoryClass == BootMemory.class)
        {
                        MR = UsedMem.getUsedMemoryRanges(BootMemory.class);
            if(MR != null && !MR.isEmpty())
            {
               CheckUsed(RIDataInterface.MemTypes.RI_BTCFG, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP, MR);
            }
        }
                }finally{
                if(OldPageSize != Integer.MAX_VALUE)
                        UsedMem.setPageSize(memoryClass, OldPageSize);
                }
        }

    /**
     * Selects the memory type for programming if any of the regions overlaps its selected range.
     * @param Type
     * @param MR
     */
    protected boolean CheckUsed(RIDataInterface.MemTypes Type, ArrayList<MemoryRegion> MR)
        {
        boolean RetVal = false;
        RIData.MemData[] memData =  this.RIDataBase.GetMemDataSettings();
        // Settings are indexed by enum ordinal, so the MemData array order must follow the
        // MemTypes declaration order.
        RIData.MemData Data = memData[Type.ordinal()];
        long Start = Data.SelectedPgmStartAddress;
        long End = Data.SelectedPgmEndAddress;
        // The type is deselected first, so it ends deselected when no region overlaps it or when
        // its end address is 0.
        this.RIDataBase.SetMemDataMemSel4Pgm(Type, false);
        if(this.RIDataBase.GetMemDataEndAddr(Type) != 0)
        {
            for(MemoryRegion mr :MR)
            {
                        // The selected range is treated as Start up to End exclusive. A region
                        // matches if it starts inside, ends inside or spans the whole range. For
                        // example, with Start 0x1000 and End 0x1100, a region 0x10FF–0x1200
                        // matches, but a region 0x0F00–0x1000 does not, because its end must be
                        // strictly above Start.
                        if((mr.getAddressStart() >= Start && mr.getAddressStart() <= End-1)
                                || (mr.getAddressEnd() > Start && mr.getAddressEnd() <= End-1)
                                || ( mr.getAddressStart() < Start && mr.getAddressEnd() > End-1))
                {
                    this.RIDataBase.SetMemDataMemSel4Pgm(Type, true);
                    RetVal = true;
                    break;
                }
            }
        }
        return RetVal;
    }
}
