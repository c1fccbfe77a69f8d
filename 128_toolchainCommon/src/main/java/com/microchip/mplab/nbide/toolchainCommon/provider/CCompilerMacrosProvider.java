/*
 * Default macro provider bound to compiler tool index 0; all behavior is inherited.
 */
package com.microchip.mplab.nbide.toolchainCommon.provider;

public class CCompilerMacrosProvider extends DefaultCompilerMacrosProvider {
   public CCompilerMacrosProvider() {
      super(0);
   }
}
