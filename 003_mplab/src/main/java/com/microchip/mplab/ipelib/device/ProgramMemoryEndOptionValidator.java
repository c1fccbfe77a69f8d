/*
 * Validates the end address of the range to be programmed. It gets the program-memory boundary
 * from DataBoundaryHelper for the session's device, main partition and family, and publishes it as
 * the system property memories.programmemory.boundary. The inherited value is then checked against
 * the device limits: the instruction range, or the "only" partition's code range from 0, or the
 * second partition on partitioned devices. It is also checked against the boundary and against the
 * stored start property. Failures set why and return false instead of throwing.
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

public class ProgramMemoryEndOptionValidator extends NumberOptionValidator {

    Properties currentProps = null;

    @Override
    public boolean isValid(String input) {
        boolean valid = isNumberValid(input);
        CDevice dev = new CDevice();
        long program_boundry = 0;
        // These session lookups run before the number check, so they happen even for text that
        // isNumberValid rejects.
        xPIC dev1 = SharedData.getSingletonObject().getAssemblySession().GetDevice();
        xMemoryPartition partition = SharedData.getSingletonObject().getAssemblySession().GetDevice().getMainPartition();
        RI4FamilyInterface fam = SharedData.getSingletonObject().getRI4FamilyInstance();
        
        if (valid) {
            currentProps = SharedData.getSingletonObject().getAssemblySession().GetToolProperties();

            //call determinePgmMemBoundary method in DataBoundaryHelper class
            try {
                DataBoundaryHelper boundaryHelper = new DataBoundaryHelper(fam);
                // If the boundary cannot be determined, it stays 0, and the boundary-multiple
                // check below is then skipped.
                program_boundry = boundaryHelper.determinePgmMemBoundary(dev1,partition,NbBundle.getMessage(IPELibrary.class, "NO_PGM_MEM_BOUNDARY"));
                // The property is set only when the lookup succeeds; after RIExceptions it keeps
                // its earlier value, if any.
                System.setProperty("memories.programmemory.boundary", "0x" + Long.toHexString(program_boundry));
            } catch (RIExceptions ex) {
                Exceptions.printStackTrace(ex);
            }

            ProgramMemory pMem = SharedData.getSingletonObject().getAssemblySession().getLookup().lookup(ProgramMemory.class
            );
            Pair<Long, Long> p = SharedData.getSingletonObject().getDeviceName().getInstRange();
            // An "only" partition replaces the instruction range with its own code range, and its
            // start is set to 0, so in that case the lower bound is 0.
            if (SharedData.getSingletonObject().getAssemblySession().GetDevice().getIDOntoPartition().get("only") != null) {
                p = SharedData.getSingletonObject().getAssemblySession().GetDevice().getIDOntoPartition().get("only").getCodeRange();
                p.first = (long) 0;
            }
            // The range end is treated as exclusive; for example, an end of 0x8000 allows values
            // up to 0x7fff.
            long Last = p.second - 1;
            Long deviceEnd = Last;
            if (dev.isPartitioned()) {
                MemoryPartition partition1 = SharedData.getSingletonObject().getAssemblySession().GetDevice().getIDOntoPartition().get("second");
                // On partitioned devices, the second partition's exclusive code-range end, less
                // one, is used.
                deviceEnd = (partition1.getCodeRange().second - 1);
            }
            if (value < p.first || value > deviceEnd) {
                valid = false;
                why = "Value not in range [0x" + Integer.toHexString((int) p.first.longValue()) + ", 0x" + Integer.toHexString((int) deviceEnd.longValue()) + "]";
            } else if (value != deviceEnd && program_boundry != 0) {
                if ((value % program_boundry) != (program_boundry - 1)) {
                    valid = false;
                    why = "Value must have a value 0x" + Integer.toHexString((int) program_boundry) + "*n - 1. Example: 0x" + Integer.toHexString((int) (program_boundry - 1));
                } else {
                    valid = true;
                }
            } else {
                valid = true;
            }
            if (valid) {
                // Even an in-range, aligned end fails when it is not above the stored programmed
                // start, including when it equals that start.
                Long deviceStart = toLong(currentProps.getProperty("memories.programmemory.start"));
                if (value <= deviceStart) {
                    valid = false;
                    why = "End value must be larger than start value";
                }
            }
        }

        return valid;
    }
}
