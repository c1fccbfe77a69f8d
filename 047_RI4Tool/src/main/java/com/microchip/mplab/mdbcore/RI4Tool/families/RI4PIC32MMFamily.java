/*
 * Adds DEBUG and JTAGEN entries to the inherited DebugConfigOverrides list after the parent's own
 * handling. GetDebugConfigOverrideVals later hands out copies of that list. It also sets a 2048
 * program boundary and enables efficiency improvements. Entries are added only when the field
 * offers the matching option name.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.Option;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.ArrayList;

public class RI4PIC32MMFamily extends RI4PIC32MXFamily{
    public RI4PIC32MMFamily() throws RIExceptions
    {   
    }
    
    public int GetProgramBoundary(String deviceName)
    {
        return 2048;
    }
    
    // Adds an override for DEBUG (ON) and, unless flag bit 0 is set,
    //    for JTAGEN (OFF), when the field offers that option.
    @Override
    public void SetDebugConfigOverrides(Bitfield field, long Address, long Mask, int Flags)
    {
        super.SetDebugConfigOverrides(field, Address, Mask, Flags);
        
        String FieldName = field.getName();
        String[] Descriptions = null;
        FieldVal FV =null;
        if (FieldName.equalsIgnoreCase("DEBUG")){   
            // Both the DEBUG ON and JTAGEN OFF overrides use value 0 with the field's mask and
            // address.
            FV = new FieldVal(0, Mask, Address);
            
            Descriptions = new String[1];
            Descriptions[0] = "ON";
        }
        if(FieldName.equalsIgnoreCase("JTAGEN"))
        {
            // When bit 0 of Flags is set, FV stays null for JTAGEN, so no override is added.
            if ((Flags&1) != 1)
            {
            	FV = new FieldVal(0, Mask, Address);
            	Descriptions = new String[1];
            	Descriptions[0] = "OFF";
        	}
        
        }
        
        if(FV != null)
        {
        for (Option Setting : field.getUniqueOptions()) {

                String S = Setting.getName();
            for (String Str : Descriptions)
            {
                
                // The comparison ignores case; the break leaves only the inner loop, and each
                // matching option adds FV.
                if(Str.equalsIgnoreCase(S))
                {
                        DebugConfigOverrides.add(FV);
                        break;
                }
            }
        }
        }
    }

    
    @Override
    public ArrayList<FieldVal> GetDebugConfigOverrideVals()
    {
        // The method returns null rather than an empty list when there are no overrides, so
        // callers must check for null. Each entry is rebuilt with new FieldVal, so the returned
        // objects are separate from the stored ones.
        ArrayList<FieldVal> FVs = null;
        if (!DebugConfigOverrides.isEmpty()){
            FVs = new ArrayList<FieldVal>();
            for (FieldVal FV : DebugConfigOverrides)
            {
                FVs.add(new FieldVal(FV.value, FV.mask, FV.address));
            }
        }
        return FVs;
    }
	
	@Override
    public boolean allowEfficiencyImprovements()
    {
        return true;
    }
}
