package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * Bit masks telling which target interface is enabled for autodetect <br>
 * TYPE of the constants are byte. Refer the spec doc: JTAGICE3 FW spec. doc <br>
 * AVRONE_AUTO_DETECT_BIT_MASKS.DETECT_kihuAvrOneAutoDetectBitMasksJTAG = 0
 * meaning kihuAvrOneAutoDetectBitMasksJTAG is TRUE/FALSE in GPADT <br>
 * AVRONE_AUTO_DETECT_BIT_MASKS.DETECT_kihuAvrOneAutoDetectBitMasksPDI = 1
 * meaning kihuAvrOneAutoDetectBitMasksPDI is TRUE/FALSE in GPADT. <br>
 */
public final class AvroneAutoDetectBitMasks {
  /** Auto detect jtag ini */
  public final static int DETECT_JTAG = 0x00;
  /** Auto detect pdi ini */
  public final static int DETECT_PDI = 0x01;

}
