/*
 * Each static method looks up the resource key with its own name through NbBundle.getMessage
 * against this class, passing any arguments to be substituted into the message pattern.
 * CoProcessorFirmwareUpdater's two exception types take their text from the first two methods.
 */
package com.microchip.mplab.libs.atmelice.implementations.firmware;

import org.openide.util.NbBundle;

/**
 * Localized messages of this package.
 *
 */
class Bundle
{

    static String CoProcessorTimeoutException()
    {
        return NbBundle.getMessage(Bundle.class, "CoProcessorTimeoutException");
    }

    static String CoProcessorVerifyError(Object address_of_start_of_block)
    {
        return NbBundle.getMessage(Bundle.class, "CoProcessorVerifyError", address_of_start_of_block);
    }

    static String NEDBGFirmwareUpdate_BlankCheckFailed()
    {
        return NbBundle.getMessage(Bundle.class, "NEDBGFirmwareUpdate_BlankCheckFailed");
    }

    static String NEDBGFirmwareUpdate_FailedToCommitCRC()
    {
        return NbBundle.getMessage(Bundle.class, "NEDBGFirmwareUpdate_FailedToCommitCRC");
    }

    static String NEDBGFirmwareUpdate_FailedToEraseApplication()
    {
        return NbBundle.getMessage(Bundle.class, "NEDBGFirmwareUpdate_FailedToEraseApplication");
    }

    static String NEDBGFirmwareUpdate_FailedToSignOn()
    {
        return NbBundle.getMessage(Bundle.class, "NEDBGFirmwareUpdate_FailedToSignOn");
    }

    static String NEDBGFirmwareUpdate_FailedToStartApplication()
    {
        return NbBundle.getMessage(Bundle.class, "NEDBGFirmwareUpdate_FailedToStartApplication");
    }

    /**
     * Both addresses are substituted into the same message, in start and end order.
     */
    static String NEDBGFirmwareUpdate_VerifyFailed(Object Start_Address, Object End_Address)
    {
        return NbBundle.getMessage(Bundle.class, "NEDBGFirmwareUpdate_VerifyFailed", Start_Address, End_Address);
    }

    private void Bundle()
    {}
}
