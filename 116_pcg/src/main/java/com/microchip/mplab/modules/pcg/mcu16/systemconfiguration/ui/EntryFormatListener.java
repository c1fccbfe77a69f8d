/*
 * Declares the single callback that receives an EntryFormatEvent carrying one entered value.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui;

import java.util.EventListener;

public interface EntryFormatListener extends EventListener{
    public void numberEntryEventAction(EntryFormatEvent eventData);
}
