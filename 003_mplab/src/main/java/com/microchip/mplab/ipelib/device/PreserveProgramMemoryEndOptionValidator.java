/*
 * Validates the end address of the preserve-program-memory range once isNumberValid accepts the
 * text. It compares the inherited value with the stored start property, the device's
 * program-memory limits and the program chunk size. Each failed rule throws
 * InternalNumberException, whose message becomes why and makes the result false.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;

import java.util.Properties;

public class PreserveProgramMemoryEndOptionValidator extends NumberOptionValidator {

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
                long start_value = toLong(currentProps.getProperty("programoptions.preserveprogramrange.start"));
                // An end equal to the start is also rejected, so an accepted range covers at least
                // two addresses.
                if (start_value >= this.value) {
                    throw new InternalNumberException("End value must be greater than start value");
                }
                long deviceEnd = toLong(currentProps.getProperty("memories.programmemory.end"));
                // On a partitioned device the upper limit is the second partition's code-range end
                // less one, in place of the stored end property.
                if (dev.isPartitioned()) {
                    MemoryPartition partition = SharedData.getSingletonObject().getAssemblySession().GetDevice().getIDOntoPartition().get("second");
                    deviceEnd = (partition.getCodeRange().second - 1);
                }
                Long deviceStart = toLong(currentProps.getProperty("memories.programmemory.start"));

                Pair<Long, Long> programMem = SharedData.getSingletonObject().getDeviceName().getInstRange();
                if (!(SharedData.getSingletonObject().getAssemblySession().GetDevice().getIDOntoPartition()).isEmpty()) {
                    MemoryPartition onlyPartition = SharedData.getSingletonObject().getAssemblySession().GetDevice().getIDOntoPartition().get("only");
                    if (onlyPartition != null) {
                        programMem = onlyPartition.getCodeRange();
                        programMem.first = (long) 0;
                    }
                }
                if (value < deviceStart || value > deviceEnd) {
                    // Bounds are printed through an int cast, so the message shows their low 32
                    // bits in hex.
                    throw new InternalNumberException("Value not in range [0x" + Integer.toHexString((int) deviceStart.longValue()) + ", 0x" + Integer.toHexString((int) deviceEnd) + "]");
                } else if (value != deviceEnd) {
                    if ((value % program_boundry) != (program_boundry - 1)) {
                        throw new InternalNumberException("Value must have a value n*"
                                + Integer.toHexString((int) program_boundry) + " - 1. Example: 0x"
                                + Integer.toHexString((int) (program_boundry - 1)));
                    }
                }
                // The span must also be a whole number of chunks. Start 0x1000 with end 0x17ff
                // gives 0x800 addresses and passes; start 0x1400 with the same end gives 0x400 and
                // fails.
                if (((value - start_value + 1) % program_boundry != 0) && (value != deviceEnd)) {
                    throw new InternalNumberException("start - end must equal 0x" + Long.toHexString(program_boundry) + "*n - 1");
                }
            } catch (NumberOptionValidator.InternalNumberException e) {
                valid = false;
                why = e.getMessage();
            }
        }
        return valid;
    }
}
