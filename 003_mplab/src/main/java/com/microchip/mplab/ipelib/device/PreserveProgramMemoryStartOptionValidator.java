/*
 * Validates the start address of the preserve-program-memory range once isNumberValid accepts the
 * text. The inherited value may not exceed the stored end property, must lie within the device's
 * program-memory limits and must be a multiple of the program chunk size. A failed rule throws
 * InternalNumberException, whose message becomes why.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;

import java.util.Properties;

public class PreserveProgramMemoryStartOptionValidator extends NumberOptionValidator {

    Properties currentProps = null;

    @Override
    public boolean isValid(String input) {
        boolean valid = isNumberValid(input);
        CDevice dev = new CDevice();
        if (valid) {
            try {
                currentProps = SharedData.getSingletonObject().getAssemblySession().GetToolProperties();
                RuntimeProperties rtp = new RuntimeProperties(SharedData.getSingletonObject().getAssemblySession());

                long program_boundry = rtp.getProgramChunkSize();
                long end_value = toLong(currentProps.getProperty("programoptions.preserveprogramrange.end"));
                // Only a start above the stored end fails; a start equal to the end passes this
                // test.
                if (end_value < this.value) {
                    throw new InternalNumberException("start value must be less than end value");
                }
                long deviceEnd = toLong(currentProps.getProperty("memories.programmemory.end"));
                // Partitioned devices take the second partition's code-range end less one as the
                // upper limit, the same rule the preserve end validator applies.
                if (dev.isPartitioned()) {
                    MemoryPartition partition = SharedData.getSingletonObject().getAssemblySession().GetDevice().getIDOntoPartition().get("second");
                    deviceEnd = (partition.getCodeRange().second - 1);
                }
                Long deviceStart = toLong(currentProps.getProperty("memories.programmemory.start"));

                if (value < deviceStart || value > deviceEnd) {
                    throw new InternalNumberException("Value not in range [0x" + Integer.toHexString((int) deviceStart.longValue()) + ", 0x" + Integer.toHexString((int) deviceEnd) + "]");
                } else if (value % program_boundry != 0) {
                    throw new InternalNumberException("Value must have a value 0x"
                            + Integer.toHexString((int) program_boundry) + "*n . Example: 0x"
                            + Integer.toHexString((int) program_boundry));
                }
            } catch (NumberOptionValidator.InternalNumberException e) {
                valid = false;
                why = e.getMessage();
            }
        }
        return valid;
    }
}
