package com.microchip.mplab.mdbcore.simulator.opt;

import java.util.Comparator;
import java.util.regex.Matcher;

/**
 * Orders IDs by peripheral code, then by the numeric ordinal, so "UART2" sorts before "UART10".
 */
public class ComparePeriphID implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {

            // naturally sorts peripheral IDs using the embedded ordinal position
            // to break equivalence

        Matcher matcher1 = PeripheralMetaLoader.periphExpression.matcher(o1);
        Matcher matcher2 = PeripheralMetaLoader.periphExpression.matcher(o2);
        // When either string fails the pattern, plain string order is used for the pair.
        if (matcher1.matches() && matcher2.matches()) {
            // the argument string is a valid periph ID
            String periphCode1 = matcher1.group(1);
            String periphCode2 = matcher2.group(1);
            if (periphCode1.equals(periphCode2)) { // same peripheral type
                // compare by array order
                String periphOrdinal1 = matcher1.group(2);
                String periphOrdinal2 = matcher2.group(2);
                int compare1 = 0;
                int compare2 = 0;
                // A missing ordinal counts as 0, so "ADC" sorts before "ADC1".
                if (periphOrdinal1.isEmpty()) {
                    compare1 = 0;
                } else {
                    // Integer.valueOf throws NumberFormatException when a digit run is longer than
                    // an int can hold.
                    compare1 = Integer.valueOf(periphOrdinal1).intValue();
                }
                if (periphOrdinal2.isEmpty()) {
                    compare2 = 0;
                } else {
                    compare2 = Integer.valueOf(periphOrdinal2).intValue();
                }
                // Subtraction is exact here because both ordinals are non-negative ints.
                return compare1 - compare2;
            } else { // not same peripheral type
                return (periphCode1.compareTo(periphCode2));
            }
        } else {
            // at least one of the argument strings is not a valid periph ID
            return o1.compareTo(o2);
        }
    }
}
