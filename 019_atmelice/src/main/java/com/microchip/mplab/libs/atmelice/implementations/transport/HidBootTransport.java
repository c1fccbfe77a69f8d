/*
 * Exchanges commands and responses with a tool over fixed-size HID reports using a small boot
 * framing. execCommand rejects an empty command and sends it in one of two ways. A short command
 * goes in a single report: start byte, length byte, then data. A longer one is split across
 * reports, each carrying a start byte, a packed index/count byte and a length byte. One reply is
 * then read, and its first byte selects a single-report reply or a multi-report reply whose pieces
 * are checked for order and count before being concatenated. Every report sent or read is exactly
 * the packet size the native interface gave at construction.
 */
package com.microchip.mplab.libs.atmelice.implementations.transport;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.interfaces.AIceNativeComInterface;
import com.microchip.mplab.libs.atmelice.utilities.ArrayUtilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.NbBundle;

@NbBundle.Messages({"FrameHeaderNotMultiPacket=Frame header does not indicate a multi-packet command start frame: '0x%02X'"
, "ExpectedXBytesGotY={0} bytes expected but got {1} instead."
, "PacketIs0BytesLong=Packet is 0 bytes long."
, "UnexpectedStartOfHeader=Unexpected start of HID boot protocol frame: {0}."
, "PacketLengthFieldInvalid=Packet length field is larger than frame packet size."
, "NumberDoesNotFitInNibble=Number does not fit in a nibble."
, "PacketOutOfSequence=Packets received out of order."
, "NumberOfPacketsChanged=Number of packets changed between successive packets."
})

public class HidBootTransport {

    private final AIceNativeComInterface com;
    // Fixed for the object's life; every buffer is allocated to exactly this size and the
    // per-report payload limits are derived from it.
    private final int reportSize;

    // Commands start with 0x90/0xB0 while replies must start with 0xC0/0xD0. Header sizes count
    // the bytes before the payload: start and length, plus the counter byte for multi-report
    // frames.
    private static final byte SINGLE_PACKET_START_OF_FRAME = (byte) 0x90;
    private static final byte SINGLE_PACKET_REPONSE        = (byte) 0xC0;
    private static final int  SINGLE_PACKET_HEADER_SIZE    = 2;
    private static final byte MULTI_PACKET_REPONSE        = (byte) 0xD0;
    private static final byte MULTI_PACKET_START_OF_FRAME = (byte) 0xB0;
    private static final int  MULTI_PACKET_HEADER_SIZE    = 3;

    public HidBootTransport(AIceNativeComInterface com) {
        this.com = com;
        this.reportSize = com.GetPacketSize();
    }

    // Blocking round trip: the reply is read only after every command report has been sent.
    public byte[] execCommand(byte[] command) throws RI4ControllerException{
        validateCommand(command);
        sendCommand(command);
        return receiveResponse();
    }

    private byte[] receiveResponse() throws RI4ControllerException {
        // The returned buffer's position advances past the type byte, so the helpers below
        // continue with relative reads from the next byte.
        ByteBuffer frame = read();
        byte type = frame.get();
        if(isSinglePacketResponse(type)) {
            return unpackSizedResponse(frame);
        } else if(isMultiPacketResponse(type)) {
            return receiveMultiplePackets(frame);
        } else {
            throw new RI4ControllerException(
                    RI4EnumExceptions.FatalError,
                    Bundle.UnexpectedStartOfHeader(type)
            );
        }
    }

    // n = 1 gives the high four bits and n = 0 the low ones, e.g. 0x23 gives 2 and 3; the mask
    // also drops the sign bits a negative byte gets when promoted to int.
    private int nibble(byte b, int n) {
        return ((b >>> (4 * n)) & 0x0F);
    }

    private byte[] receiveMultiplePackets(ByteBuffer frame) throws RI4ControllerException {
        /* The first packet is read outside the loop to be able to get the number
           of packets.*/

        byte frameCounter = frame.get();
        // The counter byte packs this report's index in the high nibble and the total report count
        // in the low nibble, so 0x13 means report 1 of 3.
        int packetNumber = nibble(frameCounter, 1);
        int numPackets = nibble(frameCounter, 0);

        List<byte[]> dataFrames = new ArrayList<>(numPackets);
        dataFrames.add(unpackSizedResponse(frame));

        // With a first counter of 0x13, i runs 2 and 3, and each following report must carry
        // exactly that index and the same total, or the exchange fails.
        for (int i = packetNumber + 1; i <= numPackets; i++) {
            ByteBuffer nextFrame = read();
            checkMultiPacketHeader(nextFrame.get());
            checkNibbleCounters(nextFrame.get(), i, numPackets);
            dataFrames.add(unpackSizedResponse(nextFrame));
        }

        // Payloads are concatenated in the order the reports arrived.
        return ArrayUtilities.join(dataFrames).array();
    }

    private void checkMultiPacketHeader(byte type) throws RI4ControllerException {
        if(!isMultiPacketResponse(type)) {
            throw new RI4ControllerException(
                RI4EnumExceptions.FatalError,
                String.format(
                    Bundle.FrameHeaderNotMultiPacket(),
                    type
                )
            );
        }
    }

    // Both nibbles are compared exactly; a changed total is reported separately from a wrong
    // index.
    private void checkNibbleCounters(byte nibble, int current, int total)
            throws RI4ControllerException {
        if(nibble(nibble, 1) != current) {
            throw new RI4ControllerException(
                RI4EnumExceptions.FatalError,
                Bundle.PacketOutOfSequence()
            );
        }
        if(nibble(nibble, 0) != total) {
            throw new RI4ControllerException(
                RI4EnumExceptions.FatalError,
                Bundle.NumberOfPacketsChanged()
            );
        }
    }

    private void sendCommand(byte[] command) {
        if( fitsInSinglePacket(command)) {
            sendInSinglePacket(command);
        } else {
            sendInMultiplePackets(command);
        }
    }

    private void sendInMultiplePackets(byte[] command) {
        // Leaves room for the three header bytes, so 64-byte reports carry at most 61 command
        // bytes each.
        int dataSize = reportSize - MULTI_PACKET_HEADER_SIZE;
        List<byte[]> packets = ArrayUtilities.chunk(command, dataSize);

        // Indices are 1-based and the total is the piece count. The second of two reports gets
        // counter 0x22. With more than 15 pieces, nibbleCounter throws on the first iteration,
        // before anything is sent.
        for(int i = 1; i <= packets.size(); i++) {
            byte[] packet = packets.get(i - 1);
            ByteBuffer part
                = ByteBuffer.allocate(reportSize).order(ByteOrder.LITTLE_ENDIAN)
                    .put(MULTI_PACKET_START_OF_FRAME)
                    .put(nibbleCounter(i, packets.size()))
                    .put((byte) packet.length)
                    .put(packet);
            // The whole report is sent; bytes after the payload stay zero from allocation.
            com.Send(part.array(), part.capacity());
        }
    }

    // Reads exactly one report into a buffer positioned at 0; any other byte count is a fatal
    // error.
    private ByteBuffer read() throws RI4ControllerException {
        ByteBuffer data = ByteBuffer.allocate(reportSize).order( ByteOrder.LITTLE_ENDIAN);
        int actualRead = com.Receive(data.array(), data.capacity());
        if(actualRead != data.capacity())
        {
            throw new RI4ControllerException(
                    RI4EnumExceptions.FatalError,
                    Bundle.ExpectedXBytesGotY(actualRead, data.capacity())
            );
        }
        return data;
    }

    private byte[] unpackSizedResponse(ByteBuffer packet) throws RI4ControllerException {
        // the next byte is the size of the message
        int size = Byte.toUnsignedInt(packet.get());
        if(size > (reportSize - 1 )) {
            throw new RI4ControllerException(
                RI4EnumExceptions.FatalError,
                Bundle.PacketLengthFieldInvalid()
            );
        }
        byte[] data = new byte[size];
        packet.get(data, 0, data.length);
        return data;
    }

    private static boolean isSinglePacketResponse(byte type) {
        return type == SINGLE_PACKET_REPONSE;
    }

    private static boolean isMultiPacketResponse(byte type) {
        return type == MULTI_PACKET_REPONSE;
    }

    private void validateCommand(byte[] command)
    throws RI4ControllerException {
        if(command.length == 0) {
            throw new RI4ControllerException(
                    RI4EnumExceptions.FatalError,
                    Bundle.PacketIs0BytesLong()
            );
        }
    }

    private boolean fitsInSinglePacket(byte[] command) {
        // With 64-byte reports, commands of up to 62 bytes use the single-report path.
        return command.length <= (reportSize - SINGLE_PACKET_HEADER_SIZE);
    }

    private void sendInSinglePacket(byte[] command) {
        // The cast keeps the length intact because fitsInSinglePacket bounded it below the report
        // size.
        byte size = (byte) command.length;
        ByteBuffer singlePacket
                = ByteBuffer.allocate(reportSize).order(ByteOrder.LITTLE_ENDIAN)
                        .put(SINGLE_PACKET_START_OF_FRAME)
                        .put(size)
                        .put(command);
        com.Send(singlePacket.array(), reportSize);
    }

    /**
     * Create a byte whose high nibble is 'current' and whose
     * low nibble is 'total'.
     *
     * @return nibble(current)::nibble(total).
     */

    private byte nibbleCounter(int current, int total) {
        checkFitsInNibble(current);
        checkFitsInNibble(total);

        // current 2 and total 3 give 0x23.
        return (byte) (((current << 4) & 0xF0) | (total & 0x0F));
    }

    private void checkFitsInNibble(int n) {
        // Only values above 15 are rejected.
        if( n > 0x0F) {
            throw new IllegalArgumentException(Bundle.NumberDoesNotFitInNibble());
        }
    }
}
