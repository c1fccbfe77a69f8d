/*
 * Checks text typed into a clock field and passes the parsed number to listeners. test accepts an
 * empty string or a non-negative int once commas are removed. fireNumericEntryEvent parses the
 * text the same way and hands the value to every registered EntryFormatListener.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.clock;

import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.EntryFormat;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.EntryFormatEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.EntryFormatListener;

public class ClockEntryFormat extends EntryFormat {

  @Override
  protected boolean test(String text) {
    // Preprocess
    if (text.equals("")) {
      return true;
    }

    try {
      // sanitize
      text = text.replaceAll(",", "");

      // Commas are stripped first, so "8,000,000" parses as 8000000; text outside int range or
      // with any other character throws and is rejected.
      int clock = Integer.parseInt(text);

      //test range
      if (clock < 0) {
        return false;
      } else {
        return true;
      }
    } catch (NumberFormatException ex) {
      return false;
    }
  }

  @Override
  protected void fireNumericEntryEvent(String textEntry) {
    try {
      // sanitize
      textEntry = textEntry.replaceAll(",", "");

      // Text that does not parse, including the empty string that test accepts, throws here before
      // any listener is called, so no event is sent for it.
      EntryFormatEvent event
                       = new EntryFormatEvent(this, Integer.parseInt(textEntry));

      EntryFormatListener[] listeners
              = eventList.getListeners(EntryFormatListener.class);

      for (EntryFormatListener listener : listeners) {
        listener.numberEntryEventAction(event);
      }
    } catch (NumberFormatException ex) {

    }
  }

}
