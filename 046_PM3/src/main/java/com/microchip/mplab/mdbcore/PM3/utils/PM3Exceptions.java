package com.microchip.mplab.mdbcore.PM3.utils;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Queue;
import java.util.ResourceBundle;

/**
 * Carries the PM3 objects' errors and warnings back to the caller: at most one major exception
 * (the first one added wins) and a list of minor warnings. A major exception whose text is one of
 * the PM3 messages listed in ErrorMap also carries the matching MDB tool exception.
 */
public class PM3Exceptions extends Exception {

    /**
     * MAJOR records the message as the major exception, MINOR only appends it to the warnings.
     */
    public enum Type {
        MAJOR,
        MINOR;
    }

    private String MajorException = null;
    private boolean IsMajorException = false;
    private final Queue<String> MinorExceptions = new LinkedList<String>();
    private MDBCommonToolException MDBException = null;
    // Message text (from the PM3 output strings) onto the MDB error it stands for; built once.
    private static Map<String, MDBCommonToolException.eCommonToolExceptionErrors> ErrorMap = null;

    public PM3Exceptions() {
    }

    public PM3Exceptions(String Message, Type type) {
        super(Message);
        // super also keeps the message, so getMessage returns it for MINOR. A null type records
        // nothing more.
        if (type == Type.MAJOR) {
            AddMajorException(Message);
        } else if (type == Type.MINOR) {
            AddMinorExceptionString(Message);
        }
    }

    public void AddMinorExceptionString(String Description) {
        MinorExceptions.add(Description);
    }

    /**
     * Only the first major exception is kept; later ones are ignored.
     */
    public void AddMajorException(String Description) {
        if (!IsMajorException) {
            MajorException = Description;
            IsMajorException = true;
            // Matched on the exact text, so a message with extra detail, or a null one, gets no
            // MDB exception.
            MDBCommonToolException.eCommonToolExceptionErrors Err = GetErrorMap().get(Description);
            if (Err != null) {
                MDBException = new MDBCommonToolException(Description, Err);
            }
        }
    }

    public boolean HasMDBException() {
        return MDBException != null;
    }

    public MDBCommonToolException GetMDBException() {
        return MDBException;
    }

    /**
     * Synchronized, so concurrent first calls build the map only once. A missing bundle leaves the
     * map empty, and it is never rebuilt.
     */
    private static synchronized Map<String, MDBCommonToolException.eCommonToolExceptionErrors> GetErrorMap() {
        if (ErrorMap == null) {
            ErrorMap = new HashMap<String, MDBCommonToolException.eCommonToolExceptionErrors>();
            try {
                ResourceBundle Bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/PM3/PM3OutputMsgStrings");
                String[][] Keys = {
                    {"FAILED_DOWNLOADING_FIRMWARE", "INCOMPATIBLE_FIRMWARE"},
                    {"BULK_ERASE_FAILED", "FAILED_BULK_ERASE"},
                    {"NO_COMMUNICATION_WITH_PROGRAMMER", "NO_TOOL_COMMUNICATION"},
                    {"PM3_BUSY", "TOOL_BUSY"},
                    {"FAILED_2_PGM_DEVICE", "FAILED"},
                };
                for (String[] K : Keys) {
                    // Empty texts are skipped so an empty message never maps to an error.
                    if (Bundle.containsKey(K[0]) && !Bundle.getString(K[0]).isEmpty()) {
                        // K[1] must name an eCommonToolExceptionErrors constant: valueOf throws
                        // otherwise, and only MissingResourceException is caught. When two keys
                        // have the same text, the later key wins.
                        ErrorMap.put(Bundle.getString(K[0]), MDBCommonToolException.eCommonToolExceptionErrors.valueOf(K[1]));
                    }
                }
            } catch (MissingResourceException Ex) {
                // Without the strings no message maps to an MDB error.
            }
        }
        return ErrorMap;
    }

    /**
     * @return a copy of the warnings, null if there are none
     */
    public Queue<String> GetMinorExceptions() {
        if (MinorExceptions.isEmpty()) {
            return null;
        }
        return new LinkedList<String>(MinorExceptions);
    }

    public boolean IsMajor() {
        return IsMajorException;
    }

    /**
     * @return the major exception, null if there is none
     */
    public String GetMajorException() {
        return IsMajorException ? MajorException : null;
    }

    @Override
    public String getMessage() {
        // With no major exception this falls back to the constructor message, which is null for
        // the no-argument constructor.
        return IsMajorException ? MajorException : super.getMessage();
    }
}
