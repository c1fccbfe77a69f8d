/*
 * Read-only view of one SWO event: its type and payload buffer, plus counters, exception trace,
 * port or discriminator, program counter and timestamp, each of which may be absent.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;

public interface SwoEvent {
    Optional<EnumSet<SwoEventCounter>> eventCounters();
    Optional<SwoExceptionTrace> exception();
    OptionalInt portOrDiscriminator();
    OptionalLong programCounter();
    OptionalLong timestamp();
    ByteBuffer payload();
    SwoEventType type();
}
