/*
 * Answers RI4Family's device queries with fixed values and small rules. These cover a software
 * breakpoint value, user ID masks by word size, a program order with config memory last, a trace
 * option bit chosen by target speed, and OTP handling. The public emulEnginName field is the only
 * shared state. It must be set before doNotProgramConfigInitValues is called, or that method sees
 * the empty default and returns false.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.ArrayList;

public class RI4PIC18FFamily extends RI4Family
{

    /**
     * Compared with the target speed in setTargetInstructionSpeed: speeds below 2,000,000 clear
     * bit 3 of trace option 1, and speeds at or above it set that bit.
     */
    protected static final int EIGHTEEN_MIPS_TRACE_THRESHOLD = 2000000;
    /**
     * Read only by doNotProgramConfigInitValues; it stays empty until a caller assigns it.
     */
    public String emulEnginName = "";
	
    public RI4PIC18FFamily() throws RIExceptions {
    }

    public boolean DisablePUTB4DbgPgm()
    {
        return true;
    }
    public long GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt, SwbpInfo swInfo) throws RIExceptions
    {
        return 0xe0;
    }
    public long GetUserIDMask(int wordSize)
    {
        long RetVal = 0xff;
        // A word size of 2 gives Long.MAX_VALUE, which is every bit except the sign bit; any other
        // size, including 1 or 4, gives 0xff.
        if (wordSize == 2)
        {
            RetVal = Long.MAX_VALUE;
        }
        else
        {
            RetVal = 0xff;
        }
        return RetVal;
    }

    // Moves the config memory type to the end of the program order.
    public ArrayList<RI4DataInterface.RI4MemTypes> GetMemoryProgramOrder(ArrayList <MemRegionAndData>  MRADs)
    {
        ArrayList<RI4DataInterface.RI4MemTypes> Types = super.GetMemoryProgramOrder(MRADs);
        int i = 0;
        int EndIndex = Types.size() - 1;
        // T is whatever type the parent placed last; it is swapped into the first RI_CFG slot. The
        // parent's list must hold at least one type, or get(EndIndex) fails. Example: [RI_CFG, A,
        // B] becomes [B, A, RI_CFG].
        RI4DataInterface.RI4MemTypes T = Types.get(EndIndex);
        for (RI4DataInterface.RI4MemTypes Type : Types)
        {
            if (Type.equals(RI4DataInterface.RI4MemTypes.RI_CFG))
            {
                if (i != EndIndex)
                {
                    Types.set(i, T);
                    Types.set(EndIndex, RI4DataInterface.RI4MemTypes.RI_CFG);
                    // The break stops after the first swap, so only the first RI_CFG moves; if
                    // RI_CFG is already last, the list is returned unchanged.
                    break;
                }
            }
            i++;
        }
        return Types;
    }
    
    @Override
    public boolean doNotProgramConfigInitValues(boolean priorToProgramming)
    {
        boolean retVal = false;
        // Range for 8 bit PICs starts with "icd8bit" followed by stuff we dont care about.
        
        if(priorToProgramming && this.emulEnginName.startsWith("icd8bit".toLowerCase()))
		{
            retVal = true;
		}
        return retVal;
    }
    
    @Override
    public void setTargetInstructionSpeed(TraceDescriptor traceDescriptor, int targetSpeed)
    {
        int option1 = traceDescriptor.getOption(1);

        if(targetSpeed < EIGHTEEN_MIPS_TRACE_THRESHOLD)
        {
            // Example: option1 0x0F at 1,000,000 becomes 0x07; at 2,000,000 it stays 0x0F. All
            // other bits are kept.
            option1 &= ~8;
        }
        else
        {
            option1 |= 8;
        }
        traceDescriptor.setOption(1, option1);
    }
    
    @Override
    public int getDefaultTargetInstructionSpeed()
    {
        // This default is above EIGHTEEN_MIPS_TRACE_THRESHOLD, so passing it to
        // setTargetInstructionSpeed sets bit 3.
        return 10000000;
    }

    @Override
    public HelpfulMethods.PolarityCheck getOTPPolarity(RI4DataInterface.RI4MemTypes memType)
    {
        return HelpfulMethods.PolarityCheck.ZeroToOne;
    }
    
    @Override
    public boolean doOTPConfigCheck()
    {
        return false;
    }
	
	public boolean allowAdjustPointRemoval(String deviceName, RI4DataInterface.RI4MemTypes type)
    {
		boolean retVal = false;
		if(type.equals(RI4DataInterface.RI4MemTypes.RI_OTP_CONFIG))
		{
			// A case-sensitive match for a capital Q anywhere in the name; it is checked only for
			// RI_OTP_CONFIG memory.
			if(deviceName.contains("Q"))
			{
				retVal = true;
			}
		}
		return retVal;
	}

}
