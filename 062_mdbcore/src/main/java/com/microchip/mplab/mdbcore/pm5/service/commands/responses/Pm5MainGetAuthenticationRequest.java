/*
 * Main response paired with the authentication request; message and failure logic come from
 * Pm5MainBase.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetAuthentication;

public class Pm5MainGetAuthenticationRequest extends Pm5MainBase {
    public Pm5CommandGetAuthentication request;
}
