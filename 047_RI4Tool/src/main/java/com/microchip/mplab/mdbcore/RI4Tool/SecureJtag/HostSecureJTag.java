/*
 * Runs one secure-JTAG unlock at a time across all instances: a static lock guards the whole
 * sequence of reading the device id, finding the host provider, reading uuid and nonce, and
 * writing the computed response back through the connect interface. Each failure becomes a
 * SecureJTagException carrying its reason, and the lock is released on every exit path.
 */
package com.microchip.mplab.mdbcore.RI4Tool.SecureJtag;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonSecureJTAGChallengeResponseException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.SecureJTAGChallengeResponse;
import com.microchip.mplab.mdbcore.common.debug.interfaces.SecureJTAGChallengeResponse2;

import java.util.concurrent.locks.ReentrantLock;

import org.openide.util.Lookup;

/**
 * Secure-JTAG unlock through the host's challenge-response provider (found in the default
 * Lookup). A device that reports id 0 is not locked and needs nothing. A device with an id needs
 * a provider that takes the id into account (SecureJTAGChallengeResponse2).
 */
class HostSecureJTag implements SecureJTag {

    /**
     * Static, so an unlock attempt from any instance is refused while another one is running,
     * rather than queued behind it.
     */
    private static final ReentrantLock unlocking = new ReentrantLock();

    @Override
    public void checkSecureJTag(RI4ConnectInterface connect) throws RI4ControllerException, SecureJTagException {
        // tryLock does not wait, so a second caller gets Reason.busy immediately.
        if (!unlocking.tryLock()) {
            throw new SecureJTagException(SecureJTagException.Reason.busy);
        }
        try {
            long id = connect.GetSecureJtagId();
            if (id == 0) {
                return;
            }
            SecureJTAGChallengeResponse host = Lookup.getDefault().lookup(SecureJTAGChallengeResponse.class);
            if (host == null) {
                throw new SecureJTagException(SecureJTagException.Reason.nohost);
            }
            if (!(host instanceof SecureJTAGChallengeResponse2)) {
                throw new SecureJTagException(SecureJTagException.Reason.oldhost);
            }
            // Uuid and nonce are read only after the provider checks pass, so a missing or old
            // host costs no device reads.
            byte[] uuid = connect.GetSecureJtagUuid();
            byte[] nonce = connect.GetSecureJtagNounce();
            byte[] response;
            try {
                response = ((SecureJTAGChallengeResponse2) host).challengeResponseWithId(uuid, nonce, id);
            } catch (MDBCommonSecureJTAGChallengeResponseException ex) {
                throw new SecureJTagException(SecureJTagException.Reason.hostError, ex.getLocalizedMessage(), ex);
            }
            // A null from the provider is treated as a provider failure, so the device is never
            // sent a null response.
            if (response == null) {
                throw new SecureJTagException(SecureJTagException.Reason.hostError, "no response");
            }
            connect.SecuredJtagHostResponse(response);
        } finally {
            unlocking.unlock();
        }
    }
}
