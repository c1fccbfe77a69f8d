package com.microchip.mplab.nbide.embedded.spi;

import java.util.List;
import java.util.Map;

/**
 * The licences of one installed compiler, as its licence manager reports them. A toolchain
 * description names the class; it is made with a (toolchain directory, toolchain ID) constructor.
 */
public interface ILicensingInfoProvider {

    /** The licence manager's answer to a subscription renewal. */
    class LicenseRenewalResponse {

        /**
         * renewed is the outcome; the default answer gives false with empty output and error.
         */
        private final boolean renewed;
        private final String output;
        private final String error;

        public LicenseRenewalResponse(boolean renewed, String output, String error) {
            this.renewed = renewed;
            this.output = output;
            this.error = error;
        }

        public boolean isRenewed() {
            return renewed;
        }

        public String getOutput() {
            return output;
        }

        public String getError() {
            return error;
        }
    }

    ToolchainConfigType getToolchainConfigType() throws Exception;

    /**
     * The highest level owned; levels compare by LicenseLevel.code.
     */
    LicenseLevel getBestOwnedLicense() throws Exception;

    List<License> getClientNodeLicenses() throws Exception;

    /**
     * Roamed licences are network ones held on this machine.
     */
    List<License> getClientRoamedLicenses() throws Exception;

    List<License> getServerRegisteredLicenses() throws Exception;

    /**
     * Registered are the server's licences; occupied are those it has handed out.
     */
    List<License> getServerOccupiedLicenses() throws Exception;

    /**
     * For each level, how many server licences can be roamed.
     */
    Map<LicenseLevel, Integer> getServerRoamableLicenseLevels() throws Exception;

    List<License> getLicenses() throws Exception;

    /** The licence manager's details of the compiler's licence; none for a compiler without one. */
    default Map<String, String> refreshCurrentCompilerLicenseDetails() throws Exception {
        // An immutable empty map; callers must not add to it.
        return java.util.Collections.emptyMap();
    }

    /** Asks the licence manager to renew a subscription; a compiler without one renews nothing. */
    default LicenseRenewalResponse attemptSubscriptionLicenseRenewal() throws Exception {
        // Not renewed, so callers that check isRenewed go on as before.
        return new LicenseRenewalResponse(false, "", "");
    }
}
