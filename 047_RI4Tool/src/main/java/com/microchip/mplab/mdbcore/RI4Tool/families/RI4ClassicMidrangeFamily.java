/*
 * Classic midrange family settings give fixed answers for the breakpoint instruction, user ID
 * mask, set-PC support and OTP polarity, plus a device-name test for LVP with BORV. Both the reset
 * breakpoint and the single pre-debug breakpoint sit at address 0, and hardware breakpoints stay
 * set after a halt.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.ArrayList;

public class RI4ClassicMidrangeFamily extends RI4Family{
    public RI4ClassicMidrangeFamily() throws RIExceptions{}
    
    @Override
    public boolean DisablePUTB4DbgPgm(){
        return true;
    }
    
    @Override
    public boolean AllowLVPandBORV(String DeviceName){
        boolean RetVal = true;
        // These are substring tests, so any name containing one of the five listed groups returns
        // false; for example, F1786 matches, but F1785 is not listed and returns true.
        if (DeviceName.contains("F1782") || DeviceName.contains("F1783") || DeviceName.contains("F1784") || DeviceName.contains("F1786") || DeviceName.contains("F1787"))
        {
            RetVal = false;
        }
        return RetVal;
    }
    
    @Override
    public long GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt, SwbpInfo swInfo) throws RIExceptions{
        // The same instruction word is returned for every address; the translator, VATT and info
        // are ignored.
        return 0x3;
    }
    
    @Override
    public boolean SupportsSetPC(){
        return false;
    }
    
    @Override
    public long GetUserIDMask(int wordSize){
        // This is a 14-bit user ID mask, compared with 12 bits in the baseline family.
        return 0x3FFF;
    }
    
    @Override
    public long GetResetBreakpointAddress(){
        return 0;
    }

    @Override
    public ArrayList<Long> GetPreDebugBPs(){
        // A new list is built on each call, holding only address 0, matching
        // GetResetBreakpointAddress.
        ArrayList<Long> List = new ArrayList<>();
        List.add(0L);

        return List;
    }
    
    @Override
    public boolean removeHWBPsAfterHalt() {
        return false;
    }
     
    @Override
    public HelpfulMethods.PolarityCheck getOTPPolarity(RI4DataInterface.RI4MemTypes memType) {
        return HelpfulMethods.PolarityCheck.ZeroToOne;
    }
}
