/*
 * Main response paired with the adapter-environment listing request; reporting is inherited from
 * Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandListAdaptersEnvs;

public class Pm5MainListAdaptersEnvsRequest extends Pm5MainBase {
    public Pm5CommandListAdaptersEnvs request;
}
