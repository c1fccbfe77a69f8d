package com.microchip.mplab.mdbcore.streamingdataprocessing.swo;

import com.microchip.mplab.mdbcore.streamingdataprocessing.SwoEvent;
import com.microchip.mplab.mdbcore.streamingdataprocessing.SwoEventCounter;
import com.microchip.mplab.mdbcore.streamingdataprocessing.SwoEventType;
import com.microchip.mplab.mdbcore.streamingdataprocessing.SwoExceptionTrace;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;

/*
    Data acquisition through SWO is composed of the following packets:

    Synchronization packet

    At least five 0x00 bytes followed by a 0x80 byte.

    Protocol packet

    The 1st byte indicates the format of the packet:
    * 0x70 indicates Overflow packet.
    * 0x94 indicates Absolute Timestamp packet, type 1 (Global timestamp).
    * 0xB4 indicates Absolute Timestamp packet, type 2 (Global timestamp).
    * Any other packet header is either
       * a local timestamp packet (if bits [3:0] are b0000) or
       * a reserved packet (if bits [3:0] are b0100) or
       * an ITM extension packet (if bits [3:0] are b1000) or
       * a DWT extension packet (if bits [3:0] are b1100)
    In these protocol packets bit 7 indicates whether another byte follows,
    and bits [6:0] of the following bytes are the payload for the packet

    Source packet

    The header byte indicates the format of the packet:
    * Bits [1:0] indicate the size of the payload:
       * b01 indicates 1 byte long payload.
       * b10 indicates 2 bytes long payload.
       * b11 indicates 4 bytes long payload.
    * Bit [2] is set for hardware generated data and 0 for software generated
    * Bits [7:3] express the port number or the discriminator:
       * 0 - Event counter packet
       * 1 - Exception trace
       * 2, 8, 10, 12, 14 - Program counter
    */
public class Event implements SwoEvent {
    private final SwoEventType type;
    private final ByteBuffer payload;
    private final byte header;

    private Event(SwoEventType type, byte header, ByteBuffer payload){
        this.type = type;
        this.payload = payload;
        this.header = header;
    }

    /**
     * @param buffer starting from the first byte of the event
     * @return new event read from the buffer
     */
    public static Event create(ByteBuffer buffer){
        // The position is restored on any runtime failure, so a caller can retry once more bytes
        // arrive.
        int place = buffer.position();
        try {
            byte header = buffer.get();
            SwoEventType type = EventTypeFactory.fromHeader(header);
            return new Event(type, header, EventTypeFactory.payload(type, buffer));
        } catch (RuntimeException e) {
            buffer.position(place);
            throw e;
        }
    }

    @Override
    public SwoEventType type() {
        return type;
    }

    @Override
    public ByteBuffer payload() {
        return payload;
    }

    /**
     * @return the port number or discriminator of hardware and software generated events
     */
    @Override
    public OptionalInt portOrDiscriminator() {
        switch(type) {
            case HARDWARE_GENERATED:
            case SOFTWARE_GENERATED:
                // Bits [7:3] of the header; e.g. header 0x15 gives (0x15 >>> 3) & 0x1F = 2.
                return OptionalInt.of((header >>> 3) & 0x1F);
            default:
                return OptionalInt.empty();
        }
    }

    @Override
    public OptionalLong programCounter() {
        if(type != SwoEventType.HARDWARE_GENERATED)
            return OptionalLong.empty();
        if(! isProgramCounterDiscriminator())
            return OptionalLong.empty();
        switch(payload.limit()){
            case 4:
                // Read as an unsigned 32-bit value, so a value with bit 31 set is not
                // sign-extended.
                return OptionalLong.of(payload.duplicate().order(ByteOrder.LITTLE_ENDIAN).getInt(0) & 0xFFFFFFFFL);
            default:
                return OptionalLong.empty();
        }
    }

    private boolean isProgramCounterDiscriminator(){
        if(! portOrDiscriminator().isPresent())
            return false;
        switch(portOrDiscriminator().getAsInt()){
            case 2: // program counter sample
            case 8:
            case 10:
            case 12:
            case 14:
                return true;
            default:
                return false;
        }
    }

    @Override
    public Optional<EnumSet<SwoEventCounter>> eventCounters() {
        if(type != SwoEventType.HARDWARE_GENERATED)
            return Optional.empty();
        if(! isEventCounterDiscriminator())
            return Optional.empty();
        if(payload.limit() == 1 )
            return Optional.of(SwoEventCounter.get(payload.get(0)));
        return Optional.empty();
    }

    private boolean isEventCounterDiscriminator(){
        if(portOrDiscriminator().isPresent())
            return portOrDiscriminator().getAsInt() == 0;
        return false;
    }

    public static class ExceptionTrace implements SwoExceptionTrace {
        private final int number;
        private final Function function;



        ExceptionTrace(int number, Function function){
            this.number = number;
            this.function = function;
        }

        @Override
        public int number() {
            return number;
        }

        @Override
        public Function function() {
            return function;
        }
    }

    @Override
    public Optional<SwoExceptionTrace> exception() {
        if(type != SwoEventType.HARDWARE_GENERATED)
            return Optional.empty();
        if(! isExceptionDiscriminator())
            return Optional.empty();
        if(payload.limit() == 2) {
            // A 9-bit number: all of byte 0 plus bit 0 of byte 1; e.g. bytes 0x0F,0x01 give 271.
            int number = (payload.get(0) & 0xFF) | (((payload.get(1)) & 1) << 8);
            // Bits [5:4] of the second byte select the function.
            int functionValue = (payload.get(1) >>> 4) & 3;
            return Optional.of(new ExceptionTrace(number, SwoExceptionTrace.Function.get(functionValue)));
        }
        return Optional.empty();
    }

    private boolean isExceptionDiscriminator(){
        if(portOrDiscriminator().isPresent())
            return portOrDiscriminator().getAsInt() == 1;
        return false;
    }

    @Override
    public OptionalLong timestamp() {
        if(type != SwoEventType.LOCAL_TIMESTAMP)
            return OptionalLong.empty();
        // An empty payload means a header-only timestamp, whose value is in bits [6:4] of the
        // header.
        if(payload.limit() == 0)
            return timestampFormat2();
        return timestampFormat1();
    }
    private OptionalLong timestampFormat1(){
        // The payload is at most 7 bytes, so it fits in 8 zero-padded little-endian bytes.
        return OptionalLong.of(ByteBuffer
                .allocate(8)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(payload.duplicate())
                .getLong(0));
    }

    private OptionalLong timestampFormat2(){
        return OptionalLong.of((header >>> 4) & (0b111));
    }

    @Override
    public String toString() {
            return "ItmEvent{" +
                    "type=" + type +
                    ", payload=" + toStringPayload() +
                    '}';
    }
    private String toStringPayload(){
            if(timestamp().isPresent()) return Long.toUnsignedString(timestamp().getAsLong());
            if(programCounter().isPresent()) return Long.toUnsignedString(programCounter().getAsLong());
            if(exception().isPresent()) return exception().get().toString();
            if(eventCounters().isPresent()) return eventCounters().get().toString();
            if(portOrDiscriminator().isPresent()){
                return '[' + Integer.toUnsignedString(portOrDiscriminator().getAsInt()) + "] " + Arrays.toString(payload().array());
            }
            return Arrays.toString(payload().array());
        }

}
