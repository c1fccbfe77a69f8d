/*
 * Command group codes; FlipProtocol writes the chosen byte first in each command buffer.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

enum FlipCommandGroup {
    DOWNLOAD(0x01),
    UPLOAD(0x03),
    EXEC(0x04),
    SELECT(0x06);

    private final byte value;

    private FlipCommandGroup(int value) {
        this.value = (byte) (value & 0xFF);
    }

    public byte value() {
        return value;
    }
}
