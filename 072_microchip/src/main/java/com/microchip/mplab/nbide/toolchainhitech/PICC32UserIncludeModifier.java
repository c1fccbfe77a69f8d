/*
 * Binds the include-path modifier to the "extra-include-directories" property of "HI-TECH-COMP",
 * using the provider's constants.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeModifier;

 public class PICC32UserIncludeModifier  extends UserIncludeModifier {

     public PICC32UserIncludeModifier() {
            super(PICC32UserIncludeProvider.OPT_ID, PICC32UserIncludeProvider.OPT_PROP);
     }

 }
