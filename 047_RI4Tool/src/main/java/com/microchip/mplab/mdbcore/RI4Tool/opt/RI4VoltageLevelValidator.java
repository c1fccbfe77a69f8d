package com.microchip.mplab.mdbcore.RI4Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.OptSupport.OptionValidatorBase;

import java.util.ArrayList;

/**
 * Validates the target Vdd the tool is asked to supply ("poweroptions.voltagevalue"): the value
 * must be a number of volts inside the device's Vdd range. Tools with narrower supply limits
 * override getMinAndMaxVdd.
 */
public class RI4VoltageLevelValidator extends OptionValidatorBase {

    /** Min and max target voltages for the current device */
    protected ArrayList<Float> getMinAndMaxVdd() {
        xPIC pic = info.getPic();
        ArrayList<Float> val = new ArrayList<Float>();
        val.add(pic.getVddMinVoltage());
        val.add(pic.getVddMaxVoltage());
        return val;
    }

    @Override
    public Pair<Boolean, String> validate(String opt) {
        float voltage;
        try {
            // A null option throws NullPointerException and is reported like any other text that
            // is not a number.
            voltage = Float.parseFloat(opt.trim());
        } catch (NumberFormatException | NullPointerException ex) {
            why = "\"" + opt + "\" is not a voltage";
            return new Pair<Boolean, String>(false, why);
        }
        // The text is parsed before the device is checked, so a non-number fails even when no
        // device is known.
        if (info == null || info.getPic() == null) {
            // no device to check against: any number is accepted
            return new Pair<Boolean, String>(true, "");
        }
        // Overrides must return the minimum first and the maximum second.
        ArrayList<Float> range = getMinAndMaxVdd();
        float min = range.get(0);
        float max = range.get(1);
        // Both bounds are inclusive. Example: for a 2.3 to 5.5 V device, "5.5" passes and "5.6"
        // fails with "between 2.300 V and 5.500 V".
        if (voltage < min || voltage > max) {
            why = String.format("The voltage must be between %.3f V and %.3f V", min, max);
            return new Pair<Boolean, String>(false, why);
        }
        return new Pair<Boolean, String>(true, "");
    }

    @Override
    public boolean isValid(String opt) {
        // Like validate, this also sets why when the value is rejected.
        return validate(opt).first;
    }
}
