/*
 * Narrows the caller's memory lists in place for the blankcheck, verify and write operations, and
 * leaves them untouched for every other operation. RemoveMemTypesForOperation drops
 * MemRegionAndData entries typed Cfg or Test, while RemoveMemoryTypesForOperation drops
 * MemoryRange entries that MemoryHandler.isConfigMemory reports as config. Both first record
 * matching positions in one pass, then delete them from highest to lowest, because removing inside
 * the for-each loop would throw ConcurrentModificationException.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.ArrayList;
import java.util.Collections;

public class RI4ImolaFamily extends RI4PIC32MXFamily
{

    public RI4ImolaFamily() throws RIExceptions {
    }


    public void RemoveMemTypesForOperation(OperationInfo.Operation Op, ArrayList <MemRegionAndData> MRADs)
    {
        //For blank check, verify and write, the config and test memory
        //regions are taken out of our MRADs.
        
        if (Op.equals(OperationInfo.Operation.blankcheck) || Op.equals(OperationInfo.Operation.verify) || Op.equals(OperationInfo.Operation.write)
                )
        {
            int i = 0;
            ArrayList<Integer> Indecies = new ArrayList<Integer>();
            // Index i tracks the list position by hand, because the enhanced for loop exposes only
            // the element.
            for (MemRegionAndData MRAD : MRADs)
            {
                if (MRAD.getMemoryTypesType().equals(MemoryTypes.Type.Cfg) ||
                    MRAD.getMemoryTypesType().equals(MemoryTypes.Type.Test)
                    )
                {
                    Indecies.add(i);
                }
                i++;
            }
            // Remove from the back so earlier indices stay valid
            Collections.reverse(Indecies);
            for (Integer Index : Indecies)
            {
                // intValue() is needed so ArrayList.remove(int) removes by position; passing the
                // Integer itself would call remove(Object) and look for an equal element instead.
                // With types [Pgm, Cfg, Test, Pgm] the reversed indices [2, 1] leave [Pgm, Pgm].
                MRADs.remove(Index.intValue());
            }
        }
    }

     public void RemoveMemoryTypesForOperation(OperationInfo.Operation Op, ArrayList <MemoryRange> MRs)
     {
        if (Op.equals(OperationInfo.Operation.blankcheck) || Op.equals(OperationInfo.Operation.verify) || Op.equals(OperationInfo.Operation.write)
                )
        {
            int i = 0;
            ArrayList<Integer> Indecies = new ArrayList<Integer>();
         
            for (MemoryRange MR : MRs)
            {
                if (MemoryHandler.isConfigMemory(MR.Type) )
                {
                    Indecies.add(i);
                }
                i++;
            }
            // Remove from the back so earlier indices stay valid
            Collections.reverse(Indecies);
            for (Integer Index : Indecies)
            {
                // Same positional removal as in RemoveMemTypesForOperation; only config ranges are
                // matched here, so test ranges stay.
                MRs.remove(Index.intValue());
            }
        }
     }

}
