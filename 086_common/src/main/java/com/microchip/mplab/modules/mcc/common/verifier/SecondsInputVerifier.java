/*
 * Checks text typed into a Swing text field as a time in seconds against a single inclusive
 * minimum and maximum, using a SecondsFormatter to convert between text and double values. The
 * bounds and the last accepted value live in fields of this class, and each limit update resets
 * the last value to the new minimum. verify keeps valid text, puts the last accepted value back
 * for invalid text, and calls a subclass hook for each outcome.
 */
package com.microchip.mplab.modules.mcc.common.verifier;

import com.microchip.mplab.modules.mcc.common.formatter.SecondsFormatter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class SecondsInputVerifier extends DoubleInputVerifier implements ActionListener {

    /**
     * Parsed value treated as rejected input rather than compared with the bounds.
     */
    private final double INVALID_SECOND = -1.0;
    private double minSecond;
    private double maxSecond;
    private final SecondsFormatter formatter;
    private double lastSecondValue;

    public SecondsInputVerifier() {
        this(0.0, Double.MAX_VALUE, new SecondsFormatter());
    }

    public SecondsInputVerifier(String min, String max) {
        this(min, max, new SecondsFormatter());
    }

    /**
     * Both bounds are parsed by the same formatter, and the last value starts at the minimum.
     */
    public SecondsInputVerifier(String min, String max, SecondsFormatter formatter) {
        this.formatter = formatter;
        maxSecond = (Double) formatter.stringToValue(max);
        minSecond = (Double) formatter.stringToValue(min);
        lastSecondValue = minSecond;
    }

    public SecondsInputVerifier(double min, double max, SecondsFormatter formatter) {
        this.formatter = formatter;
        maxSecond = max;
        minSecond = min;
        lastSecondValue = minSecond;
    }

    /**
     * Resets the remembered value to the new minimum, so a later invalid entry restores min rather
     * than the previous input.
     */
    @Override
    public void updateLimits(double min, double max) {
        maxSecond = max;
        minSecond = min;
        lastSecondValue = minSecond;
    }

    public void updateLimits(String min, String max) {
        maxSecond = (Double) formatter.stringToValue(max);
        minSecond = (Double) formatter.stringToValue(min);
        lastSecondValue = minSecond;
    }

    @Override
    public boolean verify(JComponent input) {
        boolean isValid;

        if (input instanceof JTextField) {
            JTextField comp = (JTextField) input;
            String text = comp.getText().toLowerCase();
            text = text.trim();

            double value = 0;

            value = (Double) formatter.stringToValue(text);

            // An exact match with INVALID_SECOND is rejected before the range check, so -1.0 is
            // never accepted even if it lies within the bounds.
            if (value == INVALID_SECOND) {
                isValid = false;
            } else {
                isValid = (value <= maxSecond && value >= minSecond);

                if (isValid) {
                    lastSecondValue = value;
                }
            }

            // Valid input is written back as the lowercased, trimmed text rather than reformatted;
            // invalid input is replaced by the formatter's rendering of the last accepted value.
            if (isValid) {
                fireEventOnValidValue();
                comp.setText(text);
            } else {
                fireEventOnInvalidValue();
                comp.setText(formatter.valueToString(lastSecondValue));
            }
        } else {
            return false;
        }
        return isValid;
    }

    /**
     * Text is converted through the formatter, the same way verify reads the field.
     */
    @Override
    public void updateLastValue(String value) {
        this.lastSecondValue = (Double) formatter.stringToValue(value);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTextField source = (JTextField) e.getSource();
        shouldYieldFocus(source);
        source.selectAll();
    }

    @Override
    public abstract void fireEventOnValidValue();

    @Override
    public abstract void fireEventOnInvalidValue();
}
