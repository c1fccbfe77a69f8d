/*
 * Validates the text of a preserve-program-memory option, which is a list of address ranges,
 * against the device's memory. isValid returns true at once when preserving is turned off.
 * Otherwise it gathers the inclusive instruction ranges of the main partition (or its SPI flash
 * range) and of the partitions keyed first, second and only. It passes these, with the configured
 * program ranges and the chunk size, to ValidateReserveRange. That method leaves its reason in why
 * when it rejects, and isValid turns any exception into false.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;

import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;

public class PreservePGMRangeValidator extends NumberOptionValidator {
	/**
	 * Loaded by isValid before ValidateReserveRange reads the out-of-bounds message from it.
	 */
	protected ResourceBundle OutputStringsBundle;
	public  boolean isValid(String text) {
	// returns true if preserving is disabled or the reserve range is valid
		boolean RetVal = false;
		OutputStringsBundle= NbBundle.getBundle("com/microchip/mplab/mdbcore/RealICETool/RIOutputMsgStrings");		
		
		try {
				ArrayList<Pair<Long, Long>> Addrs = new ArrayList<Pair<Long, Long>>();
				Properties Props = info.getAssembly().GetToolProperties();
				// A missing preserve property counts as "false", so only an explicit other value
				// turns the range checks on.
				if ((Props!= null)&&(Props.getProperty("programoptions.preserveprogramrange", "false").equals("false"))) {
					RetVal = true;
				}
				else {
					xMemoryPartition XMP = info.getPic().getMainPartition();
					if (XMP != null) {
						Pair<Long, Long> P;
						if (XMP.hasSPIFlashMemory()) {
							P =  XMP.getSPIFlashRange();
						}
						else {
							P = XMP.getInstRange();
						}
						
						// The range end is treated as one past the last address, so an end of
						// 0x1000 is stored with a last address of 0xFFF; an end of zero means the
						// partition has no range, and it is skipped.
						if (P.second != 0)
							Addrs.add(new Pair<Long, Long>(P.first, (P.second - 1)));
					}					
					XMP = (xMemoryPartition) info.getPic().getIDOntoPartition().get("first");
					if ((XMP != null) && (XMP.getInstRange().second != 0)) {
						Addrs.add(new Pair<Long, Long>(XMP.getInstRange().first, (XMP.getInstRange().second - 1)));
					}					
					
					XMP = (xMemoryPartition) info.getPic().getIDOntoPartition().get("second");
					if ((XMP != null) && (XMP.getInstRange().second != 0)) {
						Addrs.add(new Pair<Long, Long>(XMP.getInstRange().first, (XMP.getInstRange().second - 1)));
					}
					
					XMP = (xMemoryPartition) info.getPic().getIDOntoPartition().get("only");
					if ((XMP != null) && (XMP.getInstRange().second != 0)) {
						Addrs.add(new Pair<Long, Long>(XMP.getInstRange().first, (XMP.getInstRange().second - 1)));
					}
					
					// With auto-selected ranges the reserve need not lie inside
					// memories.programmemory.ranges; the flag is cleared for this call only.
					String autoCalc = Props.getProperty("AutoSelectMemRanges"); 
					if ((autoCalc != null) && (autoCalc.equals("auto")))
					{
						// auto-selected ranges skip the check against the configured program memory ranges
						mustBeInRange = false;
					}
											
					RetVal = ValidateReserveRange(text, Props.getProperty("memories.programmemory.ranges", ""), Addrs, getProgramBoundary());
				}
                        } catch (Exception Ex) {
				RetVal = false;
			}
                        finally {
				// Restoring the flag here keeps the auto-select override from carrying into later
				// calls, even when validation throws.
				mustBeInRange = true;
			}
		return RetVal;
	}
	
        /**
         * Alignment unit for reserve ranges; a subclass can override it to use a boundary other
         * than the program chunk size.
         */
        protected long getProgramBoundary() {
            return info.getProgramChunkSize();
        }
	
	protected boolean ValidateReserveRange(String ReserveStr, String PgmRangeStr, ArrayList<Pair<Long, Long>> Addresses, long Boundary) {
		// reserve range must be on program range boundary and completely inside 
		// of program range
		boolean RetVal = true;
		String ErrString = "";
		
		try {
                    RIUsefulFunctions UF	=	new RIUsefulFunctions();
                    ArrayList<Pair<Long, Long>> PgmAddrs = null;
                    ArrayList<Pair<Long, Long>> ReserveAddrs = null;
                    boolean InRange = false;

                    // Empty text, or text that parses to no ranges, is rejected; these exceptions
                    // carry no message, so why ends up empty.
                    if (ReserveStr.isEmpty())
                    {
                            throw new Exception();
                    }
                    else 
                    {
                        ReserveAddrs = UF.GetAddressFromString(ReserveStr);
                        if (ReserveAddrs.isEmpty())
                        {
                            throw new Exception();
                        }
                    }
                    
                    if (!PgmRangeStr.isEmpty())
                    	PgmAddrs = UF.GetAddressFromString(PgmRangeStr);
                    
                    // Working copy of the reserve ranges: each one that lies wholly inside a
                    // partition is struck off, so whatever remains lies outside every partition.
                    ArrayList<Pair<Long, Long>> TempReserves = new ArrayList<Pair<Long, Long>>();
                    ArrayList<Pair<Long, Long>> RemoveList = new ArrayList<Pair<Long, Long>>();
                    
                    for (Pair<Long, Long> P : ReserveAddrs) {
                    	TempReserves.add(P);
                    }
                    
                    for (Pair<Long, Long> P : Addresses) {
                    	RemoveList.clear();
                    	for (Pair<Long, Long> RP : TempReserves) {
                    		// A contained range must end one below a boundary unless it ends
                    		// exactly at the partition end; with Boundary 0x400, 0x400-0x7FF
                    		// passes and 0x400-0x7FE fails. A Boundary of zero throws in the
                    		// modulo and the result is false.
                    		if ((RP.first >= P.first)  && (RP.second <= P.second)) { 
                    			if (((RP.second % Boundary) != (Boundary - 1)) && (RP.second.longValue() != P.second.longValue()))
                    				throw new Exception();
                    			RemoveList.add(RP);
                    		}
                    		// Every reserve start still in the list must be Boundary-aligned,
                    		// whether or not it fits this partition, and this is checked again for
                    		// each partition.
                    		if ((RP.first % Boundary) != 0)
        				throw new Exception();
                    	}
                    	// Removal waits until the loop ends so the list is not modified while it
                    	// is being iterated.
                    	for (Pair<Long, Long> Remove : RemoveList){
                    		TempReserves.remove(Remove);
                    	}
                    }
                    
                    if (!TempReserves.isEmpty())
                    {
                        ErrString = String.format(OutputStringsBundle.getString("PRESERVE_MEM_RANGE_OUT_OF_BOUNDS"), ReserveStr);
                        throw new Exception(ErrString);
                    }
                    
                    // Each reserve range must then fit inside a single configured program range;
                    // this step is skipped when the flag is cleared or no ranges are configured.
                    if (mustBeInRange && (PgmAddrs !=null) && !PgmAddrs.isEmpty()) {
                    	for (Pair<Long, Long> RP : ReserveAddrs) {
                    		InRange = false;
                    		for (Pair<Long, Long> P : PgmAddrs) {
                    			if (RP.first >= P.first  && RP.second <= P.second)
                    			{
                    				InRange = true;
                    				break;
                    			}
                    		}
                    		if (!InRange) {
                    			ErrString = String.format(OutputStringsBundle.getString("PRESERVE_MEM_RANGE_OUT_OF_BOUNDS"), ReserveStr);
                            		throw new Exception(ErrString);
                    		}
                    	}
                    }
                    
		} catch (Exception Ex) {
		        // Exceptions without a message leave why as an empty string rather than null.
		        why = Ex.getLocalizedMessage();
		        if (why == null)
		            why = "";
                        RetVal = false;
		}
		return RetVal;
	}
	
	protected boolean mustBeInRange = true;
}
