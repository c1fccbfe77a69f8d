/*
 * Pairs an EnumOption selection with a name string, both stored as given.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.opt.EnumOption;

class OptionListSelection
{
    public EnumOption.Selection cSel;
    public String cSelName;

    public OptionListSelection(EnumOption.Selection sel, String name)
    {
        cSel = sel;
        cSelName = name;
    }
}
