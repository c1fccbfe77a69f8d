/*
 * Supplies the suppress property name for the main stack-size option.
 */
package com.microchip.mplab.nbide.toolchainXC8.opt;

public class MainStackOptionModifier extends StackOptionModifier {

    @Override
    public String getSuppressPropertyName() {
        return "opt-xc8-main-stack-size.suppress";
    }

}
