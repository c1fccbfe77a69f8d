/*
 * Severity of a notice; Notice.compareTo orders ERROR first, then WARNING, then INFO.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail;

public enum MessageType {

    WARNING, INFO, ERROR;
}
