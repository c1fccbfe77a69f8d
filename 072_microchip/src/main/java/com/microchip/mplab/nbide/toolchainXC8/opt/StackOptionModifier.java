/*
 * Shows or hides a stack-size option according to a runtime property whose name each subclass
 * supplies. A missing property defaults to "true", and true is also passed as the conversion
 * fallback, so the option is then hidden.
 */
package com.microchip.mplab.nbide.toolchainXC8.opt;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.util.PermissiveBooleanConversion;

public abstract class StackOptionModifier extends Option.Modifier {

    public abstract String getSuppressPropertyName();
    
    @Override
    public void modify(){
        boolean suppress = PermissiveBooleanConversion.str2bool(
                runtimeProps.getProperty(getSuppressPropertyName(), "true"),
                true);
        // show or hide the option according to the property
        book.suppressOption(idref, suppress);
    }
}
