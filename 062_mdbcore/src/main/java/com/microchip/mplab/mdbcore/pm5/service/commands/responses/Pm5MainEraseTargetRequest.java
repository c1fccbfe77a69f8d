/*
 * Main response paired with the erase-target request; result handling is inherited from
 * Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandEraseTarget;

public class Pm5MainEraseTargetRequest extends Pm5MainBase {

    public Pm5CommandEraseTarget request;
}
