/*
 * Verifies a frequency typed into a JTextField against the inherited ranges. It accepts text such
 * as "8,000,000 Hz" by lowering the case and removing "hz" and commas before parsing. Accepted
 * changes and rejected entries are written back through ClockFormatter.DoubleToFreq instead of the
 * parent's decimal format.
 */
package com.microchip.mplab.modules.mcc.common.verifier;

import com.microchip.mplab.modules.mcc.common.formatter.ClockFormatter;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Allow to verify that an input value is valid within a certain range for a
 * frequency.
 *
 * TODO: This is a place holder waiting for unified input verifier
 */
public abstract class ClockInputVerifier extends DoubleInputVerifier {

    public ClockInputVerifier() {
    }

    public ClockInputVerifier(final double min, final double max, final double defaultValue) {
        super(min, max, defaultValue);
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
            // Only "hz" is removed, so "4 MHz" becomes "4 m" and fails to parse; no unit scaling
            // is applied.
            text = text.replace(ClockFormatter.UNITS_HERTZ.toLowerCase(), "");
            text = text.replace(",", "");

            try {
                value = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                isParsable = false;
            }
            if (isParsable) {
                for (final InputRange r : ranges) {
                    isValid = r.isValid(value);
                    if (isValid) {
                        break;
                    }
                }
            }
            if (isValid) {
                // The valid-value event fires before lastValue is updated, so a listener reading
                // lastValue still sees the previous value.
                if (value != lastValue) {
                    fireEventOnValidValue();
                    lastValue = value;
                    comp.setText(ClockFormatter.DoubleToFreq(value));
                }
            } else {
                // A rejected entry is overwritten with the last accepted value, shown as a grouped
                // whole number.
                comp.setText(ClockFormatter.DoubleToFreq(lastValue));
                fireEventOnInvalidValue();
            }
        }
        return (isValid);
    }
}
