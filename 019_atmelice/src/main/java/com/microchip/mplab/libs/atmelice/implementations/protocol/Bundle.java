/*
 * Turns fixed message keys into localized text for the protocol package. Each static method hands
 * one hard-coded key, plus any values it received, to NbBundle.getMessage with Bundle.class as the
 * anchor, so the text comes from the resource bundle named Bundle in this same package. No method
 * keeps state or checks its arguments; lookup and formatting are left entirely to NbBundle and
 * java.text.MessageFormat. Parameters are passed in declared order, so the first fills {0}, the
 * second {1}, and so on. The keys cover general protocol errors, per-family failure-code texts,
 * XPRG and SPI status texts, and length, size and memory-type checks.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

import org.openide.util.NbBundle;

/**
 * Package-private, and its lookup methods are package-private and static, so only classes in this
 * protocol package can call them, and no instance is needed to do so.
 */
class Bundle {

    /**
     * Takes no arguments, so NbBundle returns the stored string as it is, without passing it
     * through MessageFormat. Braces and single quotes in this kind of text therefore appear
     * literally in the result.
     */
    static String CRCCheckReturnedBadDataPacket() {
        return NbBundle.getMessage(Bundle.class, "CRCCheckReturnedBadDataPacket");
    }

    /**
     * A missing key is not caught here. The lookup throws java.util.MissingResourceException when
     * this method runs, so a key renamed in the bundle but not here fails only at the call sites
     * that reach it, never at class loading.
     */
    static String CommandExecutionFailed() {
        return NbBundle.getMessage(Bundle.class, "CommandExecutionFailed");
    }

    /**
     * First of the AVR8 generic failure texts, all of which take the single Failure_code as
     * argument {0}. A numeric code is formatted with the default locale's NumberFormat, so an
     * Integer 1234 prints as 1,234 in an English locale, while 5 prints as 5.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ACK_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ACK_ERROR", Failure_code);
    }

    /**
     * A null Failure_code does not fail here. MessageFormat writes the word null wherever the
     * stored text uses {0}.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_BOOT_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_BOOT_ERROR", Failure_code);
    }

    /**
     * The bundle is resolved for the default locale at the moment of the call. A localized variant
     * of Bundle that sits beside the base file is therefore picked up without any change to this
     * method.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_CLOCK_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_CLOCK_ERROR", Failure_code);
    }

    /**
     * If the stored text has no {0} placeholder, MessageFormat ignores the extra argument, and the
     * caller's code simply does not show in the message. No error is raised.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_COLLISION(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_COLLISION", Failure_code);
    }

    /**
     * Because this lookup has an argument, the stored text is a MessageFormat pattern. A single
     * quote there starts an escape, so an apostrophe must be written twice in the bundle to print
     * once. The argument-free lookups such as CRCCheckReturnedBadDataPacket do not follow this
     * rule.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_CRC_FAILURE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_CRC_FAILURE", Failure_code);
    }

    /**
     * The key is a plain string that the compiler does not check against the bundle. Adding a
     * failure code therefore means adding a method like this one and a bundle entry spelled
     * identically, including the EXC_ prefix and the family name.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_CS_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_CS_ERROR", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_DAISY_CHAIN_CONFIG(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_DAISY_CHAIN_CONFIG", Failure_code);
    }

    /**
     * Arguments that are neither numbers nor dates are rendered with toString(). If a caller
     * passes an enum constant instead of its numeric value, the constant's name appears in the
     * message.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_DAISY_CHAIN_TOO_LONG(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_DAISY_CHAIN_TOO_LONG", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_DW_PHY_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_DW_PHY_ERROR", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_EB_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_EB_ERROR", Failure_code);
    }

    /**
     * A Byte argument keeps its sign when formatted. A Byte whose bits are 0xF0 holds -16 and
     * prints as -16, not 240, so callers that want the unsigned value must widen it before
     * calling.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_FRAMING_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_FRAMING_ERROR", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_BREAKPOINT(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_BREAKPOINT", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_ID(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_ID", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_MEMORY_RANGE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_MEMORY_RANGE", Failure_code);
    }

    /**
     * Grouping separators come from the default formatter for {0}. A pattern written as
     * {0,number,#} in the bundle would print 1234 without the separator, and that needs no code
     * change here.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_OCD_STATUS(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_OCD_STATUS", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_STATE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_STATE", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_VALUE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_ILLEGAL_VALUE", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_ADDRESS(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_ADDRESS", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_ALIGNMENT(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_ALIGNMENT", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_CLOCK_SPEED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_CLOCK_SPEED", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_CONFIG(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_CONFIG", Failure_code);
    }

    /**
     * Resource keys are case-sensitive, so the upper-case suffix after AVR8_FAILURE_ must match
     * the bundle entry exactly. A key that differs only in case is treated as missing.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_MEMTYPE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_MEMTYPE", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_PHYSICAL_STATE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_PHYSICAL_STATE", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_SIZE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_INVALID_SIZE", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_ERROR", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_INIT_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_INIT_ERROR", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_TIMEOUT(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_TIMEOUT", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_VERSION(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAGM_VERSION", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAG_BIT_BANGER_TIMEOUT(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAG_BIT_BANGER_TIMEOUT", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAG_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_JTAG_ERROR", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_KEY_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_KEY_ERROR", Failure_code);
    }

    /**
     * Like every method in this family, this returns the formatted text and throws nothing of its
     * own. Turning the text into an exception, if wanted, is left to the caller.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NOT_ATTACHED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NOT_ATTACHED", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NOT_IMPLEMENTED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NOT_IMPLEMENTED", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NOT_SUPPORTED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NOT_SUPPORTED", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_DEVICE_FOUND(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_DEVICE_FOUND", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_OCD_CONTROL(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_OCD_CONTROL", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_TARGET_POWER(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_TARGET_POWER", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_VOUT_SET(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NO_VOUT_SET", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NVM_DISABLE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NVM_DISABLE", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NVM_ENABLE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_NVM_ENABLE", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_OCD_LOCKED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_OCD_LOCKED", Failure_code);
    }

    /**
     * The OK code also takes Failure_code and formats it like the others, so callers can route
     * every code in this family through the same one-argument shape.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_OK(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_OK", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PARITY_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PARITY_ERROR", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PC_READ_FAILED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PC_READ_FAILED", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PDI_ENABLE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PDI_ENABLE", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PDI_TIMEOUT(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PDI_TIMEOUT", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PLEASE_TOGGLE_POWER(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_PLEASE_TOGGLE_POWER", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_READ_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_READ_ERROR", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_REGISTER_READ_FAILED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_REGISTER_READ_FAILED", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_TIMEOUT(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_TIMEOUT", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_TOO_MANY_BREAKPOINTS(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_TOO_MANY_BREAKPOINTS", Failure_code);
    }

    /**
     * The UNKNOWN text uses the same single argument as the named codes. This lets a caller fall
     * back to it with the raw code when no specific text applies, and still show that code.
     */
    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_UNKNOWN(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_UNKNOWN", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_VOUT_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_VOUT_ERROR", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_WRITE_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_WRITE_ERROR", Failure_code);
    }

    static String EXC_Avr8GenericFailureCodes_AVR8_FAILURE_WRITE_TIMEOUT(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Avr8GenericFailureCodes_AVR8_FAILURE_WRITE_TIMEOUT", Failure_code);
    }

    /**
     * Start of the coprocessor failure texts, again one Failure_code as {0}. These keys use
     * mixed-case suffixes such as InvalidId rather than upper-case constants, and the bundle entry
     * must use the same spelling.
     */
    static String EXC_CoprocessorFailureCodes_InvalidId(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_CoprocessorFailureCodes_InvalidId", Failure_code);
    }

    static String EXC_CoprocessorFailureCodes_NotAligned(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_CoprocessorFailureCodes_NotAligned", Failure_code);
    }

    static String EXC_CoprocessorFailureCodes_NotDetected(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_CoprocessorFailureCodes_NotDetected", Failure_code);
    }

    static String EXC_CoprocessorFailureCodes_NotInitialized(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_CoprocessorFailureCodes_NotInitialized", Failure_code);
    }

    static String EXC_CoprocessorFailureCodes_NotSupported(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_CoprocessorFailureCodes_NotSupported", Failure_code);
    }

    static String EXC_CoprocessorFailureCodes_NvmError(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_CoprocessorFailureCodes_NvmError", Failure_code);
    }

    /**
     * Even the Ok entry takes the code. Every coprocessor lookup shares the one-argument form, so
     * the same argument list works for any of them.
     */
    static String EXC_CoprocessorFailureCodes_Ok(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_CoprocessorFailureCodes_Ok", Failure_code);
    }

    static String EXC_CoprocessorFailureCodes_OutOfRange(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_CoprocessorFailureCodes_OutOfRange", Failure_code);
    }

    static String EXC_CoprocessorFailureCodes_TimedOut(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_CoprocessorFailureCodes_TimedOut", Failure_code);
    }

    /**
     * Text for coprocessor codes that have no specific entry. The code passed in is still
     * available to the text as {0}.
     */
    static String EXC_CoprocessorFailureCodes_UnknownError(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_CoprocessorFailureCodes_UnknownError", Failure_code);
    }

    /**
     * Start of the EDBG failure texts, each formatting Failure_code as {0}. The key suffix repeats
     * the constant name after the EDBG_FAILED_ prefix.
     */
    static String EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_ACTION(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_ACTION", Failure_code);
    }

    static String EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_FLAGS(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_FLAGS", Failure_code);
    }

    static String EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_FREQUENCY(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_FREQUENCY", Failure_code);
    }

    static String EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_GPIO_MODE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_GPIO_MODE", Failure_code);
    }

    static String EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_GPIO_PIN(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_GPIO_PIN", Failure_code);
    }

    static String EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_INTERVAL(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_INTERVAL", Failure_code);
    }

    static String EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_MAX_THRESHOLD(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_MAX_THRESHOLD", Failure_code);
    }

    static String EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_MIN_THRESHOLD(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_MIN_THRESHOLD", Failure_code);
    }

    static String EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_MODE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_MODE", Failure_code);
    }

    /**
     * A Long code is formatted by the same NumberFormat as an Integer. A value such as 70000 would
     * appear as 70,000 in an English locale.
     */
    static String EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_VOLTAGE_RANGE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_ILLEGAL_VOLTAGE_RANGE", Failure_code);
    }

    static String EXC_EdbgFailureCodes_EDBG_FAILED_NOT_SUPPORTED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_NOT_SUPPORTED", Failure_code);
    }

    /**
     * Fallback EDBG text. The code is kept as an argument so the value that matched no specific
     * entry can still be shown.
     */
    static String EXC_EdbgFailureCodes_EDBG_FAILED_UNKNOWN(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_EdbgFailureCodes_EDBG_FAILED_UNKNOWN", Failure_code);
    }

    /**
     * Start of the Jtagice3 housekeeping failure texts. Each one passes Failure_code as {0} under
     * a key that keeps the full HOUSEKEEPING_FAILED_ prefix.
     */
    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_KEY(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_KEY", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_INVALID_PARAMETER_VALUE", Failure_code);
    }

    /**
     * Several housekeeping keys share long common stems, such as the JTAG_DETECT_ group here. Only
     * the final word tells apart entries that differ in meaning, so copy the key exactly when
     * adding a neighbour.
     */
    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_ERROR", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_JTAGM_INIT_ERROR", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_NO_DEVICES", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_JTAG_DETECT_TOO_MANY_DEVICES", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NOT_SUPPORTED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NOT_SUPPORTED", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NO_TARGET_POWER(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_NO_TARGET_POWER", Failure_code);
    }

    /**
     * The OK entry of this family also receives the code, matching the shape of the error entries.
     */
    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OK(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OK", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FAILED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FAILED", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_FW_ERROR", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_MODE", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_OSCCAL_INVALID_PHYSICAL", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_READ_ERROR", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_CONFIG", Failure_code);
    }

    static String EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3HousekeepingFailureCodes_HOUSEKEEPING_FAILED_STATEMENT_TABLE_WRITE", Failure_code);
    }

    /**
     * Start of the Jtagice3 set/get failure texts, each with Failure_code as {0}. The family's
     * fallback key below ends in UNKNOWN without the SETGET_FAILURE_ prefix.
     */
    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_ILLEGAL_STATE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_ILLEGAL_STATE", Failure_code);
    }

    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_CLOCK_SPEED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_CLOCK_SPEED", Failure_code);
    }

    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_VALUE(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_INVALID_VALUE", Failure_code);
    }

    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_JTAGM_INIT_ERROR(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_JTAGM_INIT_ERROR", Failure_code);
    }

    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_IMPLEMENTED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_IMPLEMENTED", Failure_code);
    }

    static String EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_SUPPORTED(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_SETGET_FAILURE_NOT_SUPPORTED", Failure_code);
    }

    /**
     * Fallback set/get text. Its key breaks the family's naming pattern and must appear in the
     * bundle exactly as written here.
     */
    static String EXC_Jtagice3SetGetFailureCodes_UNKNOWN(Object Failure_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Jtagice3SetGetFailureCodes_UNKNOWN", Failure_code);
    }

    /**
     * Only failure-code text with two values: Failure_code fills {0} and Handler_code fills {1}.
     * With 3 and 7 the text gets 3 at {0} and 7 at {1}. Swapping the two at a call site swaps them
     * in the message, and nothing reports it.
     */
    static String EXC_Mk3FailureCodes_UNKNOWN(Object Failure_code, Object Handler_code) {
        return NbBundle.getMessage(Bundle.class, "EXC_Mk3FailureCodes_UNKNOWN", Failure_code, Handler_code);
    }

    /**
     * Start of the XPRG status texts. None of them takes an argument, so each returns fixed text
     * with no status value in it, and the text is not run through MessageFormat.
     */
    static String EXC_XPRG_ERR_COLLISION() {
        return NbBundle.getMessage(Bundle.class, "EXC_XPRG_ERR_COLLISION");
    }

    static String EXC_XPRG_ERR_FAILED() {
        return NbBundle.getMessage(Bundle.class, "EXC_XPRG_ERR_FAILED");
    }

    static String EXC_XPRG_ERR_ILLEGAL_PARAM() {
        return NbBundle.getMessage(Bundle.class, "EXC_XPRG_ERR_ILLEGAL_PARAM");
    }

    /**
     * The XPRG OK entry is fixed text like its neighbours. Nothing distinguishes success from
     * failure here; that choice belongs to the caller.
     */
    static String EXC_XPRG_ERR_OK() {
        return NbBundle.getMessage(Bundle.class, "EXC_XPRG_ERR_OK");
    }

    static String EXC_XPRG_ERR_TIMEOUT() {
        return NbBundle.getMessage(Bundle.class, "EXC_XPRG_ERR_TIMEOUT");
    }

    static String EXC_XPRG_ERR_UNKNOWN_COMMAND() {
        return NbBundle.getMessage(Bundle.class, "EXC_XPRG_ERR_UNKNOWN_COMMAND");
    }

    /**
     * Fixed text for an empty Mk3 reply. It carries no length or command detail, because this
     * method takes none.
     */
    static String EmptyMk3Response() {
        return NbBundle.getMessage(Bundle.class, "EmptyMk3Response");
    }

    static String EmptyResponseWhenSendingCommand() {
        return NbBundle.getMessage(Bundle.class, "EmptyResponseWhenSendingCommand");
    }

    /**
     * Fixed text for an empty TPI reply. Like the other argument-free lookups it cannot fail on
     * bad input, only on a missing key.
     */
    static String EmptyTpiResponseReceived() {
        return NbBundle.getMessage(Bundle.class, "EmptyTpiResponseReceived");
    }

    /**
     * Read_status fills {0} and Expected_status fills {1}, so the value actually read comes first.
     * A read status of 2 against an expected 0 gives 2 at {0} and 0 at {1}.
     */
    static String EndStatusReadingMemoryNotSuccessful(Object Read_status, Object Expected_status) {
        return NbBundle.getMessage(Bundle.class, "EndStatusReadingMemoryNotSuccessful", Read_status, Expected_status);
    }

    static String InvalidSignonSignature() {
        return NbBundle.getMessage(Bundle.class, "InvalidSignonSignature");
    }

    /**
     * The key keeps the class-style prefix Mk3CoprocessorProtocol_ joined by an underscore. Unlike
     * the SPI keys below, this underscore is part of the stored key itself.
     */
    static String Mk3CoprocessorProtocol_UnexpectedStatusResponseLength() {
        return NbBundle.getMessage(Bundle.class, "Mk3CoprocessorProtocol_UnexpectedStatusResponseLength");
    }

    /**
     * No count is passed in, so the 1 and 256 bounds exist only in the key name and the stored
     * text. The range check has to be done by the caller before it asks for this message.
     */
    static String NumberOfBytesToReadMustBeBetween1and256() {
        return NbBundle.getMessage(Bundle.class, "NumberOfBytesToReadMustBeBetween1and256");
    }

    /**
     * Same pattern as the read-size text, with 512 as the bound named in the key. This method
     * checks nothing itself.
     */
    static String NumberOfBytesToWriteMustBeBetween1and512() {
        return NbBundle.getMessage(Bundle.class, "NumberOfBytesToWriteMustBeBetween1and512");
    }

    /**
     * Response_code fills {0}. A Short or Integer code is formatted with locale grouping, just
     * like the failure codes.
     */
    static String SelfTestFailed(Object Response_code) {
        return NbBundle.getMessage(Bundle.class, "SelfTestFailed", Response_code);
    }

    /**
     * Fixed text with no argument, so the rejected parameter value is not part of the message.
     */
    static String SetParameter_ParameterValueLessThan4() {
        return NbBundle.getMessage(Bundle.class, "SetParameter_ParameterValueLessThan4");
    }

    /**
     * Three values in order: Command_context as {0}, bytes received as {1}, bytes expected as {2}.
     * For a context "read" with 2 received out of 4 expected, the text gets read, 2 and 4 in those
     * slots.
     */
    static String ShortResponseReceived(Object Command_context, Object Number_of_bytes_received,
            Object Number_of_bytes_expected) {
        return NbBundle.getMessage(Bundle.class, "ShortResponseReceived", Command_context, Number_of_bytes_received,
                Number_of_bytes_expected);
    }

    /**
     * The stored key has a dot after SpiProgrammingProtocolResponses. The method name uses an
     * underscore in its place because a dot is not allowed in a Java identifier, so the bundle
     * entry must keep the dot.
     */
    static String SpiProgrammingProtocolResponses_SPI_STATUS_BAUD_INVALID() {
        return NbBundle.getMessage(Bundle.class, "SpiProgrammingProtocolResponses.SPI_STATUS_BAUD_INVALID");
    }

    static String SpiProgrammingProtocolResponses_SPI_STATUS_CLOCK_ERROR() {
        return NbBundle.getMessage(Bundle.class, "SpiProgrammingProtocolResponses.SPI_STATUS_CLOCK_ERROR");
    }

    static String SpiProgrammingProtocolResponses_SPI_STATUS_CMD_FAILED() {
        return NbBundle.getMessage(Bundle.class, "SpiProgrammingProtocolResponses.SPI_STATUS_CMD_FAILED");
    }

    /**
     * Fixed SPI status text. The dotted key form is shared by every SPI lookup here.
     */
    static String SpiProgrammingProtocolResponses_SPI_STATUS_CMD_OK() {
        return NbBundle.getMessage(Bundle.class, "SpiProgrammingProtocolResponses.SPI_STATUS_CMD_OK");
    }

    static String SpiProgrammingProtocolResponses_SPI_STATUS_CMD_TOUT() {
        return NbBundle.getMessage(Bundle.class, "SpiProgrammingProtocolResponses.SPI_STATUS_CMD_TOUT");
    }

    static String SpiProgrammingProtocolResponses_SPI_STATUS_CMD_UNKNOWN() {
        return NbBundle.getMessage(Bundle.class, "SpiProgrammingProtocolResponses.SPI_STATUS_CMD_UNKNOWN");
    }

    static String SpiProgrammingProtocolResponses_SPI_STATUS_PHY_ERROR() {
        return NbBundle.getMessage(Bundle.class, "SpiProgrammingProtocolResponses.SPI_STATUS_PHY_ERROR");
    }

    static String SpiProgrammingProtocolResponses_SPI_STATUS_RDY_BSY_TOUT() {
        return NbBundle.getMessage(Bundle.class, "SpiProgrammingProtocolResponses.SPI_STATUS_RDY_BSY_TOUT");
    }

    /**
     * Only SPI status text with an argument. Status_code fills {0}, so an unmatched status value
     * can still be shown.
     */
    static String SpiProgrammingProtocolResponses_UNKNOWN(Object Status_code) {
        return NbBundle.getMessage(Bundle.class, "SpiProgrammingProtocolResponses.UNKNOWN", Status_code);
    }

    /**
     * The received length fills {0} and the expected length {1}. A 3-byte packet where 5 were
     * expected gives 3 at {0} and 5 at {1}.
     */
    static String UnexpectedLengthOfPCPacket(Object Length_of_PC_packet, Object Expected_length_of_PC_packet) {
        return NbBundle.getMessage(Bundle.class, "UnexpectedLengthOfPCPacket", Length_of_PC_packet, Expected_length_of_PC_packet);
    }

    /**
     * Response_code fills {0}. Null or non-numeric values follow the same MessageFormat rules as
     * the failure codes: null prints as null, and other objects print via toString().
     */
    static String UnexpectedMk3Response(Object Response_code) {
        return NbBundle.getMessage(Bundle.class, "UnexpectedMk3Response", Response_code);
    }

    /**
     * Command_context is {0}, the received Response_code {1}, and Expected_response_code {2}.
     * Received comes before expected, as in most two-value checks in this class.
     */
    static String UnexpectedResponse(Object Command_context, Object Response_code, Object Expected_response_code) {
        return NbBundle.getMessage(Bundle.class, "UnexpectedResponse", Command_context, Response_code, Expected_response_code);
    }

    /**
     * Same received-then-expected order as UnexpectedResponse, but without a command context:
     * received is {0} and expected is {1}.
     */
    static String UnexpectedResponseReceived(Object Response_received, Object Response_expected) {
        return NbBundle.getMessage(Bundle.class, "UnexpectedResponseReceived", Response_received, Response_expected);
    }

    /**
     * Takes four values. Command_context is {0}, Status_code {1}, Expected_status_code {2} and
     * Human_readable_status_code {3}, in that order.
     */
    static String UnexpectedStatusCode(Object Command_context, Object Status_code, Object Expected_status_code, Object Human_readable_status_code) {
        return NbBundle.getMessage(Bundle.class, "UnexpectedStatusCode", Command_context, Status_code, Expected_status_code, Human_readable_status_code, new Object[]{});
    }

    /**
     * Status_received is {0}, Status_expected {1} and Status_text {2}. Status_text is a value
     * passed in by the caller, so any text can be supplied for the third slot.
     */
    static String UnexpectedStatusReceived(Object Status_received, Object Status_expected, Object Status_text) {
        return NbBundle.getMessage(Bundle.class, "UnexpectedStatusReceived", Status_received, Status_expected, Status_text);
    }

    /**
     * Fixed generic text with no argument. This is the only lookup here whose key names no
     * specific failure.
     */
    static String UnknownError() {
        return NbBundle.getMessage(Bundle.class, "UnknownError");
    }

    /**
     * First of four memory-type texts that differ only in key. Each formats Memory_type as {0}, so
     * the caller must pick the method matching the operation it reports.
     */
    static String UnknownMemoryTypePassedToProgram(Object Memory_type) {
        return NbBundle.getMessage(Bundle.class, "UnknownMemoryTypePassedToProgram", Memory_type);
    }

    static String UnknownMemoryTypePassedToProgramMem(Object Memory_type) {
        return NbBundle.getMessage(Bundle.class, "UnknownMemoryTypePassedToProgramMem", Memory_type);
    }

    static String UnknownMemoryTypePassedToRead(Object Memory_type) {
        return NbBundle.getMessage(Bundle.class, "UnknownMemoryTypePassedToRead", Memory_type);
    }

    /**
     * The Mem-suffixed read variant uses its own key. Changing the text for one of the four
     * memory-type messages does not affect the other three.
     */
    static String UnknownMemoryTypePassedToReadMem(Object Memory_type) {
        return NbBundle.getMessage(Bundle.class, "UnknownMemoryTypePassedToReadMem", Memory_type);
    }

    /**
     * The voltage value is formatted with the locale's NumberFormat, which shows at most three
     * fraction digits by default. A Double 3.14159 prints as 3.142, and 1234.5 prints as 1,234.5
     * in an English locale.
     */
    static String VoltageOutOfRange(Object The_selected_voltage_level) {
        return NbBundle.getMessage(Bundle.class, "VoltageOutOfRange", The_selected_voltage_level);
    }

    /**
     * Argument order differs from the length checks above: the expected checksum length is {0} and
     * the actual length is {1}. Expecting 4 bytes and getting 2 gives 4 at {0} and 2 at {1}.
     */
    static String WrongChecksumSize(Object Expected_length_of_checksum_, Object actual_length_of_checksum) {
        return NbBundle.getMessage(Bundle.class, "WrongChecksumSize", Expected_length_of_checksum_, actual_length_of_checksum);
    }

    /**
     * Also expected-first, matching WrongChecksumSize: the expected bootloader key length fills
     * {0} and the actual length fills {1}.
     */
    static String WrongKeySize(Object Expected_length_of_bootloader_key, Object actual_length_of_bootloader_key) {
        return NbBundle.getMessage(Bundle.class, "WrongKeySize", Expected_length_of_bootloader_key, actual_length_of_bootloader_key);
    }

    /**
     * Fixed text with no argument. The actual and expected response lengths are not included;
     * ShortResponseReceived is the lookup that carries those numbers.
     */
    static String WrongResponseLengthWhenSendingCommand() {
        return NbBundle.getMessage(Bundle.class, "WrongResponseLengthWhenSendingCommand");
    }

    private void Bundle() {
    }
}
