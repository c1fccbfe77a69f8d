/*
 * Chooses the RI4FamilyInterface implementation for a device from its xPIC description. GetFamily
 * tests conditions in a fixed order and the first match wins. The order is: the DSPIC33A family,
 * then an FPU with 4-byte code words, then the subfamily, then ARM32BIT sorted by name prefix and
 * the Cortex MPU flag, and finally AVR. If nothing matches, null is returned, so callers must
 * handle that case.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public class FamilyCreator {
   protected xPIC exPIC;
   
   public FamilyCreator(xPIC xpic) {
     exPIC = xpic;
   }

  public RI4FamilyInterface GetFamily() throws RIExceptions {
    RI4FamilyInterface family;
    
    SubFamily sFamily = exPIC.getSubFamily();
    Family xPICFamily = exPIC.getFamily();

    family = null;
    if (xPICFamily.equals(Family.DSPIC33A)) {
      family = new RI4dsPIC33AFamily();
    } else if (exPIC.hasFPU()  && (exPIC.getMemTraits().getCodeWordTraits().getWordSize() == 4)){
      family = new RI4ChicagolandFamily();
    } else if (sFamily == SubFamily.MEC) {
      // MEC devices whose names start with USB, USPD or USE take the USB variant.
      if (exPIC.getName().startsWith("USB") || exPIC.getName().startsWith("USPD") || exPIC.getName().startsWith("USE")) {
        family = new RI4MECUSBFamily();
      } else {
        family = new RI4MECFamily();
      }
    } else if (sFamily == SubFamily.PIC32) {
      // PIC32 devices named with a USB prefix share the MEC USB family.
      if (exPIC.getName().startsWith("USB")) {
        family = new RI4MECUSBFamily();
      } else {
        family = new RI4PIC32MXFamily();
      }
    } else if (sFamily == SubFamily.PIC32WK) {
      family = new RI4ImolaFamily();
    } else if (sFamily == SubFamily.PIC32MM) {
      family = new RI4PIC32MMFamily();
    } else if (sFamily == SubFamily.Midrange) {
      family = new RI4ClassicMidrangeFamily();
    } else if (sFamily == SubFamily.MidrangeEnh) {
      family = new RI4EnhancedMidrangeFamily();
    } else if ((sFamily == SubFamily.Baseline) || (sFamily == SubFamily.BaselineEnh)) {
      family = new RI4BaselineFamily();
    } else if (sFamily == SubFamily.PIC18) {
      family = new RI4PIC18FFamily();
    } else if ((sFamily == SubFamily.PIC18EGG) || (sFamily == SubFamily.PIC18K)) {
      family = new RI4PIC18FEggFamily();
    } else if (sFamily == SubFamily.PIC18J) {
      family = new RI4PIC18FJFamily();
    } else if (sFamily == SubFamily.PIC32MZ) {
      family = new RI4PIC32MZFamily();
    } else if ((sFamily == SubFamily.DSPIC33LIGHT) || (sFamily == SubFamily.PIC24EP)) {
      family = new RI4PIC24_33_EPFamily();
    } else if ((sFamily == SubFamily.DSPIC33) || (sFamily == SubFamily.PIC24F)
            || (sFamily == SubFamily.PIC24H) || (sFamily == SubFamily.PIC24F_EDS)
            || (sFamily == SubFamily.DSPIC30) || (sFamily == SubFamily.DSPIC30SMPS)) {
      family = new RI4PIC24_33_Family();
    } else if (xPICFamily.equals(Family.ARM32BIT)) {
      // Names starting with CEC, MEC or TS, and PIC32CX names without BZ2, select ArmCECFamily
      // before the MPU check. For example, a PIC32CX name containing BZ2 falls through to
      // isARMCortexMPU.
      if (exPIC.getName().startsWith("CEC") || exPIC.getName().startsWith("MEC") || exPIC.getName().startsWith("TS")
              || (exPIC.getName().startsWith("PIC32CX") && !exPIC.getName().contains("BZ2"))) {
        family = new ArmCECFamily();
      } else if (exPIC.isARMCortexMPU()) {
        family = new ARMMPUFamily();
      } else {
        family = new RI4ARM32BitFamily();
      }
    } else if (xPICFamily.equals(Family.AVR)) {
      // The AVR constructor reads the device's ATDF and throws IllegalArgumentException when it is
      // missing.
      family = new AVRFamily(exPIC.getName());
    }
    
    return family;
  }  
}
