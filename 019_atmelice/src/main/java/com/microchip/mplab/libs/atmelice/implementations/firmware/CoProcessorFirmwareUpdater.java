/*
 * update runs a fixed sequence against one co-processor id: sign on, wait until idle, erase, write
 * every page, read every page back and compare, then sign off. Writing and verifying split the
 * image the same way and walk the same offsets from start, so each read covers exactly the bytes
 * just written. Before each page, the code polls isBusy until it clears or a time limit passes.
 * Any failure throws and skips signOff.
 */
package com.microchip.mplab.libs.atmelice.implementations.firmware;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3CoprocessorProtocol;
import com.microchip.mplab.libs.atmelice.utilities.ArrayUtilities;
import com.microchip.mplab.libs.atmelice.utilities.Timer;

import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

/**
 * Programs the co-processor firmware via the co-processor protocol.
 *
 */
public class CoProcessorFirmwareUpdater implements FirmwareUpdater
{

    private final Mk3CoprocessorProtocol coprocessor;
    private final byte[] image;
    private final int start;
    private final byte id;
    private final int pageSize;
    /**
     * Poll limit in milliseconds, read from a system property; Integer.getInteger falls back to
     * 1000 when the property is unset or not an integer.
     */
    private static final int COPROCESSOR_WAIT_MS = Integer.getInteger("com.microchip.mplab.libs.atmelice.implementations.firmware.CoProcessorFirmwareUpdater.coprocessorIdleWaitTime",//NOI18N
            1000);

    public CoProcessorFirmwareUpdater(Mk3CoprocessorProtocol coprocessor, byte id, int pageSize, int start, byte[] image)
    {
        this.start = start;
        this.id = id;
        this.pageSize = pageSize;
        this.coprocessor = coprocessor;
        this.image = Arrays.copyOf(image, image.length);
    }

    @Override
    public void update() throws RI4ControllerException
    {

        coprocessor.signOn(id);
        waitForCoprocessorOrThrow();

        coprocessor.eraseApp(id);

        writeImage();
        verifyImage();

        coprocessor.signOff(id);
    }

    private void verifyImage() throws RI4ControllerException
    {

        int offset = start;
        // Same chunking as writeImage, so packets and offsets line up: starting from 0x1000 with
        // 256-byte packets, the reads hit 0x1000, 0x1100, 0x1200 and so on.
        List<byte[]> packets = ArrayUtilities.chunkAndAlign(image, pageSize, (byte) 0xFF);

        for (byte[] packet : packets) {
            waitForCoprocessorOrThrow();
            // The protocol takes the length as a short, so page sizes must stay at or below 32767.
            byte[] actual = coprocessor.readApp(id, offset, (short) packet.length);
            if (!Arrays.equals(actual, packet)) {
                // Stops at the first mismatch and reports that block's start offset.
                throw new CoProcessorVerifyError(offset);
            }
            offset += packet.length;
        }
    }

    private void writeImage() throws RI4ControllerException
    {

        int offset = start;
        List<byte[]> packets = ArrayUtilities.chunkAndAlign(image, pageSize, (byte) 0xFF);

        for (byte[] packet : packets) {
            waitForCoprocessorOrThrow();
            // The offset advances by the packet length, so padded packets keep later addresses
            // aligned.
            coprocessor.writeApp(id, offset, (short) packet.length, packet);
            offset += packet.length;
        }
    }

    private void waitForCoprocessorOrThrow() throws RI4ControllerException
    {
        if (!waitForCoprocessor()) {
            throw new CoProcessorTimeoutException();
        }
    }

    private boolean waitForCoprocessor() throws RI4ControllerException
    {

        // The do-while checks isBusy at least once, even with a zero limit, and polls with no
        // pause between checks.
        Timer timer = Timer.elapsesIn(COPROCESSOR_WAIT_MS, ChronoUnit.MILLIS);

        do {
            if (!coprocessor.isBusy(id)) {
                return true;
            }
        } while (!timer.elapsed());
        return false;

    }

    private static class CoProcessorTimeoutException extends RI4ControllerException
    {

        CoProcessorTimeoutException()
        {
            super(RI4EnumExceptions.FatalError, Bundle.CoProcessorTimeoutException());
        }
    }

    private static class CoProcessorVerifyError extends RI4ControllerException
    {

        CoProcessorVerifyError(long address)
        {
            super(RI4EnumExceptions.VerifyFailed, Bundle.CoProcessorVerifyError(address));
        }
    }
}
