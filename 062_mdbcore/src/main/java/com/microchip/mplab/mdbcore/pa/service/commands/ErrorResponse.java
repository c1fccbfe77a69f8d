/*
 * Failure details; getResultMessage replaces the recap with a space plus this message.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class ErrorResponse {
    public String type;
    public int code;
    public String message;
    
}
