/*
 * Main response that also carries the blank-check request it answers, inheriting Pm5MainBase
 * reporting.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandBlankCheckTarget;

public class Pm5MainBlankCheckTargetRequest extends Pm5MainBase {
    public Pm5CommandBlankCheckTarget request;
}
