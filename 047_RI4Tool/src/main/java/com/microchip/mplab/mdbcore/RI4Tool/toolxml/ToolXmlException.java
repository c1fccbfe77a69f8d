/*
 * Checked exception, with no message, reporting tool XML failures.
 */
package com.microchip.mplab.mdbcore.RI4Tool.toolxml;

public class ToolXmlException extends Exception {
}
