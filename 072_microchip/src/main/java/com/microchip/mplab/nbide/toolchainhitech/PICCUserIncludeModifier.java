/*
 * Binds the include-path modifier to the "extra-include-directories" property of "HI-TECH-COMP",
 * using the provider's constants.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeModifier;

 public class PICCUserIncludeModifier  extends UserIncludeModifier {

     public PICCUserIncludeModifier() {
            super(PICCUserIncludeProvider.OPT_ID,PICCUserIncludeProvider.OPT_PROP);
     }

 }
