/*
 * Validates the EEPROM ranges to preserve during programming, but only when the tool's
 * preserve-EEPROM option is on. EEPROM must then be selected for programming unless memory ranges
 * are auto-selected. The string is checked by the inherited ValidateReserveRange against the main
 * partition's EE data range, with the EE data latch count passed as the alignment.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.Properties;

public class PreserveEERangeValidator extends PreservePGMRangeValidator {

	@Override
	public String getHint() {
		String hint = "";
		RuntimeProperties runtimeProper = new RuntimeProperties(
				SharedData.getSingletonObject().getAssemblySession());
		xPIC pic = runtimeProper.getPic();
		long eeprom_align = pic.getEedataLatches();
		hint = "Each range must be two hex numbers, representing the start and end addresses of the range, "+
				"separated by a dash. Ranges must be separated by a comma(e.g. 0-ff, 200-2ff). Areas are "+
				"reserved by reading them into MPLAB and then programming them back down when a program operation occurs. "+
				"Thus EEPROM must be selected for programming. Ranges must be aligned on a 0x"+Long.toHexString(eeprom_align)+
				" address boundary.";
		return hint;
	}
        
	@Override
	public boolean isValid(String val) {
		boolean result = false;
		try {
			@SuppressWarnings("unchecked")
			ArrayList<Pair<Long, Long>> rangesToCheck = new ArrayList<>();
			RuntimeProperties runtimeProper = new RuntimeProperties(
					SharedData.getSingletonObject().getAssemblySession());
			xMemoryPartition part = runtimeProper.getPic().getMainPartition();
			Assembly toolSession = runtimeProper.getAssembly();
			Properties props = toolSession.GetToolProperties();

			if (props != null) {
				String shouldPreserve = props.getProperty(
						"programoptions.preserveeeprom", "false");
				// With preservation off, or the property absent, any string is accepted.
				if (shouldPreserve.equals("false")) {
					return true;
				}
			}

			if (part != null && part.hasEEData()) {
				{
					String autoSelectChecked = props.getProperty(
							"AutoSelectMemRanges", "");
					// Unless ranges are auto-selected, EEPROM must be chosen for programming; the
					// thrown exception makes the result false.
					if (!autoSelectChecked.equals("auto")) {
						String memEE = props.getProperty("memories.eeprom", "");
						if (memEE.equals("false")) {
							throw new Exception();
						}
					}
				}

				Pair<Long, Long> eedata = part.getMagicEEDataRange();

				// If the main partition has no EE data or its range ends at 0, the result stays
				// false. Otherwise the exclusive end is made inclusive; for example, 0x0 to 0x100
				// becomes "0-ff".
				if (eedata.second != 0) {
					rangesToCheck.add(new Pair<Long, Long>(eedata.first,
							eedata.second - 1));
					result = ValidateReserveRange(val, String.format("%x-%x",
							eedata.first, eedata.second - 1), rangesToCheck,
							runtimeProper.getPic().getProgramming()
									.getEedataLatches());
				}

			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
}
