package com.microchip.mplab.mdbcore.RealICETool;

/*************************************************************************
 * MEC USB family specific behaviour
 *************************************************************************/
public class MECUSBFamily extends RIMECFamily {

    /**
     * Names the instruction range for this family.
     */
    @Override
    public String GetInstRangeName() { return "boot_rom";}
    @Override
    public void MakeDbgVectorBlank(long StartAddr,long NumBytes,byte[] Buf,int BlankVal) {
        //Debug vector is left unchanged
    }
}
