/*
 * Public holder pairing an input stream with an error message string.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import java.io.InputStream;

public class DocumentAndError
{
  public InputStream doc;
  public String error;
}
