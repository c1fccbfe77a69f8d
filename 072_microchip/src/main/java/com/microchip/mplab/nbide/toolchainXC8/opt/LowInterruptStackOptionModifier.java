/*
 * Supplies the suppress property name for the low interrupt stack-size option.
 */
package com.microchip.mplab.nbide.toolchainXC8.opt;

public class LowInterruptStackOptionModifier extends StackOptionModifier {

    @Override
    public String getSuppressPropertyName() {
        return "opt-xc8-interrupt-low-stack-size.suppress";
    }
    
}
