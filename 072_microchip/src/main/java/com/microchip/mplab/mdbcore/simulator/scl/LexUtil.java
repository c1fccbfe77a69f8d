/*
 * Converts lexer token text into values: bit-string literals into strings of binary digits, based
 * and decimal integer literals into Long with an optional exponent, real literals into double, and
 * quoted strings into their contents. It also advances the data store's current line number.
 * Underscores are stripped before parsing.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

public class LexUtil {
    private final boolean DEBUG_ON = false;

    private SCLDataStore dataStore = null;

    public LexUtil(SCLDataStore sclDataStore) {
        dataStore = sclDataStore;
    }

    public void incrementCurrentLineNumber() {
        dataStore.setCurrentLineNumber(dataStore.getCurrentLineNumber() + 1);
    }

    public String decodeBitStrLitB(String token) {
        return token.replaceAll("[bB\"_]", "");
    }

    /**
     * Parses as an int, so leading zero bits are dropped, e.g. O"017" gives "1111", and a value
     * beyond the int range throws NumberFormatException.
     */
    public String decodeBitStrLitO(String token) {
        return Integer.toBinaryString(Integer.parseInt(
            token.replaceAll("[oO\"_]", ""), 8));
    }

    public String decodeBitStrLitX(String token) {
        return Integer.toBinaryString(Integer.parseInt(
            token.replaceAll("[xX\"_]", ""), 16));
    }

    /**
     * Expects base#digits#exponent, e.g. 16#FF#2 gives 255 times 16 squared, 65280.
     */
    public Long decodeBaseLitInt(String token) {
        Long retVal = 0L;
        // get rid of anything we don't want
        String tempStr = token.replaceAll("_", "");
        // get the position of the delimiters
        int firstPound = tempStr.indexOf('#');
        int secondPound = tempStr.lastIndexOf('#');
        int plus = tempStr.lastIndexOf('+');
        // get the base
        String baseStr = tempStr.substring(0, firstPound);
        int base = Integer.parseInt(baseStr);
        // extract the number to convert
        String numberStr = tempStr.substring(firstPound + 1, secondPound);
        retVal = Long.parseLong(numberStr, base);
        // multiply if there is an exponent
        if (secondPound != -1) {
            String exponentStr = tempStr.substring(secondPound + 1);
            // When a '+' is present, the exponent is read from the text after the last '+'.
            if (plus != -1) {
                exponentStr = tempStr.substring(plus + 1);
            }
            if (exponentStr.length() > 0) {
                int exponent = Integer.parseInt(exponentStr);
                retVal = retVal * (long)Math.pow(base, exponent);
            }
        }
        return retVal;
    }

    public Long decodeDecLitInt(String token) {
        Long retVal = 0L;
        // get rid of anything we don't want
        String tempStr = token.replaceAll("_", "");
        // For example 1_2E3 becomes 12E3, giving 12 times 10 cubed, 12000; with 12E+3 the exponent
        // is read after the '+'.
        int expPos = tempStr.toUpperCase().indexOf('E');
        int plusPos = tempStr.lastIndexOf('+');
        // extract the number
        String numberStr = tempStr;
        if (expPos != -1) {
            numberStr = tempStr.substring(0, expPos);
        }
        retVal = Long.parseLong(numberStr);
        // multiply if there is an exponent
        if (expPos != -1) {
            expPos += 1;
            if (plusPos != -1) {
                expPos = plusPos + 1;
            }
            String exponentStr = tempStr.substring(expPos);
            if (exponentStr.length() > 0) {
                int exponent = Integer.parseInt(exponentStr);
                retVal = retVal * (long)Math.pow(10, exponent);
            }
        }
        return retVal;
    }

    public double decodeDecLitReal(String token) {
        return Double.parseDouble(token.replaceAll("_", ""));
    }

    /**
     * Drops the first and last characters as quotes and turns each doubled quote into one, e.g.
     * "a""b" gives a"b.
     */
    public String decodeQString(String token) {
        return token.substring(1, token.length() - 1).replaceAll("\"\"", "\"");
    }

    public Long decodeHexLitInt(String token) {
        return Long.parseLong(token.replaceAll("_", ""), 16);
    }

    public void debug(int token, String val) {
    }
}
