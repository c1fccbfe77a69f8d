/*
 * Writes a firmware image through AvrBldrProtocol: update signs on, sends the image page by page,
 * then leaves programming mode. The image is copied at construction, and an optional Observer is
 * notified once per page. If signOn or write throws, signOff is skipped.
 */
package com.microchip.mplab.libs.atmelice.implementations.firmware;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.protocol.AvrBldrProtocol;
import com.microchip.mplab.libs.atmelice.utilities.ArrayUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.Optional;

import org.openide.util.Exceptions;

public class AvrBldrFirmwareUpdater implements FirmwareUpdater
{

    private final byte[] image;
    private final AvrBldrProtocol bootProtocol;
    private final Optional<Observer> observer;
    private final int pageSize;

    public AvrBldrFirmwareUpdater(byte[] image, AvrBldrProtocol bootProtocol, int pageSize, Observer observer)
    {
        this.bootProtocol = bootProtocol;
        this.pageSize = pageSize;
        // Copied so later changes to the caller's array cannot change what gets written.
        this.image = Arrays.copyOf(image, image.length);
        this.observer = Optional.ofNullable(observer);

    }

    public AvrBldrFirmwareUpdater(byte[] image, AvrBldrProtocol bootProtocol, int pageSize)
    {
        this(image, bootProtocol, pageSize, null);
    }

    @Override
    public void update() throws RI4ControllerException
    {
        signOn();
        write(image);
        signOff();
    }

    private void signOff() throws RI4ControllerException
    {
        bootProtocol.leaveProgMode();
    }

    private void write(byte[] image) throws RI4ControllerException
    {
        int address = 0x0000;

        // loadAddress runs once before the loop; no address is sent with the individual pages.
        bootProtocol.loadAddress(address);
        List<byte[]> packets = ArrayUtilities.chunkAndAlign(image, pageSize, (byte) 0xFF);

        for (byte[] packet : packets) {
            bootProtocol.progBlock(packet, (byte) 'F', false, true);
            address += packet.length;
            // The observer receives update(null, null), so it can count pages but gets no data.
            observer.ifPresent(o -> {o.update(null, null);});
            try {
                // A 5 ms pause follows each page; an interrupt is only printed, and the loop
                // continues.
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private void signOn() throws RI4ControllerException
    {
        bootProtocol.signOn();
    }
}
