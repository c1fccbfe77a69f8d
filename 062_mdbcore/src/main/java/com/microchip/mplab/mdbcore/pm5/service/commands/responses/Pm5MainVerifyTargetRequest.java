/*
 * Main response paired with the verify-target request; result handling is inherited from
 * Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandVerifyTarget;

public class Pm5MainVerifyTargetRequest extends Pm5MainBase {
    public Pm5CommandVerifyTarget request;
}
