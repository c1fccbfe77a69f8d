/*
 * Validates a preserve range for EEPROM through the inherited ValidateReserveRange, using the main
 * partition's magic EE data range made inclusive and the device's getEedataLatches value. It
 * accepts any input when EEPROM preservation is off. It returns false on a missing region, a
 * deselected one or any exception.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;

import org.openide.util.NbBundle;

public class PreserveEERangeValidator extends PreservePGMRangeValidator
{
	@Override
	public boolean isValid(String arg0) 
	{
		boolean RetVal = false;
		// Reloads the inherited message bundle on every call, before any check can fail.
		OutputStringsBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/RealICETool/RIOutputMsgStrings");
		try
		{
			java.util.ArrayList<Pair<Long,Long>> Addrs = new java.util.ArrayList<Pair<Long,Long>>();
			xMemoryPartition XMP = info.getPic().getMainPartition();
			java.util.Properties Props = info.getAssembly().GetToolProperties();

			// A missing programoptions.preserveeeprom property defaults to "false", so
			// preservation counts as off.
			if(Props != null && Props.getProperty("programoptions.preserveeeprom", "false").equals("false"))
			{
				RetVal = true;
			}
			else if(XMP != null && XMP.hasEEData())
			{
				//if you're auto-selecting, grab it. otherwise use it if the checkbox is checked
				if(Props.getProperty("AutoSelectMemRanges", "").equals("auto") || !Props.getProperty("memories.eeprom", "").equals("false"))
				{
					Pair<Long, Long> P = XMP.getMagicEEDataRange();
					if(P.second != 0)
					{
						Addrs.add(new Pair<Long, Long>(P.first, P.second - 1));
						String PgmRange = String.format("%x-%x", P.first, P.second - 1);
						RetVal = ValidateReserveRange(arg0, PgmRange, Addrs, info.getPic().getEedataLatches());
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
