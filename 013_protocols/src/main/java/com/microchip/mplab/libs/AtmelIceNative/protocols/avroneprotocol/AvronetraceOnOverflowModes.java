package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * Values are mode codes, not bit flags to combine; 2 is unused and HALT_ABORT is 3, so test with
 * equality.
 */
public final class AvronetraceOnOverflowModes {
     /** Do nothing */
     public static final int TRACE_ON_OVERFLOW_IGNORE         = 0;
     /** Stop the CPU */
     public static final int TRACE_ON_OVERFLOW_HALT           = 1;
     /** Stop the CPU and set the ABORTED bit */
     public static final int TRACE_ON_OVERFLOW_HALT_ABORT     = 3;
     /** Overwrite the oldest message with the latest message */
     public static final int TRACE_ON_OVERFLOW_OVERWRITE      = 4;
 }
