package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.crownking.edc.Bitfield;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DaytonaNMMRs;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.TraceSetupInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.ArrayList;

public class RI4PIC32MXFamily extends RI4Family {

    public RI4PIC32MXFamily() throws RIExceptions
    {
    }

    /**************************************************************************
    *  GetSoftwareBPInstruction
    *
    *  Gets the software breakpoint opcode for the instruction mode at the
    *  given address.
    ****************************************************************/
    public long GetSoftwareBPInstruction(ITranslator Translator,long Address, VATT vatt,SwbpInfo swInfo) throws RIExceptions 
    {
        // The default is the 32-bit opcode; a 16-bit or microMIPS address swaps in the shorter
        // opcode for that mode.
        int RetVal = 0x7000003F;
        InstructionMode Mode = GetInstructionMode(Address, Translator,vatt);
        if( Mode.equals(InstructionMode.Sixteen) )
            RetVal = 0x0000e801;
        else if( Mode.equals(InstructionMode.Micro) )
            RetVal = 0x000046C0;
        // The int widens to long with sign extension, but every value chosen here is positive, so
        // the upper word stays zero.
        return(RetVal);
    }

    /**************************************************************************
    *  SetPCToStepOverNOOPSWBP
    *
    *  \return - always true
    ****************************************************************/
    public boolean SetPCToStepOverNOOPSWBP(String DeviceName) 
    {
        return(true);
    }
    
    /**************************************************************************
    *  GetPCModeMask
    *  Gets the PC mode mask.
    *
    *  \return - PC mode mask
    ****************************************************************/
    public long GetPCModeMask()
    {
        // Clearing bit 0 strips the ISA mode bit that AdjustPCForMode sets, leaving the plain
        // instruction address.
        return(0xFFFFFFFEL);
    }

    /**************************************************************************
    *  PCIncrementsB4Instruction
    *  When reading the PC sometimes the pc points to the next instruction and
    *  sometimes the pc points to the instruction that is about to be executed.
    *  This routine returns true if the PC points to the next instruction
    *  to be executed
    *
    *  \return - returns true if the PC points to the next instruction 
    ****************************************************************/
    public boolean PCIncrementsB4Instruction()
    {
        return(false);
    }
    
    /**************************************************************************
    *  MakeDbgVectorBlank
    *
    *  Make the debug vector blank
    *
    *  \param   MData - Memory region and buffer with data to fix
    *  \param   BlankVal - Blank value to write
    ****************************************************************/
    public void MakeDbgVectorBlank(MemRegionAndData MData,int BlankVal )
    {
        // Make sure we are writing boot flash
        if(MData.getMemoryTypesType().equals(MemoryTypes.Type.BootFlash) )
        {
            // Only do this if we are touching the debug vector region
		long StartAddr = MData.range.Start;
		// Both bounds are compared as inclusive addresses against the fixed debug vector location.
		long EndAddr = MData.range.End;
            byte[] Buf = MData.Buffer;
            int BlankValue = BlankVal;

            // FlipEnd is executed 
            BlankValue =   Con.IntFlipEndian(BlankValue);

            // Make our temporary byte buffer
            byte[] Temp = Con.IntToBuf(BlankValue);

            // The fix only applies when the buffer starts at or before 0x1FC00480 and reaches
            // 0x1FC00487, so the debug vector lies inside it.
            if(StartAddr <= 0x1FC00480L) 
            {
                // The two copies write eight bytes in all, up to 0x1FC00487.
                if(EndAddr >= 0x1FC00487L)
                {
                    // First 4 bytes
                    int Index = (int) (0x1FC00480L - StartAddr); 
                    // The index is the byte offset of 0x1FC00480 in the buffer; a range starting
                    // at 0x1FC00400 gives index 0x80.
                    System.arraycopy( Temp,0,Buf,Index,4);
                    // The same blank word is repeated to cover the next four bytes of the vector.
                    Index = Index + 4;
                    // Second 4 bytes
                    System.arraycopy( Temp,0,Buf,Index,4);
                }               
            }
        }
    }
    
    /**************************************************************************
     *  NMMRsAreNamedRegsiter
     *
     *  Check if NMMRs are named registers
     *
     *  \return - return true if NMMRs are names registers, false otherwise 
     ****************************************************************/
    @Override
    public boolean NMMRsAreNamedRegsiter()
    {
        return(true);
    }
    
    /**************************************************************************
     *  GetNamedRegisterInfo
     *
     *  Get the named reg info
     *
     *  \param address - address
     *
     *  \return - return NameRegInfo 
     ****************************************************************/
    @Override
    public NameRegInfo GetNamedRegisterInfo( long address )
    {
        return(NMMRs.GetFieldInfo(address));
    }

    /**************************************************************************
     *  GetPCIsNamedRegister
     *
     *  Get the named register for PC
     *
     *  \return - return "DEPC" 
     ****************************************************************/
    @Override
    public String GetPCIsNamedRegister()
    {
        return("DEPC");
    }

    /**************************************************************************
     *  GetProgramBoundary
     *
     *  Get program boundary size
     *
     *  \param device name
     *  \return FLASH erase size
     ****************************************************************/
    @Override
    public int       GetProgramBoundary(String deviceName)
    {
        return(0x1000);
    }

    /**************************************************************************
    *  Get the boot flash start and end types
    *
    *  \return array for the boot flash types
    *****************************************************************************/

    public RI4DataInterface.RI4MemTypes[] GetBootFlashStartAndEndTypes()
    {
        // Boot Flash
        RI4DataInterface.RI4MemTypes Types[] = { RI4DataInterface.RI4MemTypes.RI_BTCFG,RI4DataInterface.RI4MemTypes.RI_BTCFG};
       
        // Start and end both use the same type, because boot flash on this family is one region.
        return(Types);

    }

    /**************************************************************************
    *  AdjustPCForMode
    *
    *  Set up the PC for the correct mode(MIPS16,MICRO-MIPS,32-MIPS)
    *
    *  \param The PC address we want to correct
    *  \param translator
    *  \param vatt
    *  
    *  \return - Updated PC with the correct mode( MIPS16,MICRO-MIPS,32-MIPS)
    *****************************************************************************/
    
    public long AdjustPCForMode(long PCAddr,ITranslator Translator,VATT vatt)
    {
        long RetVal = PCAddr;

        // No need to adjust the PC if we are running in 32 bit mode
        if(  !GetInstructionMode(PCAddr, Translator,vatt).equals(InstructionMode.ThirtyTwo) )
            RetVal = PCAddr | 0x00000001;
        return(RetVal);
    }

    /**************************************************************************
    *  GetPCIncrementForMode
    *  Get the correct PC increment depending on the mode
    * 
    * \param AdjustedPCAddr 
    * \param AddressIncrement
    * \param translator
    * 
    * \return - new PC increment
    **************************************************************************/
    public int GetPCIncrementForMode(long AdjustedPCAddr, int AddressIncrement,ITranslator Translator,VATT vatt)
    {
        int RetVal = AddressIncrement;
        InstructionMode Mode = GetInstructionMode(AdjustedPCAddr, Translator,vatt);
        if( !Mode.equals(InstructionMode.ThirtyTwo) )  
            RetVal = AddressIncrement / 2;
        return(RetVal);
    }

    /**************************************************************************
    *  GetInstructionMaskForMode
    *
    *  Returns a mask to set only the valid instruction's bytes
    * \param AdjustedPCAddr
    * \param translator 
    * \param vatt    
    *
    *  \return - new instruction mask
    ****************************************************************/
    public long GetInstructionMaskForMode(long AdjustedPCAddr,ITranslator Translator,VATT vatt)
    {
        long RetVal = 0xFFFFFFFFL;
        if( !GetInstructionMode(AdjustedPCAddr, Translator,vatt).equals(InstructionMode.ThirtyTwo) )
            RetVal = 0x0000FFFF;
        return(RetVal);
    }

    /**************************************************************************
    *   GetOpCodeForNOOP
    *  
    *
    * \param AdjustedPCAddr PC address
    * \param translator
    * \param vatt
    *  
    * \return NOOP
    *****************************************************************************/

    public long GetOpCodeForNOOP(long AdjustedPCAddr,ITranslator Translator,VATT vatt)
    {
        // Zero is the 32-bit NOP; MIPS16 and microMIPS each have their own 16-bit NOP.
        long OpCode = 0x00000000;
        InstructionMode Mode = GetInstructionMode(AdjustedPCAddr, Translator,vatt);
        if( Mode == InstructionMode.Sixteen )
            OpCode = 0x00006500;
        else if( Mode == InstructionMode.Micro )
            OpCode = 0x00000C00;
        return(OpCode);
    }

    /**************************************************************************
    *  GetInstructionMode
    *
    *  Figures out the instruction mode of the current address
    *
    *
    *  \param Address - Address of what to find out the mode of
    *  \param translator
    *  \param vatt
    *
    *  \return - Instruction mode
    ****************************************************************/
    protected InstructionMode GetInstructionMode(long Address,ITranslator Translator,VATT vatt)
    {
        // The mode defaults to 32-bit whenever the translator gives no subprogram info or throws.
        InstructionMode Mode = InstructionMode.ThirtyTwo;
        long VirtAddr = vatt.GetVirtualAddress(Address);
        // Keeps only the low 32 bits, so a sign-extended virtual address still matches the
        // subprogram ranges.
        VirtAddr = VirtAddr & 0xFFFFFFFFL;
        ArrayList<MIPS16SubProgramInfo> MInfo = null;
        try 
        {
            // The raw address is what is passed to the translator, while the range lookup below
            // uses the virtual address.
            if(Translator.is16bitInstructionLocation(Address))
                MInfo = Translator.getMIPS16SubProgramInfo();
        }
        catch( TranslatorException e)
        {
        }
        if(MInfo != null) 
        {
            for(MIPS16SubProgramInfo Info : MInfo)
            {
                if(Info.containsAddress(VirtAddr))
                {
                    if(Info.isMIPSCompressedCode())
                        Mode = InstructionMode.Sixteen;
                     // If a subprogram reports both flags, microMIPS wins because it is tested
                     // second.
                     if(Info.isMicroMIPSCompressedCode())
                        Mode = InstructionMode.Micro;
                    // Only the first subprogram containing the address is used.
                    break;
                }
            }
        }
        return(Mode);
    }

    /**************************************************************************
    *  CanProgramCfgsOnlyOnce
    *
    *  \return true
    ****************************************************************/
    public boolean CanProgramCfgsOnlyOnce()
    {
        return(true);
    }

    /**************************************************************************
     *  FileRegsAddrsMustBeVirtual
     *
     * \return true: file register addresses are virtual addresses
     ****************************************************************/
    public boolean FileRegsAddrsMustBeVirtual()
    {
        return(true);
    }

    /**************************************************************************
    *  GetVirtualAddress
    *
    *  Gets the virtual address
    *      
    *  \param Type - type of memory address (only RI_FILE addresses are converted)
    *  \param Address - address to perform virtual address on
    *  \param V - VATT used to perform get virtual address
    *
    *  \return - Virtual address to add to progrma mem buffer
    ****************************************************************/
    public long GetVirtualAddress(RI4DataInterface.RI4MemTypes Type, long Address,VATT V)
    {
        long Addr = Address;
        // Only RI_FILE addresses are translated to virtual addresses; all other types pass through
        // unchanged.
        if (Type.equals(RI4DataInterface.RI4MemTypes.RI_FILE  ))
            Addr  = V.GetVirtualAddress(Addr);
        return(Addr);
    }

    protected enum InstructionMode {

        Sixteen,Micro,ThirtyTwo
    };
       
    protected ArrayList<MIPS16SubProgramInfo> MIPS16Info = null;
    protected RI4DaytonaNMMRs NMMRs = new RI4DaytonaNMMRs(true);

    public long     GetRevMask()
    {
        return(0xF0000000L);
    }
    /**
     * Modifies the trace descriptor data, as needed, for this family.
     *
     * @param traceDescriptor Trace descriptor to adjust.
     * @param dataCaptureEnabled Flag indicating if data capture is enabled.
     */
    @Override
    public void adjustTraceDescriptorData(TraceDescriptor traceDescriptor, boolean dataCaptureEnabled) {
        // With data capture on, every descriptor is enabled; with it off, types 5 and 7 keep their
        // current enabled state and all others are disabled.
        if (dataCaptureEnabled) {
            traceDescriptor.setEnabled((short) 1);
        } else if (traceDescriptor.getType() != 5 && traceDescriptor.getType() != 7) {
            traceDescriptor.setEnabled((short) 0);
        }
        
    }

    /**
     * Gets information needed to write the EMUCS register, as required for this family.
     *
     * @param traceSetupInfo Trace setup information.
     * @param stall Trace stall enable flag.
     * @param enabled Enabling of trace.
     * @param dataCaptureEnabled Flag indicating if data capture is enabled.
     * @return Information needed to write the EMUCS register.
     */
    @Override
    public RI4MemoryWriteInfo getTraceSetupInfo(TraceSetupInfo traceSetupInfo, boolean stall, boolean enabled, boolean dataCaptureEnabled) {
        // Base EMUCS value is 11; a start trigger clears bit 1, giving 9, so tracing waits for the
        // trigger.
        int traceSettings = 11;
        if (traceSetupInfo != null && traceSetupInfo.IsStartTrigger) {
            traceSettings = 9;
        }
        if (stall && enabled) {
            // The stall bit (value 4) is set only when trace is both enabled and stalling, e.g. 11
            // becomes 15.
            traceSettings |= 4;
        }
        // The value is byte-swapped before being converted to a buffer, matching the order used
        // for the other writes in this file.
        traceSettings = Con.IntFlipEndian(traceSettings);
        // The EMUCS register is written in RI_EMUL space at the fixed address -13615168.
        return new RI4MemoryWriteInfo(Con.IntToBuf(traceSettings), RI4DataInterface.RI4MemTypes.RI_EMUL, -13615168L);

    }

    @Override
    public void     SetDebugConfigOverrides(Bitfield field,long Address,long Mask,int Flags)
    {
        String FieldName = field.getName();
        
        if( FieldName.equalsIgnoreCase("DEBUG"))
            setDebugOffOverride(Address,Mask);
    }
    protected   void    setDebugOffOverride(long address, long mask)
    {
        // The DEBUG override of 0x3 is added only for these programmer types; any other type adds
        // nothing.
        if ( programmerType.equals("PIC32MX_JTAG_ONLY")    ||
             programmerType.equals("PIC32MX_SSM")          ||
             programmerType.equals("PIC32MZ")              ||
             programmerType.equals("PIC32MZ_FLASHLESS") )

            productionConfigOverides.add(new FieldVal(0x0003L,mask,address));
    }

    @Override
     public boolean allowEfficiencyImprovements() {
        return true;
    }
}
