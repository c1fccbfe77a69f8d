/*
 * Declares RISettings as an empty public class with no members.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class RISettings {
}
