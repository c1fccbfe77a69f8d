/*
 * Decodes SWO trace packets in two steps. fromHeader classifies a header byte, and payload then
 * runs the decoder chosen for that type. payload must be called with the buffer positioned just
 * after the header byte, because each decoder reads the header again at position minus one. Each
 * decoder advances the buffer past what it consumes and returns the payload as a separate buffer.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing.swo;

import com.microchip.mplab.mdbcore.streamingdataprocessing.SwoEventType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Function;

public class EventTypeFactory {
    private static final int MAX_PROTOCOL_PACKET_SIZE = 7;
    private static final int NUMBER_OF_LEADING_0_PACKETS = 5;

    /**
     * RESERVED and UNKNOWN fall through to the empty decoder.
     */
    private static Function<ByteBuffer, ByteBuffer> decoderFor(SwoEventType type){
        switch(type){
            case SYNCHRONIZATION:
                return EventTypeFactory::synchronizationPacketDecoder;
            case OVERFLOW:
            case GLOBAL_TIMESTAMP_1:
            case GLOBAL_TIMESTAMP_2:
            case LOCAL_TIMESTAMP:
            case ITM_EXTENSION:
            case DWT_EXTENSION:
                    return EventTypeFactory::protocolPacketDecoder;
            case HARDWARE_GENERATED:
            case SOFTWARE_GENERATED:
                return EventTypeFactory::sourcePacketDecoder;
            default:
                return EventTypeFactory::emptyPacketDecoder;
        }
    }

    /**
     * Skips one byte after the header and yields no payload.
     */
    private static ByteBuffer emptyPacketDecoder(ByteBuffer data){
        data.get();
        return ByteBuffer.allocate(0);
    }

    /**
     * The zero header byte has already been read. The zero bytes that follow are counted, and the
     * next byte must be 0x80. Example: header plus four more zeros gives zeroPackets 4, and 4 + 1
     * reaches the required five. On success the returned view spans from index 0 of the buffer to
     * just past the 0x80 byte. On failure or underflow the position returns to the mark and only
     * one byte is skipped.
     */
    private static ByteBuffer synchronizationPacketDecoder(ByteBuffer data){
        try{
            data.mark();
            int zeroPackets = countZeroPackets(data);
            if(data.get() == (byte)0b10000000
                    && zeroPackets + 1 >= NUMBER_OF_LEADING_0_PACKETS){
                return data.duplicate().rewind().limit(data.position());
            }
            data.reset();
            data.get();
            return ByteBuffer.allocate(0);
        } catch (BufferUnderflowException e){
            data.reset();
            data.get();
            return ByteBuffer.allocate(0);
        }
    }

    /**
     * Throws BufferUnderflowException if the buffer ends while still reading zeros; the caller
     * catches it.
     */
    private static int countZeroPackets(ByteBuffer data){
        int zeroPackets = 0;
        while(data.get() == 0){
            ++zeroPackets;
        }
        data.position(data.position() -1); // undoing 1st non-zero read because it may be a synchronization packet
        return zeroPackets;
    }

    private static ByteBuffer sourcePacketDecoder(ByteBuffer packet) {
        // The size field is the low two bits of the header, already read. Example: header 0x0D has
        // size bits 01, so the payload is 1 byte, bit 2 is set so the packet is hardware
        // generated, and the port is 1.
        int sizeField = (packet.get(packet.position() - 1)) & 0b11;
        byte size = sourceSizeToLength(sizeField);
        // The slice shares content with packet. If fewer than size bytes remain, limit throws
        // IllegalArgumentException before the position moves.
        ByteBuffer payload = packet.slice().order(ByteOrder.LITTLE_ENDIAN).limit(size);
        packet.position(packet.position() + size);
        return payload;
    }


    private static ByteBuffer protocolPacketDecoder(ByteBuffer data) {
        int size = findProtocolPacketSize(data);
        return extractProtocolPacketPayload(data, size);
    }

    public static ByteBuffer payload(SwoEventType type, ByteBuffer packet){
        return decoderFor(type).apply(packet);
    }

    public static SwoEventType fromHeader(byte header){
        // A zero header starts a synchronization packet; otherwise low bits 00 mean a protocol
        // packet and anything else a source packet.
        if(header == 0)
            return SwoEventType.SYNCHRONIZATION;
        if((header & 0b11) == 0){
            return fromProtocolPacket(header);
        }
        return fromSourcePacket(header);
    }

    private static SwoEventType fromProtocolPacket(byte header){
        if(header == 0b01110000) // Overflow
            return SwoEventType.OVERFLOW;
        // Checked before the low-nibble tests, because 0x94 and 0xB4 both have low nibble 0100 and
        // would otherwise be classed as RESERVED. Likewise 0x70 is checked first because its low
        // nibble 0000 would make it a local timestamp.
        if(header == (byte)0b10010100) // Global timestamp 1
            return SwoEventType.GLOBAL_TIMESTAMP_1;
        if(header == (byte)0b10110100) // Global timestamp 2
            return SwoEventType.GLOBAL_TIMESTAMP_2;
        if((header & 0b1111) == 0) // Local timestamp
            return SwoEventType.LOCAL_TIMESTAMP;
        if((header & 0b1111) == 0b0100)
            return SwoEventType.RESERVED;
        if((header & 0b1111) == 0b1000)
            return SwoEventType.ITM_EXTENSION;
        if((header & 0b1111) == 0b1100)
            return SwoEventType.DWT_EXTENSION;
        return SwoEventType.UNKNOWN;
    }

    private static SwoEventType fromSourcePacket(byte header){
        // Bit 2 separates hardware (set) from software (clear) source packets.
        if((header & 0b100) == 0)
            return SwoEventType.SOFTWARE_GENERATED;
        return SwoEventType.HARDWARE_GENERATED;

    }
    private static byte sourceSizeToLength(int ss){
        switch (ss) {
            case 0b01: return 1;
            case 0b10: return 2;
            case 0b11: return 4;
            default:
                throw new IllegalArgumentException(String.format("Illegal length of source packet(%d)", ss));
        }
    }

    /**
     * Counts the following bytes up to and including the first one with bit 7 clear, capped at 7.
     * Example: 0x85 then 0x03 gives size 2. If the header's bit 7 is clear there are no extra
     * bytes, so size is 0. reset restores the position to just after the header so the bytes can
     * be read again for the payload.
     */
    private static int findProtocolPacketSize(ByteBuffer data){
        byte header = data.get(data.position()-1);
        if((header & (byte)0b10000000) == 0)
            return 0;
        data.mark();
        try {
            int size;
            for(size = 1; size < MAX_PROTOCOL_PACKET_SIZE && (data.get() & (byte)0b10000000) == (byte)0b10000000; ++size);
            return size;
        } catch(BufferUnderflowException e) {
            return 0; // incomplete data - just consume the header
        } finally{
            data.reset();
        }
    }

    private static ByteBuffer extractProtocolPacketPayload(ByteBuffer data, int size) {
        // Seven data bits per byte; at most 7 × 7 = 49 bits, which fits in a long.
        long rawPayload = collect7bitNumbers(size, data);
        // Bytes needed for size*7 bits, rounded up; e.g. size 3 gives (21+7)/8 = 3.
        int numberOfBytesInPayload = (size * 7 + 7) / 8;
        // Little-endian bytes of the packed value. Example: 0x85, 0x03 gives 5 | 3 << 7 = 0x185,
        // stored as 0x85, 0x01. Size 0 gives an empty buffer, which Event treats as the short
        // local timestamp format.
        ByteBuffer payload = ByteBuffer.allocate(numberOfBytesInPayload).order(ByteOrder.LITTLE_ENDIAN);
        for(int i = 0; i < numberOfBytesInPayload; ++i){
            payload.put((byte)((rawPayload >>> (i * 8)) & 0xFF));
        }
        // Rewinds so relative reads start at the first payload byte.
        payload.rewind();
        return payload;
    }

    private static long collect7bitNumbers(int size, ByteBuffer data) {
        long rawPayload = (long)0;
        for(int i = 0; i < size; ++i){
            // The blocks are shifted by 7 bits each, so adjacent 7-bit groups do not overlap.
            int bitOffset = i * 7;
            byte dataBlock = data.get();
            rawPayload |= ((long)(dataBlock & 0b01111111)) << bitOffset;
        }
        return rawPayload;
    }
    
}
