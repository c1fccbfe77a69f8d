/*
 * Looks up the exception package's localized message texts through NbBundle, with one static
 * method per key; each method passes its arguments to that key's text as format parameters.
 */
package com.microchip.mplab.mdbcore.common.debug.exceptions;

import org.openide.util.NbBundle;

class Bundle {
    static String CALLER_FORMATTED_MESSAGE(Object Value) {
        return NbBundle.getMessage(Bundle.class, "CALLER_FORMATTED_MESSAGE", Value);
    }
    /**
     * MDBCommonExceptionTrapLogger fills these three parameters from one stack frame: the class
     * name, method name and line number of the code that asked for logging.
     */
    static String EXCEPTION_CALLER_LOCATION(Object className, Object methodName, Object lineNumber) {
        return NbBundle.getMessage(Bundle.class, "EXCEPTION_CALLER_LOCATION", className, methodName, lineNumber);
    }
    /**
     * The trap logger passes either a caller-supplied int or the ordinal of an exception's
     * internal error constant.
     */
    static String MSG_EXCEPTION_INTERNAL_CODE(Object nativeID) {
        return NbBundle.getMessage(Bundle.class, "MSG_EXCEPTION_INTERNAL_CODE", nativeID);
    }
    static String MSG_EXCEPTION_STACK_TRACE(Object originID, Object ExceptionMsg) {
        return NbBundle.getMessage(Bundle.class, "MSG_EXCEPTION_STACK_TRACE", originID, ExceptionMsg);
    }
    static String MSG_EXCEPTION_STACK_TRACE_TITLE() {
        return NbBundle.getMessage(Bundle.class, "MSG_EXCEPTION_STACK_TRACE_TITLE");
    }
    static String MSG_EXCEPTION_TRAP_LOG(Object className, Object locationMsg) {
        return NbBundle.getMessage(Bundle.class, "MSG_EXCEPTION_TRAP_LOG", className, locationMsg);
    }
    static String MSG_ORIGIN_EXCEPTION() {
        return NbBundle.getMessage(Bundle.class, "MSG_ORIGIN_EXCEPTION");
    }
    static String ORIGIN_EXCEPTION_NAME() {
        return NbBundle.getMessage(Bundle.class, "ORIGIN_EXCEPTION_NAME");
    }
    private void Bundle() {}
}
