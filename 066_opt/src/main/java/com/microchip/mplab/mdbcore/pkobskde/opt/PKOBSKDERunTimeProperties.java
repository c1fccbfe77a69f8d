/*
 * Builds the runtime property table for a device when an assembly is set. The PIC description and
 * lookups from the assembly decide which memories exist, the program-memory addresses, the default
 * power voltage and several capability flags. Every value is stored as a string: flags as "true"
 * or "false", addresses as hex with "0x". Later writes replace earlier ones for the same key, so
 * the order of the steps below decides the final values.
 */
package com.microchip.mplab.mdbcore.pkobskde.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.RealICETool.opt.PowerSelections;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ResourceBundle;
import java.util.logging.Level;

public class PKOBSKDERunTimeProperties extends RuntimeProperties 
{
    PicType type;
    
    @Override
    public void setAssembly(Assembly assy)
    {
            // The superclass gets the assembly before any property is derived from the device.
            super.setAssembly(assy);
            logger.log(Level.FINEST, "PICkit3RuntimeProperties: being created");
            PowerSelections.SetAssembly(assy);

            type = this.getPicType();
            ResourceBundle.getBundle(
                "com/microchip/mplab/mdbcore/PICKit3Tool/PICkit3OutputMsgStrings");

            ConfigBitsCheckerInterface CfgChecks =
                    assy.getLookup().lookup(ConfigBitsCheckerInterface.class);

        xPIC p = this.getPic();
        this.setProperty("memories.configurationmemory.exists",
                (hasConfig() ? "true" : "false"));
        this.setProperty("memories.eeprom.exists",
                (hasEEPROM() ? "true" : "false"));
        this.setProperty("memories.id.exists",
                (hasUserID() ? "true" : "false"));
        this.setProperty("memories.bootflash.exists",
                (hasBootConfig() ? "true" : "false"));

        // Data flash and EEPROM are treated as exclusive: with data flash present, the EEPROM flag
        // written above is replaced by false. A null main partition falls to the else branch.
        xMemoryPartition xmp = p.getMainPartition();
        if (xmp != null && xmp.hasDataFlashSpace() == true)
        {
            this.setProperty("memories.dataflash.exists", "true");  // Dataflash exists
            this.setProperty("memories.eeprom.exists", "false"); // do not check/enable EEPROM when Dataflash exists.
        }
        else
        {
            this.setProperty("memories.dataflash.exists", "false");
            this.setProperty("memories.eeprom.exists",
                    (hasEEPROM() ? "true" : "false"));
        }

        // A null partition also yields false here.
        this.setProperty("memories.userid.exists",
                ((xmp != null && xmp.hasUserOTP()) ? "true" : "false"));
        long boundary = this.getProgramChunkSize();
        this.setProperty("memories.programmemory.boundary", "0x"+Long.toHexString(boundary));
        Pair<Long, Long> p1 = p.getInstRange();      
        
        // The instruction range's upper value is used as exclusive, hence the minus one. For
        // example, range (0x0, 0x8000) with chunk size 0x40 gives start 0x0, end 0x7fff and
        // boundary.minusone 0x3f.
        this.setProperty("memories.programmemory.start.value", "0x"+Long.toHexString(p1.first));
        this.setProperty("memories.programmemory.end.value", "0x" +Long.toHexString(p1.second-1L));
        this.setProperty("memories.programmemory.boundary.minusone", "0x"+Long.toHexString(p1.first+boundary-1L));

        Pair<Long, Long> range = p.getAuxCodeRange();
        // Only the upper value of the aux range is checked; any nonzero value marks aux memory as
        // present.
        if (range.second != 0)
        {
            this.setProperty("memories.aux.exists", "true");
        }
        else
        {
            this.setProperty("memories.aux.exists", "false");
        }

        /* Report high voltage MCLR support only for PICs that have it */
        this.setProperty("isHighVoltageMCLRSupported", "false");
        // The false written just above stays unless the PIC reports high-voltage MCLR.
        if (p.hasHighVoltageMCLR())
        {
            this.setProperty("isHighVoltageMCLRSupported", "true");
        }

        
        float voltage = p.getVddDefaultVoltage();

        // round the default voltage down to a 125 mV step
        int TempInt = (int) (voltage * 1000);
        // The cast truncates to whole millivolts, and the loop then steps down to a multiple of
        // 125. For example, 3260 becomes 3250 and is stored as "3.25". Values of 125 or less skip
        // the loop and are kept unchanged.
        if (TempInt > 125)
        {
            while (TempInt % 125 != 0)
            {
                TempInt--;
            }
        }
        float TempFloat = (float) TempInt;
        TempFloat = TempFloat / 1000;
        String defaultPowerString = Float.toString(TempFloat);
        this.setProperty("poweroptions.DefaultPower",
                defaultPowerString);
        
        //initialize runtime property "hasSecureSegment" to false
        this.setProperty("hasSecureSegment", "false");
        
        CodeGuardMediatorInterface CGM = assy.getLookup().lookup(CodeGuardMediatorInterface.class);

        
        // With no mediator in the lookup, hasSecureSegment keeps the false set above.
        if (( CGM != null ) && ( CGM.HasCodeGuard() ) )
        {
            this.setProperty("hasSecureSegment", "true");
        }
                
        // FRC clock support is reported only for the dsPIC33 and PIC24 families.
        if( (p.getFamily() == FamilyDefinitions.Family.DSPIC33 ||
                p.getFamily() == FamilyDefinitions.Family.PIC24) )
        {

            this.setProperty("hwtoolclock.supportsfrc", "true");
        }
        else
        {
            this.setProperty("hwtoolclock.supportsfrc", "false");
        }
        // Without a config-bits checker, programoptions.haslvp is not written at all. Otherwise it
        // is true only when the checker has field 0x0067 and the sub-family is MidrangeEnh.
        if( CfgChecks != null)
        {
            if((CfgChecks.HasField(0x0067)) &&
                (p.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh))
            {
                this.setProperty("programoptions.haslvp", "true");
            }
            else
            {
                this.setProperty("programoptions.haslvp", "false");
            }
        }

    }

}
