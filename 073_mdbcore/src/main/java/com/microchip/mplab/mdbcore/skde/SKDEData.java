/*
 * Dendron tree bound to the skde namespace and its URI, passed to the Dendron constructor.
 */
package com.microchip.mplab.mdbcore.skde;

import com.microchip.crownking.Dendron;

public class SKDEData extends Dendron {
    static final String SKDE_URI = "http://crownking/edc";
    static final String SKDE_NAMESPACE = "skde";

    public SKDEData() {
        super(SKDE_URI, SKDE_NAMESPACE);
    }
}
