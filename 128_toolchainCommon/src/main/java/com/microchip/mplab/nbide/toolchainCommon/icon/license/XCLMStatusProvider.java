package com.microchip.mplab.nbide.toolchainCommon.icon.license;

/**
 * The licence manager's status ("xclm -status") for the compiler in one bin folder.
 */
public class XCLMStatusProvider {

    private final String pathToBin;

    public XCLMStatusProvider(String pathToBin) {
        this.pathToBin = pathToBin;
    }

    /**
     * Asks LicenseUtil anew for pathToBin on every call; any failure is thrown on to the caller.
     */
    public String getXCLMStatus() throws Exception {
        return LicenseUtil.getXCLMStatus(pathToBin);
    }
}
