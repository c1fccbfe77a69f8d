/*
 * An enum option that keeps a reference to the controller and changes what a hard reset leaves
 * behind.
 */
package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.opt.EnumOption;

class LocalEnumOption extends EnumOption {

    public LocalEnumOption(StreamingDataController sdcref,
                            String id,
                            String name,
                            String desc,
                            String defaultValue, 
                            String preferredValue, 
                            String emissionPrefix, 
                            boolean emitsWhenDefault, 
                            boolean neverEmits) {
        super(id, name, desc, defaultValue, preferredValue, emissionPrefix, emitsWhenDefault, neverEmits);
        cSDCRef = sdcref;
    }
    
    /**
     * After the base reset runs, the value is forced to "0", so a hard reset always ends on that
     * selection, whatever default was passed to the constructor.
     */
    @Override
    public void hardReset() {
        super.hardReset();
        assign("0");
    }

    
    private StreamingDataController cSDCRef;

}
