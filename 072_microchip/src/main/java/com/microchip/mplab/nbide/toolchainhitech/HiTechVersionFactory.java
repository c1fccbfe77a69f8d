/*
 * Creates a HiTechVersion from each string given to this Version.Factory implementation.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.crownking.opt.Version;

public class HiTechVersionFactory implements Version.Factory {

    @Override
    public HiTechVersion create(String s) {
        return new HiTechVersion(s);
    }
}
