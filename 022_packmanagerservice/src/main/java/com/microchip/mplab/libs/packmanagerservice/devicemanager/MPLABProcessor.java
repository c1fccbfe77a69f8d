/*
 * Wraps a library IProcessor to report its core value, giving an empty string when no processor is
 * present.
 */
package com.microchip.mplab.libs.packmanagerservice.devicemanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.Processor;
import com.microchip.packslib.IProcessor;

/**
 * This class implements the Processor interface of MPLAB
 *
 */
public class MPLABProcessor implements Processor {

    private final IProcessor processor;

    public MPLABProcessor(IProcessor processor) {
        this.processor = processor;
    }

    @Override
    public String getDcore() {
        String dcore = "";
        if (processor != null) {
            // A non-null processor's value is returned unchanged, even when it is null.
            dcore = processor.getDcore();
        }
        return dcore;
    }

}
