/*
 * Adapter entry for CommandReadTarget: AdapterInfo plus a path string, output_path.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

import com.microchip.mplab.mdbcore.pm5.service.commands.AdapterInfo;

public class AdapterReadInfo  extends AdapterInfo {
   public String output_path;

}
