/*
 * Computes a hash of a ByteBuffer's contents and returns it as bytes.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import java.nio.ByteBuffer;

public interface HashAlg {
    byte[] getHash(ByteBuffer buffer);
}
