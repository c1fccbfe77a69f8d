package com.microchip.mplab.modules.mcc.common.filter;

import com.microchip.mplab.modules.pcg.core.ui.utils.EntryFilter;

/**
 * Filter for integer values between a min and a max value.
 *
 * <p>
 * The filter is checked on the keystroke basis. </p> <p>
 * Usage: </p>
 * <pre>
 * jTextField1.setDocument(new IntegerEntryRangeFilter(0, 255) {
 *                public void fireNumericEntryEvent(String text) {
 *                    System.out.println("Typed '" + text +"'");
 *                }
 *            });
 *
 * jTextField2.setDocument(new IntegerEntryRangeFilter(0, 255) {
 *                public boolean test(String text) {
 *                    if (text.equals("0")) return false;
 *                    return super.test(text);
 *                }
 *           });
 *
 * jTextField3.setDocument(new IntegerEntryRangeFilter(0, 255) {
 *           public boolean test(String text) {
 *                if (text.equals("0")) return true;
 *                return super.test(text);
 *           }
 *       });
 * </pre>
 *
 * <p>
 * TODO: Add a protected method to generate the resulting string
 * </p>
 */
public abstract class IntegerEntryRangeFilter extends EntryFilter {

    private int min;
    private int max;
    private boolean isEmpty;

    /**
     * Default constructor of a {@code IntegerEntryRangeFilter}
     *
     * @param min the low boundary within the range {@code min, max}
     * @param max the high boundary within the range {@code min, max}
     */
    public IntegerEntryRangeFilter(final int min, final int max) {
        super();
        this.min = min;
        this.max = max;
    }

    /**
     * Default test method for the {@code IntegerEntryRangeFilter}
     *
     * @param text the input string to test
     * @return true if the input string is allow, false otherwise
     */
    protected boolean test(final String text) {
        // An empty field or a bare "0x" prefix is accepted as partial input and flagged through
        // isEmpty.
        if (text.equals("") || text.equals("0x")) {
            isEmpty = true;
            return true;
        } else {
            int value;
            isEmpty = false;
            try {
                // Any text containing "0x" is read as hex after its first two characters, so
                // "0x1F" gives 31 and "10x" fails to parse and is rejected.
                if (text.contains("0x")) {
                    if (text.equalsIgnoreCase("0x")) {
                        value = 0x0;
                    } else {
                        value = Integer.parseInt(text.substring(0x2), 0x10);
                    }
                } else {
                    value = Integer.parseInt(text);
                }
                // Both bounds are inclusive, so with the range 0 to 255, "255" passes and "256"
                // fails.
                return (value >= min) && (value <= max);
            } catch (NumberFormatException ex) {
                return false;
            }
        }
    }

    /**
     * Reflects only the most recent call to test.
     */
    public boolean isEmpty() {
        return isEmpty;
    }
}
