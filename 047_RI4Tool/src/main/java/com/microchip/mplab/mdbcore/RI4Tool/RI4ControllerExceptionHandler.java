/*
 * Turns a controller-library exception into an RI4Exception that carries a user-facing message
 * from the tool's message table. HandleControllerException picks a message key from the
 * exception's reason and may append a log-queue dump report. It then echoes the original text as
 * error output when allowed, and always ends by throwing, so it never returns normally.
 * dumpQueueLog is the shared helper that asks the log queue to dump and formats either the dump
 * path or the dump failure. HandleControllerExceptionEx calls the same handler, re-wraps any
 * RIExceptions caught from it and tags the wrapper with the original reason again.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.logger.logqueue.LogQueueException;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public class RI4ControllerExceptionHandler {
    /**
     * Log queue taken from the data object at construction; it is dumped for device ID read
     * failures and for communication errors.
     */
    LogQueue lQProvider;
    protected RIMessagesInterface Msgs;
    protected RI4Data Data;

    /**
     * Messages and the log queue are fetched once here, so RData must already supply both; if
     * RData later swaps either object, this handler keeps the references it read here.
     */
    public RI4ControllerExceptionHandler(RI4Data RData) {
        Msgs = RData.GetRIMessages();
        Data = RData;
        lQProvider = Data.getLogQueueProvider();
    }

    public void HandleControllerException(RI4ControllerException RI4Ex) throws RI4Exception {
      // Captured before the switch so the controller's own text can still be echoed after the
      // translated message is chosen.
      final String OldMessage = RI4Ex.getMessage();
      boolean PrintOldMessage = true;
      String Message = "";
      final RI4EnumExceptions Enum = RI4Ex.getReason();
      // A null reason gives no translation key, so the exception's localized text becomes the
      // message and the echo is turned off to avoid printing the same text twice.
      if (Enum == null) {
          PrintOldMessage = false;
          Message = RI4Ex.getLocalizedMessage();
      }
      else
      {
        // Each case replaces Message with a text from the message table; a reason with no case
        // here leaves Message as the empty string, while the original text is still echoed.
        switch(Enum){
            case CouldNotReadDeviceID: {
                Message = Msgs.GetString("FAILED_TO_GET_DEVID");
                // The hint line goes between the base text and the dump report, so the final order
                // is base text, newline, hint, space, dump report.
                if (Data.GetICSPSelection() == ToolInfo.ICSPSel.Wire4){
                    //Device ID could not be read and 4-wire mode was specified
                    Message += ("\n" + Msgs.GetString("ERASE_BEFOR_4_WIRE"));
                }

                //dump the log queue
                Message += " " + dumpQueueLog();
                break;
            }
            case CouldNotEnterDebugMode: {
                Message = Msgs.GetString("TARGET_NOT_READY_4_DEBUG");
                if (Data.GetIsSlave() && Data.GetDebugBitInfo().isEmpty()){
                    Message += ("\n" + Msgs.GetString(Message));
                }
                break;
            }
            case DebugFailedDueToOCD:
                Message = Msgs.GetString("CHECK_OCDEN_FUSE");
                break;
            case CodeProtected: {
                Message = Msgs.GetString("OP_FAILED_FROM_CP");
                break;
            }
            case CRCenabled :
                Message = Msgs.GetString("OP_FAILED_FROM_CRC");
                break;
            case CompatibilityLevelDoesNotMatch: {
                Message = Msgs.GetString("INCOMPATIBLE_FW");
                break;
            }
            case PowerErrorVddTooLow: {
                Message = Msgs.GetString("POWER_ERROR_VDD_TOO_LOW");
                break;
            }
            case PowerErrorVddTooHigh: {
                Message = Msgs.GetString("POWER_ERROR_VDD_TOO_HIGH");
                break;
            }
            case PowerErrorVppTooLow: {
                Message = Msgs.GetString("POWER_ERROR_VPP_TOO_LOW");
                break;
            }
            case PowerErrorVppTooHigh: {
                Message = Msgs.GetString("POWER_ERROR_VPP_TOO_HIGH");
                break;
            }
            case PowerErrorPowerSourceConflict: {
                Message = Msgs.GetString("POWER_ERROR_POWER_SRC_CONFLICT");
                break;
            }
            case PowerErrorNoPowerSource: {
                Message = Msgs.GetString("POWER_ERROR_NO_POWER_SRC");
                break;
            }
            case PowerErrorNo9VNotDetected: {
                Message = Msgs.GetString("POWER_ERROR_NO_9V");
                break;
            }
            case PowerErrorUnknown:{
                Message = Msgs.GetString("POWER_ERROR_UNKNOWN");
                break;
            }
            case PowerErrorTargetDischargingSlowly:{
                Message = Msgs.GetString("POWER_ERROR_SLOW_DISCHARGE");
                break;
            }
            case CouldNotPrepareDUTForDebugging: {
                Message = Msgs.GetString("DEBUG_INFO_PGM_FAILED");
                break;
            }
            // These five transport-level reasons share one message; the echo is suppressed and the
            // log dump report is appended instead, giving "<comm text> <dump report>".
            case CouldNotSend:
            case CouldNotReceive:
            case SideChannelAckHasWrongLength:
            case SideChannelUnexpectedResult:
            case ProtocolError: {
                PrintOldMessage = false;
                Message = Msgs.GetString("COMM_PROTOCOL_ERROR") + " " + dumpQueueLog();
                break;
            }
            case BlankCheckFailed: {
                Message = Msgs.GetString("BLANK_CHECK_FAILED");
                break;
            }
            case UserOTPNotBlank: {
                Message = Msgs.GetString("CANT_PGM_USEROTP");
                break;
            }
            case CouldNotSetPC: {
                Message = Msgs.GetString("FAILED_SETTING_PC");
                break;
            }
            case Abort: {
                Message = Msgs.GetString("ABORTED");
                break;
            }
            case InsufficientInterface: {
                Message = Msgs.GetString("METHOD_NOT_IMPLEMENTED");
                break;
            }
            case DeviceCannotBeUnlocked: {
                Message = Msgs.GetString("SECURE_JT_CANT_UNLOCK");
                break;
            }
      }
      }
        // Echo happens only for non-null, non-empty original text, and before the throw, so it
        // reaches the output even if a caller swallows the RI4Exception.
        if (PrintOldMessage && (OldMessage != null) && (!OldMessage.isEmpty())){
            Msgs.OutputErrorMessage(OldMessage, false);
        }
        // Severity is fixed at MAJOR for every reason, and the controller exception is handed to
        // the new exception along with the chosen message.
        RI4Exception ri4Ex = new RI4Exception(Message, RIExceptions.Type.MAJOR, RI4Ex);
        // The reason is attached, null when the controller gave none, so callers can branch on it
        // without parsing the message text.
        ri4Ex.SetControllerEnum(Enum);
        throw ri4Ex;
    }

    /**
     * Never passes a LogQueueException to the caller: a failed dump becomes a formatted string
     * built from the error code and its localized message, so the surrounding handler still throws
     * its own exception.
     */
    private String dumpQueueLog() {
        String retStr = "";
        try {
            String path = lQProvider.dumpQueue();
            // The report format receives the dump path as its only argument.
            retStr = String.format(Msgs.GetString("LOG_QUEUE_DUMP_REPORT"), path);
        } catch (LogQueueException ex) {
            retStr = String.format(Msgs.GetString("LOG_QUEUE_EXCEPTION"), ex.getError().toString(), ex.getLocalizedMessage());
        }
        return retStr;
    }

    /**
     * Because HandleControllerException always throws, the try block never completes normally; an
     * RIExceptions is re-wrapped and given the reason again, while any other exception type passes
     * through unchanged.
     */
    public void HandleControllerExceptionEx(RI4ControllerException RI4CEx) throws RI4Exception {
        try {
            HandleControllerException(RI4CEx);
        } catch (RIExceptions RIEx) {
            RI4Exception RI4Ex = new RI4Exception(RIEx);
            RI4Ex.SetControllerEnum(RI4CEx.getReason());
            throw RI4Ex;
        }
    }
}
