/*
 * Validates a comma-separated list of hex ranges such as "0-ff,200-2ff" for the program memory
 * option. After spaces and "0x" are stripped, each range must fit inside, and be aligned for, at
 * least one of the device's partitions. These are the main partition and those stored under
 * "first", "second" and "only", with SPI flash replacing the instruction range where present.
 * Ranges are struck off as partitions accept them, and the string is valid only when none are
 * left. Messages from failed range checks are kept in the inherited why field.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;

import java.util.ArrayList;

/**
 * Allows validation of a program range string
 * Checks if the string represents multiple valid ranges
 * <p>
 * Format is start address - end address, with ranges separated by commas, with
 * no spaces allowed ( but they are ignored).
 */
public class PgmRangeStringValidator extends NumberOptionValidator {

	public String getHint() {
		String hint = "";
		RuntimeProperties runtimeProper = new RuntimeProperties(
				SharedData.getSingletonObject().getAssemblySession());
		// The alignment shown in the hint is the same program chunk size that isValid checks
		// against.
		long align = runtimeProper.getProgramChunkSize();
		hint = "Each range must be two hex numbers, representing the start and end addresses of the range, "+
				"separated by a dash. Ranges must be separated by a comma(e.g. 0-ff, 200-2ff). Ranges must be "+
				"aligned on a 0x"+Long.toHexString(align)+" address boundary";
		return hint;
	}

	@Override
	public boolean isValid(String val) {
		boolean result = false;
		if (val.isEmpty()) {
			// An empty string means no ranges and is accepted.
			return true;
		}
		try {
			RuntimeProperties runtimeProper = new RuntimeProperties(
					SharedData.getSingletonObject().getAssemblySession());
			xPIC pic = runtimeProper.getPic();
			long align = runtimeProper.getProgramChunkSize();
			@SuppressWarnings("unchecked")
			ArrayList<Pair> rangesToCheck = new ArrayList();

			// Entries may be null when the device lacks that partition, and the loop below skips
			// those.
			xMemoryPartition[] arr = {
					pic.getMainPartition(),
					(xMemoryPartition) pic.getIDOntoPartition().get("first"),
					(xMemoryPartition) pic.getIDOntoPartition().get("second"),
					(xMemoryPartition) pic.getIDOntoPartition().get("only") };

			String removeSpaces = val.replace(" ", "");

			String noPrefix = removeSpaces.replace("0x", "");

			String[] splitup = noPrefix.split(",");

			@SuppressWarnings("unchecked")
			ArrayList<String> sl = new ArrayList();
			for (String rangeStr : splitup) {
				sl.add(rangeStr);
			}

			ArrayList<String> checkedranges = new ArrayList();

			if (sl == null || sl.isEmpty()) {
				throw new Exception();
			}

			for (xMemoryPartition part : arr) {
				try {
				if (part != null) {
					rangesToCheck.clear();
					Pair<Long, Long> instRange = part.getInstRange();

					if (part.hasSPIFlashMemory()) {
						instRange = part.getSPIFlashRange();
					}
					rangesToCheck.add(new Pair<Long, Long>(instRange.first,
							instRange.second));

					for (Pair<Long, Long> range : rangesToCheck) {
						checkedranges.clear();
						long start = range.first;
						// Partition bounds are end-exclusive, so end becomes the last usable
						// address.
						long end = range.second - 1;
						if (instRange.second != 0L) {
							for (Object item : sl) {
								String rangeStr = (String) item;
								try {
									CheckRangesFromRangeString(rangeStr, start,
											end, align);
								} catch (InternalNumberException ex) {
									// Keeps the message of the latest failed check, and the entry
									// stays in sl for later partitions to try.
									why = ex.getLocalizedMessage();
									continue;
								} catch (Exception ex) {
									continue;
								}
								checkedranges.add(rangeStr);
							}

							// Because accepted entries are removed, later partitions only test
							// what is still unmatched.
							for (Object removeme : checkedranges) {
								sl.remove(removeme);
							}
						}
					}
				}
				} catch (Exception ex) {
				}
			}
			if (sl.isEmpty()) {
				result = true;
			} else if (why.isEmpty()) {
				// When no check message was recorded, for example because every failure was a
				// parse error, a generic message naming the input is used.
				why = String.format("Improperly formatted String %s", val);
			}
		} catch (Exception ex) {
		}

		return result;
	}

	protected void CheckRangesFromRangeString(String val, long start, long end,
			long align) throws Exception {
		// Empty pieces, such as the middle one in "0-ff,,200-2ff", pass without any checks.
		if (val == null || val.isEmpty()) {
			return;
		}
		// Exactly one dash is required. "0-ff-1ff" and "100" throw a plain Exception, as does
		// non-hex text passed to parseLong.
		String[] splitUp = val.split("-");
		if (splitUp.length != 2) {
			throw new Exception();
		}
		long startRange = Long.parseLong(splitUp[0], 16);
		long endRange = Long.parseLong(splitUp[1], 16);

		if (endRange < startRange) {
			throw new InternalNumberException(this, String.format(
					"End address 0x%x < start address 0x%x", endRange,
					startRange));
		}
		if (startRange < start || endRange > end) {
			throw new InternalNumberException(this, String.format(
					"Range 0x%x-0x%x is outside the range of the device",
					startRange, endRange));
		}
		if ((startRange % align) != 0) {
			throw new InternalNumberException(
					this,
					String.format(
							"Start address 0x%x not aligned on a proper boundary",
							startRange));
		}
		// An end must be the last address of a chunk or the device's last address. Example with
		// align 0x100: "200-2ff" passes because 0x2ff % 0x100 = 0xff, while "200-2fe" fails unless
		// 0x2fe is the device end.
		if ((endRange % align) != (align - 1) && endRange != end) {
			throw new InternalNumberException(
					this,
					String.format(
							"End address 0x%x not aligned on a proper boundary",
							endRange));
		}
	}
}
