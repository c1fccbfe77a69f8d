/*
 * An enum option that keeps a GetTraceOptions reference and, on a hard reset, ends on the
 * selection "0".
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.opt.EnumOption;

class LocalEnumOption extends EnumOption
{
    private GetTraceOptions cGtoRef;

    public LocalEnumOption(GetTraceOptions gtoref, String id, String name, String desc, String defaultValue,
            String preferredValue, String emissionPrefix, boolean emitsWhenDefault, boolean neverEmits)
    {
        super(id, name, desc, defaultValue, preferredValue, emissionPrefix, emitsWhenDefault, neverEmits);
        cGtoRef = gtoref;
    }

    @Override
    public void hardReset()
    {
        // The superclass reset runs first so its own result is replaced by the "0" assignment
        // below.
        super.hardReset();
        // after the reset, force the selection to "0"
        assign("0");
    }
}
