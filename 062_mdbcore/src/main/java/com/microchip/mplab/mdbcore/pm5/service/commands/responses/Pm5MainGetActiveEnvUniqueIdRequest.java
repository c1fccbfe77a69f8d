/*
 * Main response carrying the active-environment unique-id request, with its result fields and
 * reporting inherited from Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetActiveEnvUniqueId;

public class Pm5MainGetActiveEnvUniqueIdRequest extends Pm5MainBase {
    public Pm5CommandGetActiveEnvUniqueId request;
}
