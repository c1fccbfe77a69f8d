/*
 * Binds the macro-definition modifier to the "preprocessor-macros" property of the "HI-TECH-COMP"
 * option set, reusing the provider's constants so both classes address the same property.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineModifier;

/**
 * Preprocessor macro definitions modifier for PICC32 projects.
 *
 **/
 public class PICC32UserDefineModifier  extends UserDefineModifier {

     public PICC32UserDefineModifier() {
            super(PICC32UserDefineProvider.OPT_ID, PICC32UserDefineProvider.OPT_PROP);
     }

 }
