/*
 * USB transport that carries the controller's side-channel and data-channel traffic inside DAP
 * vendor command packets. execCommand performs one raw exchange on the side channel. write and
 * read pick the DAP command for the channel and go through the sequence helpers. Writes are split
 * into fragments of at most 508 data bytes, each with a four-byte header, and a fragment is sent
 * again while the tool answers busy. Reads poll the tool and collect payloads until they reach the
 * requested length, an end flag, or 200 empty replies in a row.
 */
package com.microchip.mplab.libs.AtmelIceToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4CommsUsb;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;

import java.util.logging.Level;

public class AtmelIceCommUsb extends ICD4CommsUsb {
    
     /**
      * DAP command IDs are sent in byte 0 and echoed back in byte 0 of each reply; side traffic
      * uses the command pair and data traffic the data pair.
      */
     static final int DAP_CMD_COMMAND_WRITE  = 0x90;
     static final int DAP_CMD_COMMAND_READ   = 0x91;
     static final int DAP_CMD_DATA_WRITE     = 0x92;
     static final int DAP_CMD_DATA_READ      = 0x93;
     static final int DAP_CMD_PRIORITY_REQUEST = 0x94;

     /**
      * Fragment flags go in byte 1: start on the first fragment and end on the last, so a
      * single-fragment write carries both (0x3).
      */
     static final int DAP_CMD_FRAGMENT_SOF = 0x1;
     static final int DAP_CMD_FRAGMENT_EOF = 0x2;

     /**
      * Status in byte 1 of a write reply. Any value other than OK, including BUSY, makes the same
      * fragment go out again.
      */
     static final int DAP_CMD_WRITE_OK = 0x1;
     static final int DAP_CMD_WRITE_BUSY = 0x0;


    public AtmelIceCommUsb(RI4ComInterface usbInterface) {
        super(usbInterface);
    }

    @Override
    public byte[] execCommand(byte[] commandInfo, int lengthOfResponse, int timeout) throws RI4ControllerException {

        // The whole request is sent, then up to lengthOfResponse bytes are received. The returned
        // array is always lengthOfResponse long whatever numRead is, so the DAP helpers always get
        // 512-byte buffers.
        boolean Result = com.Send(RI4ComInterface.ComChannel.side, commandInfo, commandInfo.length);

        // Confirm if command was sent
        if (Result == false) {
            logger.log(Level.SEVERE, String.format("Error executing command (write). Command[0] = 0x%x", commandInfo[0]));
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError);
        }

        byte[] response = new byte[lengthOfResponse];
        int numRead =  com.Receive(RI4ComInterface.ComChannel.side, response, response.length);
        // Confirm if command was received
        if (numRead < 0) {
            logger.log(Level.SEVERE, String.format("Error executing command (read). numRead = %dd", numRead));
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError);
        }
        return response;
    }


	public void write(RI4ComInterface.ComChannel channel, byte[] data, int timeout) throws RI4ControllerException
    {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("write, channel = %s, len = 0x%x, timeout = %d ms", channel.name(),
                                                                    data.length, timeout));


        // side maps to DAP_CMD_COMMAND_WRITE and data to DAP_CMD_DATA_WRITE; any other channel is
        // rejected before anything is sent.
        int dapCommand;
        switch(channel) {
            case side:
                dapCommand = DAP_CMD_COMMAND_WRITE;
                break;
            case data:
                dapCommand = DAP_CMD_DATA_WRITE;
                break;
            default:
                throw new RI4ControllerException(RI4EnumExceptions.ProtocolError, "Unknown communication channel");
        }
        
        writeUsingDapCommandSequence(dapCommand, data);
        logger.exiting(Level.FINER, "ToolCommUsb", "write");
    }

    public byte[] read(RI4ComInterface.ComChannel channel, int length, int timeout) throws RI4ControllerException
    {
        logger.entering(Level.FINER, "ToolCommUsb", String.format("read, channel = %s, len = 0x%x, timeout = %d ms",
                                                                  channel.name(),
                                                                  length,
                                                                  timeout));

        int dapCommand;
        switch (channel) {
            case side:
                dapCommand = DAP_CMD_COMMAND_READ;
                break;
            case data:
                dapCommand = DAP_CMD_DATA_READ;
                break;
            default:
                throw new RI4ControllerException(RI4EnumExceptions.ProtocolError, "Unknown communication channel");
        }

        // The packet can be shorter than length when the tool flags the end early or stops
        // answering, which is why the empty case is handled.
        byte[] packet = readUsingDapCommandSequence(dapCommand, length);
        if (packet.length > 0) {
            logger.exiting(Level.FINER, "ToolCommUsb", String.format("read, packet[0] = 0x%x,...", packet[0]));
        }
        else {
            logger.exiting(Level.FINER, "ToolCommUsb", String.format("read, empty packet"));
        }

        return packet;
    }

    void writeUsingDapCommandSequence(int command, byte[] data) throws RI4ControllerException {
        // 508 is the 512-byte packet less the four header bytes.
        int maxFragmentSize = 508;
        int bytesLeft = data.length;
        // For example, 1200 bytes give ceil(1200/508) = 3 fragments of 508, 508 and 184 bytes,
        // flagged 0x1, 0x0 and 0x2. Empty data gives zero fragments and sends nothing.
        int numFragments = (int) Math.ceil((double)bytesLeft / maxFragmentSize);
        

        // More than 255 fragments (over 255 * 508 = 129540 bytes) is refused before any fragment
        // goes out.
        if (numFragments > 0xff) {
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotSend, "Data too large to be sent over DAP.");
        }

        int bytesSent = 0;
        int fragmentIndex = 0;
        int error = 0;
        
        while(fragmentIndex < numFragments) {
            int fragmentSize = Math.min(bytesLeft, maxFragmentSize);
            
            byte[] fragment = new byte[fragmentSize];

            System.arraycopy(data, bytesSent, fragment, 0, fragmentSize);

            int flags = 0;
            flags |= fragmentIndex == 0 ? DAP_CMD_FRAGMENT_SOF : 0; //SOF
            flags |= fragmentIndex == numFragments - 1 ? DAP_CMD_FRAGMENT_EOF : 0; //EOF

            // Offsets advance only on an OK reply. On BUSY they stay where they are, so the next
            // pass rebuilds and resends the same fragment.
            if (writeUsingDapCommand(command, flags, fragment)) {
                logger.log(Level.FINER, String.format("writeUsingDapCommandSequence, wrote 0x%X bytes, flags are 0x%X ", fragment.length, flags));
                bytesLeft -= fragmentSize;
                bytesSent += fragmentSize;
                ++fragmentIndex;
            }
            else {
                logger.log(Level.FINER, String.format("readUsingDapCommandSequence, wrote 0 bytes, %d empty writes in sequence", error));
                ++error;
            }

        }

    }

    /**
     * Polls with single read commands and joins the payloads into one buffer, returning only the
     * bytes actually received.
     */
    private byte[] readUsingDapCommandSequence(int command, int bytesToRead) throws RI4ControllerException {
        // Read data
        byte[] response = new byte[bytesToRead];
        int bytesReceived = 0;
        int emptyReads = 0;

        // An empty reply waits 10 ms and counts toward a limit of 200 in a row, about two seconds
        // of waiting; any non-empty reply resets the count.
        while (bytesReceived < bytesToRead && emptyReads < 200) {
            int bytesRemaining = bytesToRead - bytesReceived;

            DapReadResult result = readUsingDapCommand(command);
            if (result.data.length == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                ++emptyReads;
                logger.log(Level.FINER, String.format("readUsingDapCommandSequence, read 0 bytes, %d empty reads in sequence", emptyReads));
            }
            else {

                // Payload beyond bytesToRead is dropped, so the buffer is never overrun.
                int bytesToCopy = Math.min(bytesRemaining, result.data.length);
                System.arraycopy(result.data, 0, response, bytesReceived, bytesToCopy);
                bytesReceived += bytesToCopy;
                emptyReads = 0;
                logger.log(Level.FINER, String.format("readUsingDapCommandSequence, read 0x%X bytes, flags is 0x%X ", result.data.length, result.flags));

                // Check if this was the last packet of a fragmented transfer
                if ((result.flags & DAP_CMD_FRAGMENT_EOF) != 0) {
                    // The end flag ends the transfer even if fewer than bytesToRead bytes have
                    // arrived.
                    break;
                }
            }

        }

        // truncate response as needed
        byte[] data = new byte[bytesReceived];
        System.arraycopy(response, 0, data, 0, bytesReceived);

        return data;
    }

    

    /**
     * Sends one fragment and reports whether the tool accepted it. The packet is the command, the
     * flags, the data length big-endian, then the data; a 508-byte fragment gives 512 bytes with
     * length bytes 0x01 0xFC. A reply that is too short or has a different command ID throws;
     * otherwise the result is true only when the status byte equals DAP_CMD_WRITE_OK.
     */
    private boolean writeUsingDapCommand(int command, int flags, byte[] data) throws RI4ControllerException {
        // Compose DAP command packet

        int size = 1 + 1 + 2 + data.length;

        byte[] request = new byte[size];

        // Byte 0: Command
        request[0] = (byte)command;

        // Byte 1: Flags
        request[1] = (byte)flags;

        // Byte 2,3: Length of data chunk
        request[2] = (byte)(data.length >>> 8);
        request[3] = (byte)(data.length & 0xff);

        // Copy data chunk
        System.arraycopy(data, 0, request, 4, data.length);

        // Transfer packet
        byte[] response = execCommand(request, 512, 0);

        // Length and command OK?
        if (response.length < 2) {
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength,
                    "Response of DAP command has unexpected length");
        }

        // The command is cast to byte because Java bytes are signed: 0x90 is read back as -112, so
        // a comparison with the int 0x90 would never match.
        if (response[0] != (byte)command) {
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelUnexpectedResult,
                    "Response of DAP command has unexpected ID");
        }

        // Check result
        int result = response[1];
        return result == DAP_CMD_WRITE_OK;
    }


    /**
     * Payload and flags byte of one read reply.
     */
    private class DapReadResult {
        public int flags;
        public byte[] data;
        DapReadResult(byte[] data, int flags) {
            this.flags = flags;
            this.data = data;
        }
    };


    /**
     * Issues a one-byte read request and parses the reply: byte 0 echoes the command, byte 1 holds
     * the flags, bytes 2 and 3 hold the payload length big-endian, and the payload follows.
     */
    private DapReadResult readUsingDapCommand(int command) throws RI4ControllerException {
        byte[] request = new byte[1];

        // Header: DAP_CMD_COMMAND_READ or DAP_CMD_DATA_READ
        request[0] = (byte)command;

        byte[] response = execCommand(request, 512, 0);

        // Length OK?
        if (response.length < 4) {
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength,
                    "Response of DAP command has unexpected length");
        }

        if (response[0] != (byte)command) {
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelUnexpectedResult,
                    "Response of DAP command has unexpected ID");
        }

        int flags = response[1];
        // Masking with 0xff stops sign extension, so bytes 0x01 0x00 give 256 and 0x00 0xFF gives
        // 255 rather than -1.
        int size = (response[3] & 0xff) << 0;
        size |= (response[2] & 0xff) << 8;

        // The length must fit in the reply after the header, which is at most 508 bytes for the
        // 512-byte buffer.
        if (size < 0 || size > response.length - 4) {
            throw new RI4ControllerException(RI4EnumExceptions.SideChannelAckHasWrongLength,
                    "Response of DAP command has unexpected payload length");
        }

        byte[] data = new byte[size];
        System.arraycopy(response, 4, data, 0, size);

        return new DapReadResult(data, flags);
    }

}
