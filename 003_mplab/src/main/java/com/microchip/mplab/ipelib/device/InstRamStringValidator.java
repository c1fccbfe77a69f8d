/*
 * Checks a comma-separated list of hex address ranges against the instruction range of the
 * device's main partition only, using the program chunk size as the alignment. Unlike the parent's
 * isValid, it rejects an empty string and stores no check message in why.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Allows validation of a program range string
 * Checks if the string represents multiple valid ranges
 * <p>
 * Format is start address - end address, with ranges separated by commas, with
 * no spaces allowed ( but they are ignored).
 */
public class InstRamStringValidator extends PgmRangeStringValidator {
   @Override
   public boolean isValid(String val) {
      boolean result = false;
      // Empty input is invalid here, whereas PgmRangeStringValidator accepts it.
      if (val.isEmpty()) {
         return result;
      }
      try {
         RuntimeProperties runtimeProper = new RuntimeProperties(SharedData.getSingletonObject().getAssemblySession());
         xPIC pic = runtimeProper.getPic();
         long align = runtimeProper.getProgramChunkSize();
         @SuppressWarnings("unchecked") ArrayList<Pair<Long, Long>> rangesToCheck = new ArrayList();

         xMemoryPartition part = pic.getMainPartition();

         String removeSpaces = val.replace(" ", "");

         // All spaces and every "0x" are stripped, so " 0x0-0xff" becomes "0-ff".
         val = removeSpaces.replace("0x", "");

         String[] splitup = val.split(",");

         ArrayList sl = new ArrayList();
         sl.addAll(Arrays.asList(splitup));

         ArrayList checkedranges = new ArrayList();

         if (sl.isEmpty()) {
            throw new Exception();
         }

         try {
            if (part != null) {
               rangesToCheck.clear();
               Pair<Long, Long> instRange = part.getInstRange();
               rangesToCheck.add(new Pair(instRange.first, instRange.second));

               // rangesToCheck holds only the one pair added above, so this loop runs once.
               for (Pair<Long, Long> range : rangesToCheck) {
                  checkedranges.clear();
                  long start = range.first;
                  // The partition's upper bound is exclusive, so end is made inclusive for
                  // CheckRangesFromRangeString.
                  long end = range.second - 1;
                  // When the range ends at 0, no entry is checked, so all stay in sl and the
                  // result is false.
                  if (instRange.second != 0L) {
                     for (Object item : sl) {
                        String rangeStr = (String) item;

                        try {
                           CheckRangesFromRangeString(rangeStr, start, end, align);
                        } catch (Exception ex) {
                           continue;
                        }
                        checkedranges.add(rangeStr);
                     }

                     for (Object removeme : checkedranges) {
                        sl.remove(removeme);
                     }
                  }
               }
            }
         } catch (Exception ex) {
         }

         // The string is valid only when every entry passed; for example, "0-ff,zz" keeps "zz" in
         // sl and returns false. An exception from the session or partition lookup also leaves the
         // result false.
         if (sl.isEmpty()) {
            result = true;
         }
      } catch (Exception ex) {
      }

      return result;
   }
}
