/*
 * Checks integer text typed into a Swing text field against one or more inclusive ranges, and
 * rewrites the field in the chosen radix. Each constructor funnels into one of two full
 * constructors, which copy the ranges, work out the overall span, clamp the default and build the
 * hex padding format. verify parses decimal or "0x"-prefixed hex text and accepts it if any range
 * holds it. Accepted values become the remembered last value and are redisplayed, while rejected
 * text is replaced by that last value. Subclasses supply the two event hooks, which verify calls
 * on each outcome.
 */
package com.microchip.mplab.modules.mcc.common.verifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class IntegerInputVerifier extends InputVerifier implements ActionListener {

    /**
     * Bounds used by the no-argument constructor, so by default every parsable long is accepted.
     */
    public static long MAX_VALUE = Long.MAX_VALUE;
    public static long MIN_VALUE = Long.MIN_VALUE;
    public static int DECIMAL_DISPLAY = 10;
    public static int HEX_DISPLAY = 16;

    /**
     * Overall span of the ranges given at construction, used to clamp the default and to size hex
     * padding; verify itself checks only the ranges list.
     */
    private long max;
    private long min;
    private final long defaultValue;
    /**
     * Value put back into the field on invalid input, and compared against to decide whether a
     * valid entry is a change.
     */
    private long lastValue;
    private int displayRadix = 10;
    /**
     * Hex digit count of max when padding is requested, otherwise 0.
     */
    private int numZerosForPadding;
    /**
     * Format used only when displayRadix is HEX_DISPLAY.
     */
    private String formatString;

    private final ArrayList<InputRange> ranges = new ArrayList<>();

    public IntegerInputVerifier() {
        this(MIN_VALUE, MAX_VALUE, 0L);
    }

    public IntegerInputVerifier(InputRange range, long defaultValue) {
        this(range, defaultValue, DECIMAL_DISPLAY);
    }

    public IntegerInputVerifier(InputRange range, int defaultValue) {
        this(range, defaultValue, DECIMAL_DISPLAY);
    }

    public IntegerInputVerifier(ArrayList<InputRange> ranges, long defaultValue) {
        this(ranges, defaultValue, DECIMAL_DISPLAY);
    }

    public IntegerInputVerifier(ArrayList<InputRange> ranges, int defaultValue) {
        this(ranges, defaultValue, DECIMAL_DISPLAY);
    }

    public IntegerInputVerifier(long min, long max, long defaultValue) {
        this(min, max, defaultValue, DECIMAL_DISPLAY);
    }

    public IntegerInputVerifier(int min, int max, int defaultValue) {
        this((long) min, (long) max, (long) defaultValue, DECIMAL_DISPLAY);
    }

    public IntegerInputVerifier(ArrayList<InputRange> ranges, long defaultValue, int displayRadix) {
        this(ranges, defaultValue, displayRadix, false);
    }

    public IntegerInputVerifier(ArrayList<InputRange> ranges, int defaultValue, int displayRadix) {
        this(ranges, (long) defaultValue, displayRadix, false);
    }

    public IntegerInputVerifier(InputRange range, long defaultValue, int displayRadix) {
        this(range, defaultValue, displayRadix, false);
    }

    public IntegerInputVerifier(InputRange range, int defaultValue, int displayRadix) {
        this(range, defaultValue, displayRadix, false);
    }

    public IntegerInputVerifier(long min, long max, long defaultValue, int displayRadix) {
        this(min, max, defaultValue, displayRadix, false);
    }

    public IntegerInputVerifier(int min, int max, int defaultValue, int displayRadix) {
        this(min, max, defaultValue, displayRadix, false);
    }

    public IntegerInputVerifier(ArrayList<InputRange> ranges, int defaultValue, int displayRadix, boolean padLeading) {
        this(ranges, (long) defaultValue, displayRadix, padLeading);
    }

    /**
     * A radix other than 10 or 16 falls back to decimal. min and max become the lowest minimum and
     * highest maximum over all ranges: [0,10] and [20,30] give 0 and 30, so a default of 15 is
     * kept even though no range holds it, while 40 becomes 0. An empty list leaves both at 0.
     */
    public IntegerInputVerifier(ArrayList<InputRange> ranges, long defaultValue, int displayRadix, boolean padLeading) {
        if ((displayRadix != DECIMAL_DISPLAY) && (displayRadix != HEX_DISPLAY)) {
            displayRadix = DECIMAL_DISPLAY;
        }

        for (InputRange r : ranges) {
            this.ranges.add(r);
        }
        boolean first = true;
        for (InputRange r : this.ranges) {
            if (first || r.getMax() > max) {
                max = r.getMax();
            }
            if (first || r.getMin() < min) {
                min = r.getMin();
            }
            first = false;
        }

        if ((defaultValue > max) || (defaultValue < min)) {
            defaultValue = min;
        }

        // With padding, max 255 gives hex "ff", two digits, so the format is "%02x" and 10 is
        // shown as "0x0A".
        if (padLeading) {
            String maxHexString = Long.toHexString(max);
            numZerosForPadding = maxHexString.length();
            formatString = "%0" + numZerosForPadding + "x";
        } else {
            numZerosForPadding = 0;
            formatString = "%x";
        }

        this.defaultValue = defaultValue;
        this.lastValue = this.defaultValue;
        this.displayRadix = displayRadix;
    }

    /**
     * Same steps as the list constructor, but the span is taken directly from the single range.
     */
    public IntegerInputVerifier(InputRange range, long defaultValue, int displayRadix, boolean padLeading) {
        if ((displayRadix != DECIMAL_DISPLAY) && (displayRadix != HEX_DISPLAY)) {
            displayRadix = DECIMAL_DISPLAY;
        }

        this.ranges.add(range);
        max = range.getMax();
        min = range.getMin();

        if ((defaultValue > max) || (defaultValue < min)) {
            defaultValue = min;
        }

        if (padLeading) {
            String maxHexString = Long.toHexString(max);
            numZerosForPadding = maxHexString.length();
            formatString = "%0" + numZerosForPadding + "x";
        } else {
            numZerosForPadding = 0;
            formatString = "%x";
        }

        this.defaultValue = defaultValue;
        this.lastValue = this.defaultValue;
        this.displayRadix = displayRadix;
    }

    public IntegerInputVerifier(long min, long max, long defaultValue, int displayRadix, boolean padLeading) {
        this(new InputRange(min, max), defaultValue, displayRadix, padLeading);
    }

    public IntegerInputVerifier(int min, int max, int defaultValue, int displayRadix, boolean padLeading) {
        this(new InputRange(min, max), (long) defaultValue, displayRadix, padLeading);
    }

    public void updateLimits(long min, long max) {
        updateLimits(new InputRange(min, max));
    }

    public void updateLimits(int min, int max) {
        updateLimits(new InputRange(min, max));
    }

    /**
     * Each bound is read as hex when it contains "0x", with the first two characters dropped, and
     * as decimal otherwise. Text that does not parse throws NumberFormatException out of this
     * method.
     */
    public void updateLimits(String minS, String maxS) {
        long minss;
        if (minS.contains("0x")) {
            minss = Long.parseLong(minS.substring(2), 16);
        } else {
            minss = Long.parseLong(minS);
        }

        long maxss;
        if (maxS.contains("0x")) {
            maxss = Long.parseLong(maxS.substring(2), 16);
        } else {
            maxss = Long.parseLong(maxS);
        }
        updateLimits(new InputRange(minss, maxss));
    }

    /**
     * Replaces the ranges verify checks. min, max, the default and the padding width keep their
     * construction-time values.
     */
    public void updateLimits(InputRange range) {
        this.ranges.clear();
        this.ranges.add(range);
    }

    public void updateLimits(ArrayList<InputRange> ranges) {
        this.ranges.clear();
        for (InputRange r : ranges) {
            this.ranges.add(r);
        }
    }

    public void updateLastValue(long value) {
        this.lastValue = value;
    }

    public void updateLastValue(int value) {
        this.lastValue = value;
    }

    /**
     * Parses decimal only, so "0x1F" throws NumberFormatException.
     */
    public void updateLastValue(String value) {
        this.lastValue = Long.parseLong(value);
    }

    /**
     * Input that is not a JTextField is left untouched and reported invalid. Text is lowercased
     * and trimmed before parsing, so "0X1F" is read as hex.
     */
    @Override
    public boolean verify(JComponent input) {
        boolean isValid = false;
        boolean isParsable = true;
        long value = 0;
        int inputRadix = DECIMAL_DISPLAY;

        if (input instanceof JTextField) {
            JTextField comp = (JTextField) input;
            String text = comp.getText().toLowerCase();
            text = text.trim();
            // Text containing "0x" is read as hex after dropping its first two characters, and
            // inputRadix records this for the redisplay decision below.
            if (text.contains("0x")) {
                try {
                    value = Long.parseLong(text.substring(2), 16);
                    inputRadix = HEX_DISPLAY;
                } catch (NumberFormatException e) {
                    isParsable = false;
                }
            } else {
                try {

                    value = Long.parseLong(text);
                } catch (NumberFormatException e) {
                    isParsable = false;
                }
            }
            if (isParsable) {
                // The first range holding the value ends the search. With no ranges, or with
                // unparsable text, isValid stays false.
                for (Iterator<InputRange> rangeIterator = ranges.iterator(); rangeIterator.hasNext();) {
                    InputRange r = rangeIterator.next();
                    isValid = r.isValid(value);
                    if (isValid) {
                        break;
                    }
                }
            }

            if (isValid) {
                // The valid-value hook runs before lastValue and the field text are updated.
                if (value != this.lastValue) {
                    fireEventOnValidValue();
                    this.lastValue = value;
                    comp.setText(getFormattedValue(value));
                } else {
                    // An unchanged value is rewritten only if typed in the other radix: with last
                    // value 5 and hex display, typing "5" becomes "0x5", while typing "0x5" is
                    // left as typed.
                    if (inputRadix != displayRadix) {
                        comp.setText(getFormattedValue(value));
                    }
                }
            } else {
                // The field is restored before the invalid-value hook runs.
                comp.setText(getFormattedValue(this.lastValue));
                fireEventOnInvalidValue();
            }
        }
        return isValid;
    }

    public String getFormattedValue(long value) {
        if (displayRadix == HEX_DISPLAY) {
            // Hex output is prefixed and uppercased, so 255 without padding gives "0xFF".
            return "0x" + String.format(this.formatString, value).toUpperCase();
        } else {
            return Long.toString(value);
        }
    }

    /**
     * Accepts "0x" in either case, then formats in the current display radix.
     */
    public String getFormattedValue(String value) {
        if (value.toUpperCase().contains("0X")) {
            return getFormattedValue(Long.parseLong(value.substring(2), 16));
        } else {
            return getFormattedValue(Long.parseLong(value));
        }
    }

    public abstract void fireEventOnValidValue();

    public abstract void fireEventOnInvalidValue();

    /**
     * Pressing Enter runs the check through shouldYieldFocus without moving focus, then selects
     * the text for retyping.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JTextField source = (JTextField) e.getSource();
        shouldYieldFocus(source);
        source.selectAll();
    }

    /**
     * Inclusive range of longs. A max below min is raised to min, so InputRange(10, 5) holds only
     * 10.
     */
    public static class InputRange {

        private final long min;
        private final long max;

        public InputRange(int min, int max) {
            this((long) min, (long) max);
        }

        public InputRange(long min, long max) {
            if (max < min) {
                max = min;
            }
            this.min = min;
            this.max = max;
        }

        public long getMin() {
            return this.min;
        }

        public long getMax() {
            return this.max;
        }

        public boolean isValid(int value) {
            return (value <= this.max && value >= this.min);
        }

        public boolean isValid(long value) {
            return (value <= this.max && value >= this.min);
        }
    }
}
