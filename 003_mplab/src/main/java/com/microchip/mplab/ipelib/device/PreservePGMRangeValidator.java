/*
 * Checks a comma-separated list of program-memory ranges to preserve. isValid accepts any text
 * when the preserve option is off. Otherwise it collects the device's memory ranges, with
 * inclusive ends, from the main partition and from the "first", "second" and "only" partitions. It
 * passes them to ValidateReserveRange together with the programmed-range property and the program
 * chunk size. ValidateReserveRange parses the list and requires each range to sit inside one
 * device range, aligned to the chunk size, and inside one programmed range; otherwise it stores
 * the reason in the inherited why field.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;

import java.util.ArrayList;
import java.util.Properties;

public class PreservePGMRangeValidator extends NumberOptionValidator {

    /**
     * Rebuilt from the shared assembly session at the start of isValid and again in
     * ValidateReserveRange, so neither method reads a value left by an earlier call.
     */
    RuntimeProperties rtp = null;

    /**
     * Builds the help text for the user. The alignment it quotes is the same program chunk size
     * that isValid passes as the boundary, printed in hex; for example, a size of 2048 prints
     * 0x800.
     */
    public String getHint() {
        String hint = "";
        long program_boundry = (new RuntimeProperties(SharedData.getSingletonObject().getAssemblySession())).getProgramChunkSize();

        return "Each range must be two hex numbers, representing the start and end addresses"
                + " of the range, separated by a dash. Ranges must be separated by a comma(e.g."
                + " 0-ff, 200-2ff). Areas are reserved by reading them into MPLAB and then programming"
                + " them back down when a program operation occurs. Thus the preserved areas must lie"
                + " within a memory range that will be programmed. Ranges must be aligned on a 0x" + Long.toHexString(program_boundry) + " address boundary.";
    }

    @Override
    public boolean isValid(String set_val) {
        boolean valid = false;
        try {
            ArrayList<Pair<Long, Long>> MemRanges = new ArrayList<Pair<Long, Long>>();

            rtp = new RuntimeProperties(SharedData.getSingletonObject().getAssemblySession());
            Properties toolProps = rtp.getAssembly().GetToolProperties();
            // First check to see whether the preserve program option is checked...
            if (toolProps != null && toolProps.getProperty("programoptions.preserveprogramrange", "false").equals("false")) {
                // With preservation off the text is not checked at all, so any value is accepted,
                // even an empty one; a null property set falls through to the full check.
                return true;
            }		
			
            xMemoryPartition mainPartition = rtp.getPic().getMainPartition(); 
            // check if main partition null
            if (mainPartition != null) {
				Pair<Long, Long> mRange;
                // use the SPI Flash range if the main partition has SPI memory, else the instruction range
                if (mainPartition.hasSPIFlashMemory()) {
					mRange = mainPartition.getSPIFlashRange();
				} else {
					mRange = mainPartition.getInstRange();
				}
				// A zero end marks an absent range and is skipped. Otherwise the end less one
				// becomes the inclusive last address; for example, (0, 0x8000) gives 0-0x7fff,
				// which matches the <= tests in ValidateReserveRange.
				if (mRange.second != 0) {
					MemRanges.add(new Pair<Long, Long>(mRange.first, mRange.second - 1));
				}
			}
            // Each of the partitions keyed "first", "second" and "only" that exists adds its
            // instruction range in the same way, so a preserve range may sit in any one of them.
            xMemoryPartition partition = (xMemoryPartition) rtp.getPic().getIDOntoPartition().get("first");
            if (partition != null) {
                if (partition.getInstRange().second != 0) {
                    MemRanges.add(new Pair<Long, Long>(partition.getInstRange().first, partition.getInstRange().second - 1));
                }
            }
            partition = (xMemoryPartition) rtp.getPic().getIDOntoPartition().get("second");
            if (partition != null) {
                if (partition.getInstRange().second != 0) {
                    MemRanges.add(new Pair<Long, Long>(partition.getInstRange().first, partition.getInstRange().second - 1));
                }
            }
            partition = (xMemoryPartition) rtp.getPic().getIDOntoPartition().get("only");
            if (partition != null) {
                if (partition.getInstRange().second != 0) {
                    MemRanges.add(new Pair<Long, Long>(partition.getInstRange().first, partition.getInstRange().second - 1));
                }
            }
            // The programmed ranges come from the memories.programmemory.ranges property; an empty
            // string there skips the programmed-range containment step.
            valid = ValidateReserveRange(set_val, toolProps.getProperty("memories.programmemory.ranges", ""), MemRanges, rtp.getProgramChunkSize());
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Returns false, with the reason in why, when the text is empty or parses to no ranges. It
     * also fails when a preserve range does not lie in one device range with a boundary-aligned
     * start and an end at n*boundry-1 or at that range's end, or when it is not wholly inside a
     * single programmed range.
     */
    protected boolean ValidateReserveRange(String preserve_range, String prog_range, ArrayList<Pair<Long, Long>> MemRanges, long boundry) {
        boolean valid_range = true;
        try {
            RIUsefulFunctions mRIUsefulFunctions = new RIUsefulFunctions();
            ArrayList<Pair<Long, Long>> preserveAddrPairs = null;
            ArrayList<Pair<Long, Long>> remaining_range = new ArrayList<Pair<Long, Long>>();
            ArrayList<Pair<Long, Long>> progRanges = new ArrayList<Pair<Long, Long>>();
            if (preserve_range.isEmpty()) {
                throw new Exception("Address field is empty");
            }
            preserveAddrPairs = mRIUsefulFunctions.GetAddressFromString(preserve_range);
            if (preserveAddrPairs.isEmpty()) {
                throw new Exception("Invalid address");
            }
            //check if preserve range falls within the PGM range
            if (!prog_range.isEmpty()) {
                progRanges = mRIUsefulFunctions.GetAddressFromString(prog_range);
            }

            // remaining_range starts as a copy of the parsed ranges. Each device range removes the
            // ones it fully contains, so anything left at the end lies in no single device range.
            for (Pair<Long, Long> p : preserveAddrPairs) {
                remaining_range.add(p);
            }
            for (Pair<Long, Long> m : MemRanges) {
                ArrayList<Pair<Long, Long>> temp_remove = new ArrayList<Pair<Long, Long>>();
                temp_remove.clear();
                for (Pair<Long, Long> r : remaining_range) {
                    if ((r.first >= m.first) && (r.second <= m.second)) {
                        // Example with boundry 0x100 and device range 0-0x7fff: 200-2ff passes
                        // because 0x2ff % 0x100 is 0xff. 200-7fff passes by ending at the range
                        // end, while 200-27f throws.
                        if (((r.second % boundry) == (boundry - 1)) || (r.second.longValue() == m.second.longValue())) {
                            temp_remove.add(r);
                        } else {
                            throw new Exception("Invalid boundry address");
                        }
                    }
                    //Check if base address boundry is aligned
                    if ((r.first % boundry) != 0) {
                        throw new Exception("Preserve start address is not boundry aligned");
                    }
                }
                // Removal waits until the inner loop ends, so remaining_range is not changed while
                // it is being iterated.
                for (Pair<Long, Long> Rem : temp_remove) {
                    remaining_range.remove(Rem);
                }
            }
            // If no device range was found, the loop above never runs and every preserve range is
            // still here, so the value fails.
            if (!remaining_range.isEmpty()) {
                throw new Exception("Preserve range is not valid for this address");
            }
            rtp = new RuntimeProperties(SharedData.getSingletonObject().getAssemblySession());
            rtp.getAssembly().GetToolProperties().getProperty("AutoSelectMemRanges");
            if (progRanges != null && !progRanges.isEmpty()) {
                // Each preserve range must fit inside one programmed range; a range spanning two
                // adjacent programmed ranges still fails.
                for (Pair<Long, Long> pres : preserveAddrPairs) {
                    int matched = 0;
                    for (Pair<Long, Long> pr : progRanges) {
                        if ((pres.first >= pr.first) && (pres.second <= pr.second)) {
                            matched = 1; break;
                        }
                    }
                    if (matched == 0) {
                        // An exception with no message selects the default
                        // outside-programmed-range text set below.
                        throw new Exception();
                    }
                }
            }
        } catch (Exception e) {
            valid_range = false;
            why = e.getMessage();
            if (why == null) {
                why = "The Preserve Program memory range falls outside of "
                        + "what will be programmed " + prog_range + "The given Preserve address range should either be within or equal to the Program "
                        + "memory range.";
            }
        }
        return valid_range;
    }

}
