package com.microchip.mplab.mdbcore.common.debug;

import com.microchip.mplab.util.observers.Observable;

/**
 * Notifies observers of new program events.
 */
public class ProgramNotification extends Observable {

}
