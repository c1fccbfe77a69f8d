/*
 * Checks a comma-separated list of hex address ranges against the main partition's instruction
 * range only, reusing CheckRangesFromRangeString from PgmRangeStringValidator. It returns true
 * only when every piece fits. Any failure, including a thrown exception, gives false, and unlike
 * the parent it leaves why untouched.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;

public class InstRamStringValidator extends PgmRangeStringValidator {

    @Override
    public boolean isValid(String arg0) {
        boolean RetVal = false;
        if (arg0.isEmpty())
        {
        	//if the string is blank we don't want to validate
        	//and we should treat this the same as None
            return false;
        }
    	try {
    		xPIC pic = info.getPic();
    		long Boundary = info.getProgramChunkSize();
    		java.util.ArrayList<Pair<Long,Long>> Ranges = new java.util.ArrayList<Pair<Long,Long>>();
    		xMemoryPartition XMP;
    		Pair<Long,Long> Range;

    		XMP = pic.getMainPartition();

    		String RangeString = arg0;
    		// Spaces and every "0x" are stripped before splitting, so "0x100 - 0x1FF, 0x200-0x2FF"
    		// becomes the pieces "100-1FF" and "200-2FF".
    		RangeString = RangeString.replace(" ", "");
    		RangeString = RangeString.replace("0x", "");
    		String[] AddrGroup = RangeString.split(",");
    		java.util.ArrayList<String> AddrStrings = new java.util.ArrayList<String>();
    		AddrStrings.addAll(java.util.Arrays.asList(AddrGroup));
    		java.util.ArrayList<String> StringsToRemove = new java.util.ArrayList<String>();

    		// Split drops trailing empty strings, so input made only of commas yields no pieces
    		// and fails here.
    		if(AddrStrings.isEmpty())
    		{
    			throw new Exception();
    		}
    		try
    		{
    			if(null != XMP)
    			{
    				Ranges.clear();

   					Range = XMP.getInstRange();
	    			Ranges.add(new Pair<Long,Long>(Range.first,Range.second));

	    			for(Pair<Long,Long> R : Ranges)
	    			{
	     				StringsToRemove.clear();
	    				long Start = R.first;
	    				long End = R.second - 1;

	    				if(0 != Range.second)
	    				{
	    					for(String S : AddrStrings)
	    					{
	    						try 
	    						{
			    					CheckRangesFromRangeString(S, Start, End, Boundary);
			    					// A piece is removed only after it passes the check; an empty
			    					// piece, as in "a,,b", passes because
			    					// CheckRangesFromRangeString returns without throwing on empty
			    					// input.
			    					StringsToRemove.add(S);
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
    		if (AddrStrings.isEmpty())
    		{
    			RetVal = true;
    		}

    	} catch (Exception Ex) {
    	}

    	return RetVal;
    }
}
