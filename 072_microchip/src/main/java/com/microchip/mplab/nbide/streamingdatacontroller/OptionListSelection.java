/*
 * Pairs an enum option selection with a name string; the constructor sets both public fields.
 */
package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.opt.EnumOption;

/**
 * @file   OptionListSelection.java
 * @ingroup mplabxmdbstreamingdatacontroller streamingdatacontroller
 *
 **/


class OptionListSelection {

    public OptionListSelection(EnumOption.Selection sel, String name) {
        cSel = sel;
        cSelName = name;
    }

    // public data members
    public EnumOption.Selection cSel;
    public String cSelName;
}
