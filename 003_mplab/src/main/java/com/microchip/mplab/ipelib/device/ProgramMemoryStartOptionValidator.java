/*
 * Validates the start address of the range to be programmed. It looks up the program-memory
 * boundary through DataBoundaryHelper and stores it as the system property
 * memories.programmemory.boundary. It then works out the allowed address span from the device's
 * instruction range, an "only" partition or the second partition, and requires the inherited value
 * to lie in that span and on a boundary multiple. Unlike the end validator, it does not compare
 * the value against the stored end property.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DataBoundaryHelper;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.Properties;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class ProgramMemoryStartOptionValidator extends NumberOptionValidator {

    Properties currentProps = null;

    @Override
    public boolean isValid(String input) {
        boolean valid = isNumberValid(input);
        CDevice dev = new CDevice();
        long program_boundry = 0;
        // The device, main partition and family are read from the shared session up front and are
        // used only for the boundary lookup.
        xPIC dev1 = SharedData.getSingletonObject().getAssemblySession().GetDevice();
        xMemoryPartition partition = SharedData.getSingletonObject().getAssemblySession().GetDevice().getMainPartition();
        RI4FamilyInterface fam = SharedData.getSingletonObject().getRI4FamilyInstance();
        
        if (valid) {
            currentProps = SharedData.getSingletonObject().getAssemblySession().GetToolProperties();

            //call determinePgmMemBoundary method in DataBoundaryHelper class
            try {
                DataBoundaryHelper boundaryHelper = new DataBoundaryHelper(fam);
                // If this lookup fails, the boundary stays 0, and the alignment check below is
                // then skipped.
                program_boundry = boundaryHelper.determinePgmMemBoundary(dev1,partition,NbBundle.getMessage(IPELibrary.class, "NO_PGM_MEM_BOUNDARY"));
                // The boundary is published in hex as a system property for the whole JVM, for
                // example 0x400; it is not read back within this method.
                System.setProperty("memories.programmemory.boundary", "0x" + Long.toHexString(program_boundry));
            } catch (RIExceptions ex) {
                Exceptions.printStackTrace(ex);
            }

            ProgramMemory pMem = SharedData.getSingletonObject().getAssemblySession().getLookup().lookup(ProgramMemory.class
            );
            Pair<Long, Long> p = SharedData.getSingletonObject().getDeviceName().getInstRange();
            // With an "only" partition its code range is used and its start is set to 0, making 0
            // the lowest accepted start.
            if (SharedData.getSingletonObject().getAssemblySession().GetDevice().getIDOntoPartition().get("only") != null) {
                p = SharedData.getSingletonObject().getAssemblySession().GetDevice().getIDOntoPartition().get("only").getCodeRange();
                p.first = (long) 0;
            }
            // The range end less one is the highest allowed address. A partitioned device uses the
            // second partition's code-range end less one instead.
            long Last = p.second - 1;
            Long deviceEnd = Last;
            if (dev.isPartitioned()) {
                MemoryPartition partition1 = SharedData.getSingletonObject().getAssemblySession().GetDevice().getIDOntoPartition().get("second");
                deviceEnd = (partition1.getCodeRange().second - 1);
            }
            if (value < p.first || value > deviceEnd) {
                valid = false;
                why = "Value not in range [0x" + Integer.toHexString((int) p.first.longValue()) + ", 0x" + Integer.toHexString((int) deviceEnd.longValue()) + "]";
            } else if (program_boundry != 0 && value % program_boundry != 0) {
                valid = false;
                why = "value must be = 0x" + Integer.toHexString((int) program_boundry) + "*n . Example: 0x" + Integer.toHexString((int) program_boundry);
            } else {
                valid = true;
            }
        }

        return valid;
    }
}
