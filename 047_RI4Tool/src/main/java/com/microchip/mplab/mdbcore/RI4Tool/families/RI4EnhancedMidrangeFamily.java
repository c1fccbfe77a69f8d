/*
 * Enhanced midrange family built on the classic one: it turns on low-voltage programming and
 * set-PC, drops the pre-debug breakpoint, and for one header name builds file-register remaps.
 * GetSpecialRemaps walks the linear data area and asks ConvertLinearToBanked for each target
 * address. Config init values are skipped only before programming, and disjointed configs are
 * allowed and never adjusted for any device.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RI4EnhancedMidrangeFamily extends RI4ClassicMidrangeFamily{
    public RI4EnhancedMidrangeFamily() throws RIExceptions{}


    @Override
    public boolean SupportsLowVoltageProgramming(boolean HasPGMPin){
        return true;
    }

    @Override
    public MemoryTransfer [] GetSpecialRemaps(String DeviceName, String HeaderName){
        // Any other header name, or an empty result, yields null rather than an empty array.
        MemoryTransfer [] Transfers = null;
        // remaps the first two bytes of each 0x80 block in 0x2000-0x2FFF to their banked addresses
        if (HeaderName.equals("AC244055"))
        {
            ArrayList<MemoryTransfer> MTs = new ArrayList<MemoryTransfer>();
            // The loop has no step clause. At each 0x80 block start it adds a transfer for the
            // first byte and moves 1, then adds one for the second byte and moves 0x7F to the next
            // block. For example, 0x2000 and 0x2001 are mapped, then 0x2080, giving 32 blocks and
            // 64 transfers.
            for (long Addr = 0x2000; Addr < 0x3000; )
            {
                long Temp;
                if ((Addr % 0x80) == 0)
                {
                    Temp = ConvertLinearToBanked(Addr);
                    MTs.add(new MemoryTransfer (FileRegisters.class, Addr, Addr, Temp, 1, 0));
                    Addr += 0x01;
                }
                if ((Addr % 0x80)  == 0x01)
                {
                    Temp = ConvertLinearToBanked(Addr);
                    MTs.add(new MemoryTransfer (FileRegisters.class, Addr, Addr, Temp, 1, 0));
                    Addr += 0x7F;
                }
            }
            if (MTs.size() > 0)
            {
                Transfers = new MemoryTransfer [MTs.size()];
                MTs.toArray(Transfers);
            }
        }


        return Transfers;
    }

    @Override
    public boolean SupportsSetPC(){
        return true;
    }

    @Override
    public ArrayList<Long> GetPreDebugBPs(){
        // This returns null rather than an empty list, unlike the classic parent's single address
        // 0.
        return null; // none on (basic) Enhanced Midrange devices

    }

    /**
     * Converts a linear address (from 0x2000, 80 bytes per bank) to the banked
     * address (bank * 128 + 0x20 + offset).
     *
     * @param LinearAddr the linear address
     * @return the banked address
     */
    protected long ConvertLinearToBanked(long LinearAddr)
    {
        // Each bank holds 80 linear bytes. For example, 0x2051 is offset 81, so bank 1 and offset
        // 1, giving 128 + 0x20 + 1 = 0xA1, while 0x2000 maps to 0x20.
        long RetVal = LinearAddr;
        RetVal -= 0x2000;
        long Bank = RetVal / 80;
        long Offset = RetVal - (80 * Bank);

        RetVal = (Bank * 128) + 0x20 + Offset;

        return RetVal;
    }
    
    @Override
    public boolean RightJustifyDevIdRevision()
    {
        return true;
    }
    
    @Override
    public Map<String, List<String>> getSFRFields() {
        Map<String, List<String>> sfrs = new HashMap<>();
        // STKPTR lists itself and bit fields 0 to 4, while TOSL and TOSH each list only
        // themselves.
        sfrs.put("STKPTR", new ArrayList(Arrays.asList("STKPTR", "STKPTR0", "STKPTR1", "STKPTR2", "STKPTR3", "STKPTR4")));
        sfrs.put("TOSL", new ArrayList(Arrays.asList("TOSL")));
        sfrs.put("TOSH", new ArrayList(Arrays.asList("TOSH")));
        return sfrs;
    }
    
    @Override
    public boolean doNotProgramConfigInitValues(boolean priorToProgramming) {
        boolean retVal = false;
        // The result is true only when priorToProgramming is set; otherwise init values may be
        // programmed.
        if (priorToProgramming) {
            retVal = true;
        }
        return retVal;
    }
    
    @Override
    public boolean canDoDisjointedConfigs(String deviceName)
    {
        return true;
    }
    
    @Override
    public boolean doNotAdjustDisjointedConfigs(String deviceName) {
        // Every device name answers true here, whereas the ARM family limits this to CZ-and-CA
        // names.
        return true;
    }
}
