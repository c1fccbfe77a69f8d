/*
 * Turns a failure code reported by the AVR8 generic handler into an exception that carries a
 * localized message, and lets callers test which failure occurred. The static statusToString picks
 * a Bundle message for each known code, formatted with that code, and falls back to unknownError
 * with handler id 18 for any other value. The constructor computes that text once and hands the
 * code, the handler id and the text to the Mk3ProtocolException base. The predicates all go
 * through is, which compares only the low byte of the stored code, while statusToString matches
 * the whole int.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

public class Mk3Avr8GenericProtocolException extends Mk3ProtocolException {
    
    /**
     * Matches the full int, not its low byte: 0x110 does not reach the 0x10 case and ends in
     * default, although is(0x10) would be true for it. The known codes come in groups with gaps,
     * so values such as 0x1D to 0x1F or 0x26 to 0x30 also fall to default.
     */
    public static String statusToString(int failureCode) {
        switch (failureCode) {
            case 0x00:
                // The success code 0x00 still gets its own message, so an exception built from it
                // has readable text.
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_OK(failureCode);
            case 0x10:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_DW_PHY_ERROR(failureCode);
            case 0x11:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_INIT_ERROR(failureCode);
            case 0x12:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_ERROR(failureCode);
            case 0x13:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAG_ERROR(failureCode);
            case 0x14:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_VERSION(failureCode);
            case 0x15:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_TIMEOUT(failureCode);
            case 0x16:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAG_BIT_BANGER_TIMEOUT(failureCode);
            case 0x17:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PARITY_ERROR(failureCode);
            case 0x18:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_EB_ERROR(failureCode);
            case 0x19:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PDI_TIMEOUT(failureCode);
            case 0x1A:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_COLLISION(failureCode);
            case 0x1B:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PDI_ENABLE(failureCode);
            case 0x1C:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_FRAMING_ERROR(failureCode);
            case 0x20:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_DEVICE_FOUND(failureCode);
            case 0x21:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_CLOCK_ERROR(failureCode);
            case 0x22:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_TARGET_POWER(failureCode);
            case 0x23:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NOT_ATTACHED(failureCode);
            case 0x24:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_DAISY_CHAIN_TOO_LONG(failureCode);
            case 0x25:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_DAISY_CHAIN_CONFIG(failureCode);
            case 0x31:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_PHYSICAL_STATE(failureCode);
            case 0x32:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_STATE(failureCode);
            case 0x33:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_CONFIG(failureCode);
            case 0x34:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_MEMTYPE(failureCode);
            case 0x35:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_SIZE(failureCode);
            case 0x36:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_ADDRESS(failureCode);
            case 0x37:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_ALIGNMENT(failureCode);
            case 0x38:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_MEMORY_RANGE(failureCode);
            case 0x39:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_VALUE(failureCode);
            case 0x3A:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_ID(failureCode);
            case 0x3B:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_CLOCK_SPEED(failureCode);
            case 0x3C:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_TIMEOUT(failureCode);
            case 0x3D:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_OCD_STATUS(failureCode);
            case 0x40:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NVM_ENABLE(failureCode);
            case 0x41:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NVM_DISABLE(failureCode);
            case 0x42:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_CS_ERROR(failureCode);
            case 0x43:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_CRC_FAILURE(failureCode);
            case 0x44:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_OCD_LOCKED(failureCode);
            case 0x45:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_KEY_ERROR(failureCode);
            case 0x46:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_BOOT_ERROR(failureCode);
            case 0x47:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ACK_ERROR(failureCode);
            case 0x50:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_OCD_CONTROL(failureCode);
            case 0x51:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PLEASE_TOGGLE_POWER(failureCode);
            case 0x52:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_VOUT_SET(failureCode);
            case 0x53:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_VOUT_ERROR(failureCode);
            case 0x60:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PC_READ_FAILED(failureCode);
            case 0x61:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_REGISTER_READ_FAILED(failureCode);
            case 0x70:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_READ_ERROR(failureCode);
            case 0x71:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_WRITE_ERROR(failureCode);
            case 0x72:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_WRITE_TIMEOUT(failureCode);
            case 0x80:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_BREAKPOINT(failureCode);
            case 0x81:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_TOO_MANY_BREAKPOINTS(failureCode);
            case 0x90:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NOT_SUPPORTED(failureCode);
            case 0x91:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NOT_IMPLEMENTED(failureCode);                
            // Only the positive int 255 matches here; a byte 0xFF that was sign-extended to -1
            // does not match and ends in default.
            case 0xFF:
                return Bundle.EXC_Avr8GenericFailureCodes_AVR8_FAILURE_UNKNOWN(failureCode);
            default:
                // 18 is the AVR8 generic protocol handler
                return unknownError(failureCode, 18);
        }
    }
    
    /**
     * The handler id 18 passed to the base is the same id used by the default branch, so known and
     * unknown codes report the same handler.
     */
    public Mk3Avr8GenericProtocolException(int failureCode) {
        super(failureCode, 18, statusToString(failureCode));
    }    
    
    /**
     * Checks whether the failure code matches the one passed as a parameter.
     * Only the low byte of each code is compared.
     */
    public boolean is(int aAvr8GenericFailureCode) {
        // Masking both sides makes codes that differ only above bit 7 count as equal: a stored
        // code 0x144 and an argument of 0x44 give 0x44 on both sides, so the result is true.
        return (getFailureCode()&0xFF) == (aAvr8GenericFailureCode&0xFF);
    }
    
    /**
     * The non-short-circuit | calls is twice, but neither call has a side effect, so the result is
     * the same as with ||.
     */
    public boolean isDebugWirePhysicalError() {
        // debugWIRE PHY error or OCD locked
        return is(0x10) | is(0x44);
    }
    
    /**
     * True only for code 0x51; any other code, including 0x00, gives false.
     */
    public boolean isPleaseTogglePowerError() {
        return is(0x51);
    }
    
    /**
     * Returns true if debugging via the PDI interface on the chip failed
     * due to a timeout.
     */
    public boolean isPdiTimeoutError() {
        return is(0x19);
    }
    
    /**
     * 0x53 and the 0x52 checked by isNoVoutSetError are separate codes, so at most one of the two
     * predicates is true for a given exception.
     */
    public boolean isVoutError() {
        return is(0x53);
    }
    
    public boolean isNoVoutSetError() {
        return is(0x52);
    }

    /**
     * Code 0x44 also makes isDebugWirePhysicalError true, so an exception with that code answers
     * true to both predicates.
     */
    public boolean isChipInaccessibleError() {
        // OCD locked or CRC failure
        return (is(0x44)
                || is(0x43));
    }
    
}
