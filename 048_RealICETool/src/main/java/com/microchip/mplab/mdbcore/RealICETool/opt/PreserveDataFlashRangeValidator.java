/*
 * Validates a preserve range for data flash by passing the main partition's data flash space
 * range, with its end made inclusive, and the getEedataLatches value to the inherited
 * ValidateReserveRange. A missing data flash region, a deselected one or any exception gives
 * false.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;

public class PreserveDataFlashRangeValidator extends PreservePGMRangeValidator
{
	@Override
	public boolean isValid(String arg0) 
	{
		boolean RetVal = false;
		try
		{
			java.util.ArrayList<Pair<Long,Long>> Addrs = new java.util.ArrayList<Pair<Long,Long>>();
			xMemoryPartition XMP = info.getPic().getMainPartition();
			java.util.Properties Props = info.getAssembly().GetToolProperties();

			if(XMP != null && (XMP.hasFlashData() || XMP.hasDataFlashSpace()))
			{
				//if you're auto-selecting, grab it. otherwise use it if the checkbox is checked
				if(Props.getProperty("AutoSelectMemRanges", "").equals("auto") || !Props.getProperty("memories.flashdata", "").equals("false"))
				{
					// A range (0x1000, 0x1400) becomes the pair (0x1000, 0x13FF) and the string
					// "1000-13ff"; a range ending at 0 leaves the result false.
					Pair<Long, Long> P = XMP.getDataFlashSpaceRange();
					if(P.second != 0)
					{
						Addrs.add(new Pair<Long, Long>(P.first, P.second - 1));
						String PgmRange = String.format("%x-%x", P.first, P.second - 1);
						RetVal = ValidateReserveRange(arg0, PgmRange, Addrs, info.getPic().getProgramming().getEedataLatches());
					}
				}
				else
				{
					throw new Exception();
				}
			}
		}
		catch(Exception Ex)
		{
			RetVal = false;
		}

		return RetVal;
	}

}
