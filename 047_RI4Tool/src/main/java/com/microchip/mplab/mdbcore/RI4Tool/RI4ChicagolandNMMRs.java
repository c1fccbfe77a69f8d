package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RealICETool.IntOrLongVal;
import com.microchip.mplab.mdbcore.RealICETool.RIChicagolandNMMRs;

public class RI4ChicagolandNMMRs extends RIChicagolandNMMRs {
    
    RI4MichiganNMMRs RI4MZNMMRs;
    
    public RI4ChicagolandNMMRs(RI4MichiganNMMRs nmmrs) {
        super(nmmrs);
        RI4MZNMMRs=nmmrs;
    }
    
    public NameRegInfo GetFieldName(long Address) {
        // Fallback names below are used only when the MZ map has no entry; a non-null result is
        // returned unchanged.
        NameRegInfo NRI = RI4MZNMMRs.GetFieldInfo(Address);
        
        String Name = "";
        // Defaults to 4 bytes; becomes 8 only when the stored value reports IsLong.
        int Size = 4;
        if (NRI == null) {
            //The MZ field info doesn't have these.  We have to add them ourselves when it's in range of the FP regs   
            if (Address >= 0x00000500 && Address <= 0x000005F8) {
                // Addresses inside the range but not 8-aligned get no name, so null is returned.
                if (Address % 8 == 0) {
                    Name = String.format("FPReg%d", (Address - 0x00000500) / 8);
                }
            }
            else {
                switch ((int) Address) {
                case 0x00000600:
                    Name="FIR";
                    break;
                case 0x00000664:
                    Name="FCCR";
                    break;
                case 0x00000668:
                    Name="FEXR";
                    break;
                case 0x00000670:
                    Name="FENR";
                    break;
                case 0x0000067C:
                    Name="FCSR";
                    break;
                default:
                    break;
                }    
            }
            if (!Name.isEmpty()) {
                //use the register value to find out whether it is 64 bit
                IntOrLongVal I = CLNMMRMap.get((int)Address);
                if (I.IsLong()) {
                    Size=8;
                }
            }
        }
        //tack on the name if I found one
        if (!Name.isEmpty()) {
            NRI = new NameRegInfo(Name,Size);
        }
        return NRI;
    }

}
