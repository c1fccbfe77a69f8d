/*
 * Main response paired with the adapter listing request; reporting is inherited from Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandListAdapters;

public class Pm5MainListAdaptersRequest extends Pm5MainBase {
    public Pm5CommandListAdapters request;
}
