/*
 * Validates a comma-separated list of hex ranges such as "100-1FF,400-7FF" against the program
 * memory of up to four partitions: the main one and the ID-onto partitions keyed "first", "second"
 * and "only". isValid strips and splits the text, then for each partition runs
 * CheckRangesFromRangeString on every remaining piece and drops the pieces that fit, so a piece
 * only has to fit one partition. The result is true when no piece is left; otherwise why holds the
 * last range error or a generic format message.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class PgmRangeStringValidator extends NumberOptionValidator {

    public boolean isValid(String arg0) {
        boolean RetVal = false;
        if (arg0.isEmpty())
        {
        	//if the string is blank we don't want to validate
        	//and we should treat this the same as None
            return false;
        }
    	try {
    		// Cleared at the start so that an empty why later means no range check reported an
    		// error during this call.
    		why = "";
    		xPIC pic = info.getPic();
    		long Boundary = info.getProgramChunkSize();
    		java.util.ArrayList<Pair<Long,Long>> Ranges = new java.util.ArrayList<Pair<Long,Long>>();
    		xMemoryPartition[] XMPs = new xMemoryPartition[4];
    		xMemoryPartition XMP;
    		Pair<Long,Long> Range;

    		XMPs[0] = pic.getMainPartition();
    		XMPs[1] = (xMemoryPartition) pic.getIDOntoPartition().get("first");
    		XMPs[2] = (xMemoryPartition) pic.getIDOntoPartition().get("second");
    		XMPs[3] = (xMemoryPartition) pic.getIDOntoPartition().get("only");

    		String RangeString = arg0;
    		RangeString = RangeString.replace(" ", "");
    		RangeString = RangeString.replace("0x", "");
    		String[] AddrGroup = RangeString.split(",");
    		java.util.ArrayList<String> AddrStrings = new java.util.ArrayList<String>();
    		for (String s : AddrGroup) 
    		{
    			AddrStrings.add(s);
    		}
    		java.util.ArrayList<String> StringsToRemove = new java.util.ArrayList<String>();

    		if(AddrStrings == null || AddrStrings.isEmpty())
    		{
    			throw new Exception();
    		}

    		for(xMemoryPartition XMP1 : XMPs)
    		{
    			try
    			{
    				if(null != XMP1)
    				{
    					XMP = XMP1;
    					Ranges.clear();
    					// Use the SPI flash range if present, otherwise the instruction range
        				if(XMP.hasSPIFlashMemory())
        				{
        					Range = XMP.getSPIFlashRange();
        				}
        				else
        				{
        					Range = XMP.getInstRange();
        					// An instruction range ending at 0 counts as none, so the "only"
        					// partition's range is tried in its place.
        					if(Range.second == 0)
        					{
        						xMemoryPartition xmp = (xMemoryPartition) pic.getIDOntoPartition().get("only");
        						if (null != xmp)
        							Range = xmp.getInstRange();
        					}
    					}
    					Ranges.add(new Pair<Long,Long>(Range.first,Range.second));

    					for(Pair<Long,Long> R : Ranges)
    					{
    						StringsToRemove.clear();
    						long Start = R.first;
    						long End = R.second - 1;

    						// A range that still ends at 0 is skipped, leaving all pieces for the
    						// next partition.
    						if(0 != Range.second)
    						{
    							for(String S : AddrStrings)
    							{
    								try 
    								{
    									CheckRangesFromRangeString(S, Start, End, Boundary);
    									StringsToRemove.add(S);
    								}
    								catch(InternalNumberException IEx)
    								{
    									// Keeps the message of the most recent failed bounds,
    									// order or alignment check; other failures, such as bad
    									// hex or a missing dash, leave why as it is.
    									why = IEx.getLocalizedMessage();
    								}
    								catch(Exception Ex)
    								{
    									//nobody cares
    								}   
    							}
    							for(String Str : StringsToRemove)
    							{
    								AddrStrings.remove(Str);
    							}
    						}
    					}
    				}
    			}
    			catch (Exception Ex)
    			{
    				//nobody cares
    			}
    		}
    		if (AddrStrings.isEmpty())
    		{
    			RetVal = true;
    		}
    		else if(why.isEmpty())
    		{
    			why = String.format("Improperly formatted String %s", arg0);
    		}

    	} catch (Exception Ex) {
    	}

    	return RetVal;
    }

    /**
     * Each piece must be exactly "start-end" in hex. A missing or extra dash or bad hex throws a
     * plain Exception, while order, bounds and alignment failures throw InternalNumberException
     * with a message, tested in that order.
     */
    protected void CheckRangesFromRangeString(String RangeString, long Start, long End, long Boundary) throws Exception
    {
    	if (RangeString == null || RangeString.isEmpty())
    	{
    		return;
    	}

    	String[] Addrs = RangeString.split("-");

    	if(Addrs.length != 2)
    	{
    		throw new Exception();
    	}
    	
    	long UserStart = Long.parseLong(Addrs[0], 16);
		long UserEnd = Long.parseLong(Addrs[1], 16);

		if(UserEnd < UserStart)
    	{
    		throw new InternalNumberException(String.format("End address 0x%x < start address 0x%x", UserEnd, UserStart));
    	}
		else if(UserStart < Start || UserEnd > End)
		{
			throw new InternalNumberException(String.format("Range 0x%x-0x%x is outside the range of the device", UserStart, UserEnd));
		}
		else if(UserStart % Boundary != 0)
		{
			throw new InternalNumberException(String.format("Start address 0x%x not aligned on a proper boundary", UserStart));
		}
		else if((UserEnd % Boundary != (Boundary - 1)) && UserEnd != End)
		{
			throw new InternalNumberException(String.format("End address 0x%x not aligned on a proper boundary", UserEnd));
		}
    }
}
