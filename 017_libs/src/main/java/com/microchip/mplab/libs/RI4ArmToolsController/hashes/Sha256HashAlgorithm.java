/*
 * Returns the 32-byte SHA-256 digest of a buffer's remaining bytes.
 */
package com.microchip.mplab.libs.RI4ArmToolsController.hashes;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.openide.util.Exceptions;

public class Sha256HashAlgorithm implements HashAlg {

    @Override
    public byte[] getHash(ByteBuffer buffer) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (digest != null){
            digest.update(buffer);
            return digest.digest();
        }
        // Reached only if no SHA-256 provider was found; that failure is only printed, so callers
        // get null rather than an exception.
        return null;
    }
    
}
