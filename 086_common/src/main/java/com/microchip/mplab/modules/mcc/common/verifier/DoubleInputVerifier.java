/*
 * Swing input verifier that accepts a JTextField's number when it falls inside any of a list of
 * inclusive ranges. It remembers the last accepted value and writes that value back into the field
 * when input is rejected. Subclasses supply the valid and invalid callbacks, and
 * ClockInputVerifier reuses the package-private lastValue and ranges fields. Registered as an
 * ActionListener on the field, actionPerformed runs the same check and then selects the text.
 */
package com.microchip.mplab.modules.mcc.common.verifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Allow to verify that an input value is valid within a certain range.
 *
 * <p>
 * TODO: This is a place holder waiting for unified input verifier
 *       </p>
 */
public abstract class DoubleInputVerifier extends InputVerifier implements ActionListener {

    /**
     * Bounds spanning the constructor's ranges, used only to clamp the default value.
     */
    private double max;
    private double min;
    private final double defaultValue;
    /**
     * Last accepted value, starting at the clamped default; it is restored into the field when
     * input is rejected.
     */
    double lastValue;
    final ArrayList<InputRange> ranges = new ArrayList<InputRange>();
    DecimalFormat format;

    public DoubleInputVerifier() {
        this(Double.MIN_VALUE, Double.MAX_VALUE, 0);
    }

    public DoubleInputVerifier(final InputRange range, final double defaultValue) {
        this(range, defaultValue, 0);
    }

    public DoubleInputVerifier(final InputRange range, final double defaultValue, int numberOfDecimalDigits) {
        super();
        ranges.add(range);
        max = range.getMax();
        min = range.getMin();
        // For n of 1 or more the pattern is "0.0" followed by n-1 zeros, so 3 gives "0.000"; 0
        // also gives "0.0", and a negative count uses the default DecimalFormat.
        if (numberOfDecimalDigits >= 0) {
            String f = "0.0";
            for (int i = 0; i < numberOfDecimalDigits - 1; i++) {
                f = f + "0";
            }
            format = new DecimalFormat(f);
        } else {
            format = new DecimalFormat();
        }
        double dValue = defaultValue;
        // A default outside [min, max] falls back to min, e.g. range 0..10 with default 15 starts
        // at 0.
        if (defaultValue > max || defaultValue < min) {
            dValue = min;
        }
        this.defaultValue = dValue;
        lastValue = this.defaultValue;
    }

    public DoubleInputVerifier(final ArrayList<InputRange> ranges, final double defaultValue) {
        this(ranges, defaultValue, 0);
    }

    public DoubleInputVerifier(final ArrayList<InputRange> ranges, final double defaultValue, int numberOfDecimalDigits) {
        super();
        for (final InputRange r : ranges) {
            this.ranges.add(r);
        }

        // min and max become the extremes across all ranges: [1,5] and [10,20] give 1 and 20, so a
        // default of 7 is kept although no range contains it. With an empty list both stay 0.
        boolean first = true;
        for (final InputRange r : this.ranges) {
            if (first || r.getMax() > max) {
                max = r.getMax();
            }
            if (first || r.getMin() < min) {
                min = r.getMin();
            }
            first = false;
        }
        if (numberOfDecimalDigits >= 0) {
            String f = "0.0";
            for (int i = 0; i < numberOfDecimalDigits - 1; i++) {
                f = f + "0";
            }
            format = new DecimalFormat(f);
        } else {
            format = new DecimalFormat();
        }
        double dValue = defaultValue;
        if (defaultValue > max || defaultValue < min) {
            dValue = min;
        }
        this.defaultValue = dValue;
        lastValue = this.defaultValue;
    }

    public DoubleInputVerifier(final double min, final double max, final double defaultValue) {
        this(new InputRange(min, max), defaultValue);
    }

    public DoubleInputVerifier(final double min, final double max) {
        this(new InputRange(min, max), min);
    }

    public void updateLimits(final double min, final double max) {
        updateLimits(new InputRange(min, max));
    }

    /**
     * Only the range list is replaced; lastValue is unchanged and may lie outside the new limits
     * until the next accepted entry.
     */
    public void updateLimits(final InputRange range) {
        ranges.clear();
        ranges.add(range);
    }

    public void updateLimits(final ArrayList<InputRange> ranges) {
        this.ranges.clear();
        for (final InputRange r : ranges) {
            this.ranges.add(r);
        }
    }

    public void updateLastValue(final double value) {
        lastValue = value;
    }

    public void updateLastValue(final String value) {
        // Throws NumberFormatException for text that Double.parseDouble cannot read.
        lastValue = Double.parseDouble(value);
    }

    @Override
    public boolean verify(final JComponent input) {
        boolean isValid = false;
        boolean isParsable = true;
        double value = 0;

        if (input instanceof JTextField) {
            final JTextField comp = (JTextField) input;
            String text = comp.getText().toLowerCase();
            text = text.trim();

            try {
                value = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                isParsable = false;
            }
            // Ranges are tried in order, and the first one that contains the value ends the
            // search.
            if (isParsable) {
                for (final InputRange r : ranges) {
                    isValid = r.isValid(value);
                    if (isValid) {
                        break;
                    }
                }
            }
            if (isValid) {
                // The field is rewritten only when the value changes; with pattern "0.00", typing
                // 3.14159 shows "3.14" while lastValue keeps 3.14159.
                if (value != lastValue) {
                    fireEventOnValidValue();
                    lastValue = value;
                    comp.setText(format.format(value).toString());
                }
            } else {
                // Unparsable or out-of-range text is replaced by the last accepted value before
                // the invalid callback runs.
                comp.setText(format.format(lastValue).toString());
                fireEventOnInvalidValue();
            }
        }
        return (isValid);
    }

    /**
     * Method to call when the value has been entered correctly.
     */
    abstract public void fireEventOnValidValue();

    /**
     * Method to call when the value has not been entered correctly.
     */
    abstract public void fireEventOnInvalidValue();

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The event source must be a JTextField, and shouldYieldFocus runs the verification before
        // the text is selected.
        final JTextField source = (JTextField) e.getSource();
        shouldYieldFocus(source);
        source.selectAll();
    }

    public static class InputRange {

        private final double min;
        private final double max;

        public InputRange(final double min, final double max) {
            double dMax = max;
            // A max below min collapses the range to the single value min, e.g. (10, 5) becomes
            // [10, 10].
            if (dMax < min) {
                dMax = min;
            }
            this.min = min;
            this.max = dMax;
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }       

        /**
         * Both ends are inclusive, and NaN fails both comparisons.
         */
        public boolean isValid(final double value) {
            return (value <= max && value >= min);
        }
    }
}
