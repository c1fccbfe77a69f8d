package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.Option;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4MichiganNMMRs;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.TraceSetupInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.ArrayList;

public class RI4PIC32MZFamily extends RI4PIC32MXFamily {

    public RI4PIC32MZFamily() throws RIExceptions
    {
    }

    /**************************************************************************
     *  CPIsPermanent
     *
     *  Override the base CPIsPermanent so we can set the correct CP setting
     *
     *  \param DeviceName - name of the device
     *  \param RevID - Revision ID of the device
     *
     *  \return bool - true for PIC32MZ EC devices with revision A0 to A3
     *  or an unknown revision, false otherwise
     */

    @Override
    public  boolean     CPIsPermanent(String DeviceName,String RevID)
    {
        boolean retVal = false;
        // A null RevID counts as permanent, so an unknown revision of a PIC32MZ EC part is treated
        // conservatively.
        if ( (DeviceName.contains("PIC32MZ") ) && (DeviceName.contains("EC")) && 
             ((RevID == null) || (RevID.equals("A0")) || (RevID.equals("A1"))  || 
              (RevID.equals("A2")) || (RevID.equals("A3")) ))
                retVal = true;
        return(retVal);
    }

    
    @Override
    public RI4DataInterface.RI4MemTypes GetSerialNumMemType()
    {
        return(RI4DataInterface.RI4MemTypes.RI_BOOTFLASH1_LP);
    }
    
    @Override
    public NameRegInfo GetNamedRegisterInfo( long address )
    {
        return(RI4MZNmmrs.GetFieldInfo(address));
    }
    
    /**************************************************************************
     *  GetProgramBoundary
     *
     *  Get program boundary size
     *
     *  \param device name
     *  \return appropriate FLASH erase size
     ****************************************************************/
    @Override
    public int       GetProgramBoundary(String deviceName)
    {
        // Flash erase size for this family is 0x4000, versus 0x1000 inherited from PIC32MX.
        return(0x4000);
    }

    @Override
    public RI4DataInterface.RI4MemTypes[] GetBootFlashStartAndEndTypes()
    {
        // Boot Flash
        RI4DataInterface.RI4MemTypes Types[] = { RI4DataInterface.RI4MemTypes.RI_LOWERBOOT_ALIAS, RI4DataInterface.RI4MemTypes.RI_BOOTFLASH2_LP };
        return(Types);
    }

    @Override
    public void     SetDebugConfigOverrides(Bitfield field,long Address,long Mask,int Flags)
    {
        // The parent call may already have queued a production override for DEBUG before the debug
        // overrides below are collected.
        super.SetDebugConfigOverrides(field,Address,Mask,Flags);
        FieldVal        FV = null;
        String[]        Descriptions = null;
        
        // JTAGEN
        //
        // JTAGEN is overridden to 0, OFF, unless flag bit 0 is set.
        String  FieldName = field.getName();
        
        if( FieldName.equalsIgnoreCase("DEBUG"))
        {
            FV = new FieldVal(0,Mask,Address);
            Descriptions = new String[1];
            Descriptions[0] = "ON";
        }

        if( FieldName.equalsIgnoreCase("JTAGEN"))
        {
            // JTAGEN is forced to 0 unless bit 0 of Flags is set; with the bit set, no override is
            // made.
            if( (Flags & 1) != 1)
            {
                FV = new FieldVal(0,Mask,Address);
                Descriptions = new String[1];
                Descriptions[0] = "OFF";    
            }
        }
        
        // Check to see if we can override this value.
        if( FV != null)
        {
            // The override is added only if the field offers an option whose name matches the
            // wanted setting, ignoring case.
            for( Option Setting : field.getUniqueOptions())
            {
                String  SettingDesc = Setting.getName();
                
                for( String Str : Descriptions)
                    if( Str.equalsIgnoreCase(SettingDesc))
                    {
                        // The break leaves only the inner loop, so duplicate matching option names
                        // would add the same override more than once.
                        DebugConfigOverrides.add(FV);
                        break;
                    }
            }
        }
    }

    @Override
    public  ArrayList<FieldVal>     GetDebugConfigOverrideVals()
    {
        // Returns null, not an empty list, when there are no overrides; callers get copies, so
        // changes to them leave the stored list untouched.
        ArrayList<FieldVal> FVs = null;
        
        if( ! DebugConfigOverrides.isEmpty())
        {
            FVs = new ArrayList<FieldVal>();
            
            for( FieldVal FV : DebugConfigOverrides)
                FVs.add(new FieldVal(FV.value,FV.mask,FV.address));
        }
        
        return(FVs);
    }
    
    @Override
    public  boolean     VerifyOnlyUsedAreas()               { return(true);  }
    
    @Override
    public  boolean     HasCompetingConfigAreas()           { return(true);  }

    @Override
    public  boolean     HasCompetingBootAreas()             { return(true);  }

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
    public RI4MemoryWriteInfo getTraceSetupInfo(TraceSetupInfo traceSetupInfo, boolean stall, boolean enabled, boolean dataCaptureEnabled) 
    {
        int traceSettings = 0;
        
        // Without data capture, FLP tracing uses its own EMUCS value; otherwise the value from
        // PIC32MX is used.
        if (!dataCaptureEnabled) 
        {
            if ((traceSetupInfo != null) && (traceSetupInfo.FLPEnabled))
            {
                traceSettings = 0x4FEB;
                if ((traceSetupInfo != null) && (traceSetupInfo.IsStartTrigger)) 
                {
                    // Clearing bit 1 on a start trigger follows the same rule as the PIC32MX
                    // value, e.g. 0x4FEB becomes 0x4FE9.
                    traceSettings &= 0xFFFD;
                }
                if (stall && enabled) 
                {
                    traceSettings |= 4;
                }
                traceSettings = Con.IntFlipEndian(traceSettings);
                return new RI4MemoryWriteInfo(Con.IntToBuf(traceSettings), RI4DataInterface.RI4MemTypes.RI_EMUL, -13615168L);
            }
            return super.getTraceSetupInfo(traceSetupInfo, stall, enabled, dataCaptureEnabled);
        }
        traceSettings = 0x23EF; // should enable both instruction and data trace
        if (traceSetupInfo != null && traceSetupInfo.IsStartTrigger) 
        {
            // The start-trigger form again differs only by bit 1 cleared (0x23EF to 0x23ED); no
            // stall bit is applied on this path.
            traceSettings = 0x23ED;
        }
        traceSettings = Con.IntFlipEndian(traceSettings);
        return new RI4MemoryWriteInfo(Con.IntToBuf(traceSettings), RI4DataInterface.RI4MemTypes.RI_EMUL, -13615168L);
    }

    /**
     * Modifies the trace descriptor data, as needed, for this family.
     *
     * @param traceDescriptor Trace descriptor to adjust.
     * @param dataCaptureEnabled Flag indicating if data capture is enabled.
     */
    @Override
    public void adjustTraceDescriptorData(TraceDescriptor traceDescriptor, boolean dataCaptureEnabled) {
        super.adjustTraceDescriptorData( traceDescriptor, dataCaptureEnabled);
        // After the parent sets the enable flag, data capture forces type 5 on every descriptor.
        if( dataCaptureEnabled)
            traceDescriptor.setType((short)5);

    }
    
    @Override
     public boolean canDoDisjointedConfigs(String deviceName) {
        boolean retVal = false;
        // A device name containing "W" anywhere enables disjoint configs, and this decision also
        // controls page-honoring range queries below.
        if( deviceName.contains("W"))
            retVal = true;
        return( retVal );
    }

    @Override
     public boolean doNotAdjustDisjointedConfigs(String deviceName) {
        return( true );
    }

    @Override
     public boolean safeToCallgetUsedMemoryRangesHonoringPageStartAndEnd(String deviceName) {
        return(canDoDisjointedConfigs(deviceName));
    }

    @Override
     public boolean isExternalMemory(String regionId) {
        boolean retVal = false;
        // Only these three region ids count as external memory; the match is exact and
        // case-sensitive.
        if( regionId.equals("ebi_data_mem") || 
            regionId.equals("sqi_data_mem") || 
            regionId.equals("ddr_data_mem") )
            retVal = true;
        return(retVal);
    }

    // Named register info for the PIC32MZ family, built on the inherited NMMRs
    RI4MichiganNMMRs RI4MZNmmrs = new RI4MichiganNMMRs(NMMRs);
    @Override
     public boolean allowEfficiencyImprovements() {
        return true;
    }
}
