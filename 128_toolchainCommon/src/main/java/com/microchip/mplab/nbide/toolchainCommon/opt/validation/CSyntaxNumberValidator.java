package com.microchip.mplab.nbide.toolchainCommon.opt.validation;

import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

public class CSyntaxNumberValidator extends NumberOptionValidator {

    @Override
    public boolean isValid(String number) {
        return isNumberValid(number);
    }

    /**
     * <p>
     * Validates a basic number with C style syntax: <br/> " 123" is decimal
     * <br/>" 0x123" is hexadecimal
     * <br/>" 0123 is octal
     * <br/></p>
     *
     * @param s The number to validate.
     * @return If @param s is decimal, hexadecimal or octal, and it is a valid
     * integer representation, set @protected boolean isValid to
     * true.<br/>Otherwise, set the value to false.<br/>
     */
    public boolean isNumberValid(String s) {

        // Copies the result into the inherited state so that the why and value fields match the
        // last call.
        NumberValidationInfo res = basicIsNumberValid(s);
        isValid = res.isValid();
        why = res.getWhy();
        value = res.getValue();
        return isValid;
    }

    /**
     * Static and free of side effects, so the range and sequence validators can reuse it without
     * touching a validator instance.
     */
    public static NumberValidationInfo basicIsNumberValid(String s) {
        boolean localIsValid = false;
        long localValue = 0;
        String localWhy = "";
        int radix = 10;
        // Lower-casing lets a "0X" prefix and upper-case hex digits be accepted; a null input
        // throws here.
        s = s.trim().toLowerCase();
        try {
            if (s.length() == 0) {
                // special case: we accept empty strings as valid (which evaluate to zero)
                localIsValid = true;
                localValue = 0;
            }else {
                if (s.startsWith("0x")) {
                    radix = 16;
                    // A bare "0x" leaves an empty string, which parseLong rejects, so the value is
                    // reported as invalid.
                    s = s.substring(2);
                } else if (s.startsWith("0")) {
                    radix = 8;
                    if (s.length() > 1){
                        s = s.substring(1);
                    }
                }


                // Leading signs are still accepted, so "-5" is valid; values outside the long
                // range give the format error.
                localValue = Long.parseLong(s, radix);

                localIsValid = true;
            }
        } catch (NumberFormatException ex) {
            localIsValid = false;
            localWhy = "Incorrect number format";
            if (localWhy != null) {
                localWhy = localWhy + " for radix " + Integer.toString(radix);
            }
        }
        return new NumberValidationInfo(localWhy, localIsValid, localValue);
    }

    /**
     * Applies the same prefix rules as basicIsNumberValid, but maps any invalid input to 0 instead
     * of reporting it.
     */
    public long toLong(String s) {
        long v = 0;
        int radix = 10;
        s = s.trim().toLowerCase();
        try{
            if (s.length() == 0){
                // special case: we accept empty strings as valid (which evaluate to zero)
                v = 0;
            } else {

                if (s.startsWith("0x")) {
                    radix = 16;
                    s = s.substring(2);
                } else if (s.startsWith("0")) {
                    radix = 8;
                    if (s.length() > 1) {
                        s = s.substring(1);
                    }
                }
                v = Long.parseLong(s, radix);
            }
        } catch (NumberFormatException ex) {
            v = 0;
        }
        return v;
    }
}
