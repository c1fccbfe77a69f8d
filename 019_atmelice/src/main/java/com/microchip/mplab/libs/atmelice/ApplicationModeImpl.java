/*
 * Switches the tool to another application mode without a full controller initialisation. The
 * constructor builds one transport over the given connection. Each changeMode call then discovers
 * the command handlers on that transport and sends a four-byte key through the housekeeping
 * handler's firmware-upgrade request.
 */
package com.microchip.mplab.libs.atmelice;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;
import com.microchip.mplab.libs.atmelice.interfaces.AIceNativeComInterface;
import com.microchip.mplab.libs.atmelice.interfaces.ApplicationMode;

/**
 * Changes the application mode of the tool using only a transport and handler
 * discovery on an {@link AtmelIceNativeController}, without a full controller
 * initialisation.
 */
public class ApplicationModeImpl implements ApplicationMode {

    protected AtmelIceNativeController controller = new AtmelIceNativeController();
    protected final static int IMAGE_SELECTOR_KEY = 0x6a6d7000;

    private final Mk3Transport transport;

    public ApplicationModeImpl(AIceNativeComInterface com) throws RI4ControllerException {
        transport = controller.createTransport(com);
    }

    @Override
    public void changeMode(int mode) {
        try {
            // The mode is ORed into the low bits of the key, which is then sent low byte first.
            // For example, mode 1 gives 0x6a6d7001, sent as 0x01, 0x70, 0x6d, 0x6a.
            int keyWithIndex = IMAGE_SELECTOR_KEY | mode;
            // Discovery must come first, since the controller's housekeeping handler stays null
            // until handler 0x01 is found.
            controller.discoverMk3Handlers(transport);
            controller.getHouskeeper().firmwareUpgrade(
                    new byte[]{(byte) keyWithIndex, (byte) (keyWithIndex >>> 8), (byte) (keyWithIndex >>> 16), (byte) (keyWithIndex >>> 24)});
        } catch (RI4ControllerException ex) {
        }
    }

}
