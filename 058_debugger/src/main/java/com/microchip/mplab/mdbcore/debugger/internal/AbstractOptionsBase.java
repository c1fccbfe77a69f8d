/*
 * Base for option holders whose subclasses decide through isValid whether their settings are
 * usable.
 */
package com.microchip.mplab.mdbcore.debugger.internal;

public abstract class AbstractOptionsBase {

    public AbstractOptionsBase() {
    }
    public abstract boolean isValid();
}
