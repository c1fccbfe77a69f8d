/*
 * Accepts a trace line count that parses as a number and does not exceed MAX_VALUE; a larger count
 * sets why.
 */
package com.microchip.mplab.mdbcore.RealICETool.opt;

import com.microchip.mplab.mdbcore.OptSupport.NumberOptionValidator;

    public class RINumberOfTraceLinesOptionValidator extends NumberOptionValidator {
        private final int MAX_VALUE = 165000000;

        public boolean isValid(String s) {
            boolean res = false;
            res = isNumberValid(s);
            if(res) {
                // The limit is inclusive, so exactly 165000000 is allowed.
                if(value > MAX_VALUE) {
                    res = false;
                    why = "Number of lines must be less or equal than " + Integer.toString(MAX_VALUE);
                }
            }
            return res;
        }
    }
