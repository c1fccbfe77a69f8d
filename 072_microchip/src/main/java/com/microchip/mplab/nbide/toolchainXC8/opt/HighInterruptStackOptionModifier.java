/*
 * Supplies the suppress property name for the high interrupt stack-size option.
 */
package com.microchip.mplab.nbide.toolchainXC8.opt;

public class HighInterruptStackOptionModifier extends StackOptionModifier {

    @Override
    public String getSuppressPropertyName() {
        return "opt-xc8-interrupt-high-stack-size.suppress";
    }
    
}
