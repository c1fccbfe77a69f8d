/*
 * Binds the macro-definition modifier to the "preprocessor-macros" property of the "HI-TECH-COMP"
 * option set, using the provider's constants so both classes address the same property.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineModifier;

/**
 * Preprocessor macro definitions modifier for PICC projects.
 *
 **/
 public class PICCUserDefineModifier  extends UserDefineModifier {

     public PICCUserDefineModifier() {
            super(PICCUserDefineProvider.OPT_ID, PICCUserDefineProvider.OPT_PROP);
     }

 }
