/*
 * Contract for a command outcome: a failure flag plus readable result text.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public interface CommandResult {
    boolean getFailed();
    String getResultMessage();
}
