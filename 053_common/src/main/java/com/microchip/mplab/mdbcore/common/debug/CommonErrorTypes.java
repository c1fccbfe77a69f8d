/*
 * Builds 64-bit result codes by packing a severity bit, a facility number and a code number, with
 * one static factory for each named error or success code. Each factory calls MAKE_RESULT afresh
 * rather than caching, so results are compared by value.
 */
package com.microchip.mplab.mdbcore.common.debug;

public final class CommonErrorTypes {

    // A private Constructor prevents any other class from instantiating.
    private CommonErrorTypes() {
    }
    public static void e() {
    }
    static final long SEVERITY_ERROR = 1;
    static final long SEVERITY_SUCCESS = 0;

    static final long FACILITY_ITF = 4;
    static final long FACILITY_MPLAB = 1501;

    /**
     * Severity lands in bit 31, facility in bits 16 to 30 and code in bits 0 to 15, joined with OR
     * and no masking, so fac must stay below 32768 and code below 65536 or they spill into the
     * next field. Because the shifts happen on a long, bit 31 does not make the result negative:
     * (1, 1501, 100) gives 0x80000000 | 0x05DD0000 | 0x64 = 0x85DD0064, which is 2245853284.
     */
    static final long MAKE_RESULT(long sev, long fac, long code) {

        return ((sev << 31)
                | (fac << 16)
                | code);

    }

    public static final long MP_E_COMPONENTNOTFOUND() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 100);
    }

    public static final long MP_E_DEVICENOTSUPPORTED() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 101);
    }

    public static final long MP_E_INVALIDFILESTRUCTURE() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 102);
    }

    public static final long MP_E_INVALID_ADDRESS() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 103);
    }

    public static final long MP_E_DEVICENOTINITIALIZED() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 104);
    }

    public static final long E_INVALID_STRUCTURE() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 105);
    }

    public static final long E_OUTOFSCOPE() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 106);
    }

    public static final long E_NOTFOUND() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 107);
    }

    public static final long MP_E_ENDOFFILE() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 108);
    }

    public static final long MP_E_BADCHECKSUM() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 109);
    }

    public static final long MP_E_NOEDITORFORTYPE() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 110);
    }

    public static final long MP_E_EDITORNOTLOADED() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 111);
    }

    public static final long MP_E_FAILNOTHROW() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 112);
    }

    /**
     * Shares code 110 with MP_E_NOEDITORFORTYPE, but the facility keeps them apart: 0x8004006E
     * here against 0x85DD006E there.
     */
    public static final long E_TRUNCATED() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_ITF, 110);
    }

    /**
     * Severity 0 leaves bit 31 clear, so this gives 0x0004006F, which is 262255 and stays distinct
     * from E_TRUNCATED.
     */
    public static final long S_TRUNCATED() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_SUCCESS, CommonErrorTypes.FACILITY_ITF, 111);
    }

    public static final long MP_E_MULTIPLE_PATHS_FOR_FILE_LINE() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 113);
    }

    public static final long E_ELF_FILE_MISSING_DEBUG_ARANGES_SECTION() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 114);
    }
    
    public static final long E_FRAME_NOT_INITIALIZED() {
        return MAKE_RESULT(CommonErrorTypes.SEVERITY_ERROR, CommonErrorTypes.FACILITY_MPLAB, 115);
    }

}
